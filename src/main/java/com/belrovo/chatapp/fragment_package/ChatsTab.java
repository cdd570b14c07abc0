/*
 * Keeps two live Firebase listeners, one on the company's users and one on the signed-in user's
 * message threads, and caches the latest snapshot of each. Every change to either one calls
 * getChats, which joins the two snapshots into MessageCountGetSet rows and sets a fresh adapter.
 * The same rows feed the PDF report in the options menu, so the report shows whatever the last
 * rebuild produced. companyid and username come from SharedPreferenceClass and fix both database
 * paths once, when the view is created.
 */
package com.belrovo.chatapp.fragment_package;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.ChatGroupList;
import com.belrovo.chatapp.ChatUserList;
import com.belrovo.chatapp.Chatpage;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.MessageCountGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/**
 * Home screen: one row per one-to-one conversation of the signed-in user, newest first, with the
 * peer's picture, the last shown message, its date and the number of unread messages. The options
 * menu leads to ChatUserList (new chat), ChatGroupList (groups) and the PDF report.
 */
public class ChatsTab extends Fragment {

    private View view;
    private RecyclerView chatsRecyclerView;
    private AppCompatTextView empty;

    /**
     * Point at users/{companyid} and messages/{companyid}/{username}; both are set once in
     * onCreateView and never change afterwards.
     */
    private DatabaseReference UserDB, MessageDB;
    /**
     * Latest value from each listener, null until that listener first fires; getChats treats a
     * null snapshot as no data.
     */
    private DataSnapshot usersSnapshot, messagesSnapshot;
    /**
     * Replaced on every rebuild and read by the report menu item, so the report always matches the
     * rows on screen.
     */
    private ArrayList<MessageCountGetSet> chatArrayList = new ArrayList<>();

    /**
     * Read from preferences; used both as the last segment of the messages path and as the prefix
     * stripped from thread keys.
     */
    private String username = "";

    private GlobalClass globalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    private PdfGlobalClass pdfGlobalClass;

    public ChatsTab() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chats_tab, container, false);

        globalClass = new GlobalClass(getActivity());
        sharedPreferenceClass = new SharedPreferenceClass(getActivity());
        pdfGlobalClass = new PdfGlobalClass(getContext());
        username = sharedPreferenceClass.get("username");

        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        MessageDB = FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid")).child(username);

        empty = (AppCompatTextView) view.findViewById(R.id.empty);
        chatsRecyclerView = (RecyclerView) view.findViewById(R.id.chatsRecyclerView);
        chatsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The listeners stay attached, as everywhere else in the app; once this fragment has been
        // replaced, isAdded() is false and their callbacks do nothing.
        UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!isAdded()) return;
                // Either listener alone triggers a full rebuild, even while the other snapshot is
                // still null; if users arrive first, the list stays empty until the messages
                // arrive.
                usersSnapshot = dataSnapshot;
                getChats();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        MessageDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!isAdded()) return;
                messagesSnapshot = dataSnapshot;
                getChats();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Runs before any listener has fired, so both snapshots are null and the empty view shows
        // at once.
        getChats();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chats_tab_menu, menu);
        // Both menu resources are inflated into the same Menu, so their items appear together.
        inflater.inflate(R.menu.pdf_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.newChat:
                startActivity(new Intent(getActivity(), ChatUserList.class));
                return true;
            case R.id.groupChats:
                startActivity(new Intent(getActivity(), ChatGroupList.class));
                return true;
            case R.id.report:
                try {
                    // Builds the report from chatArrayList as the most recent getChats left it.
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfUserChatList(chatArrayList), "Chat List", 3);
                    // Opens the file at external storage/{companyid}/{username}_Chat List.pdf;
                    // with companyid "c1" and username "alice" the file name is "alice_Chat
                    // List.pdf" inside folder "c1".
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + username + "_" + "Chat List" + ".pdf");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the
                    // user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(Intent.createChooser(intent, "Open File"));
                } catch (ActivityNotFoundException ex) {
                }
                // Returns true even when ActivityNotFoundException was thrown, so the click always
                // counts as handled.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the rows from the latest users and messages snapshots. Each child of
     * messages/{cid}/{me} is keyed {me}_{peer}; its last message with deleteflag "false" gives the
     * row's text and date, and its shown messages with readflag "false" are the unread count.
     */
    private void getChats() {
        // Keyed by the last message's push key, which sorts in time order, so newest comes first.
        TreeMap<String, MessageCountGetSet> chats = new TreeMap<>(Collections.<String>reverseOrder());
        if (messagesSnapshot != null) {
            for (DataSnapshot chat : messagesSnapshot.getChildren()) {
                // Strips the "{username}_" prefix: with username "alice", the key "alice_bob"
                // gives peer "bob"; a key without that prefix is used whole as the peer name.
                String peer = chat.getKey().startsWith(username + "_") ? chat.getKey().substring(username.length() + 1) : chat.getKey();
                MessageGetSet last = null;
                String lastKey = null;
                int count = 0;
                // Children arrive in key order, so the last message kept by this loop is the
                // newest shown one.
                for (DataSnapshot data : chat.getChildren()) {
                    MessageGetSet messageGetSet = data.getValue(MessageGetSet.class);
                    // A message that maps to null, or whose deleteflag is anything but "false"
                    // (case ignored), counts neither as the last message nor as unread.
                    if (messageGetSet != null && "false".equalsIgnoreCase(messageGetSet.getDeleteflag())) {
                        last = messageGetSet;
                        lastKey = data.getKey();
                        // Counts only shown messages with readflag "false"; three unread among
                        // five shown messages give a count of 3.
                        if ("false".equalsIgnoreCase(messageGetSet.getReadflag()))
                            count++;
                    }
                }
                // A thread that has no messages, or whose messages are all deleted, gets no row.
                if (last == null)
                    continue;
                // Null when the users snapshot has not arrived yet or has no child named after the
                // peer; the row then gets "" for profile, email and mobile.
                UsersGetSet user = usersSnapshot == null ? null : usersSnapshot.child(peer).getValue(UsersGetSet.class);
                chats.put(lastKey, new MessageCountGetSet(last.getMessage(), last.getDate(), peer,
                        user == null ? "" : user.getProfile(), user == null ? "" : user.getEmail(),
                        user == null ? "" : user.getMobile(), count));
            }
        }
        chatArrayList = new ArrayList<>(chats.values());
        if (chatArrayList.size() > 0) {
            chatsRecyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            chatsRecyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        // A new adapter built on the new list is set on every rebuild, instead of changing the old
        // adapter's data.
        chatsRecyclerView.setAdapter(new ChatListRecyclerView(chatArrayList));
    }

    /**
     * Shows the rows as a list; each row opens its conversation when tapped.
     */
    public class ChatListRecyclerView extends RecyclerView.Adapter<ChatListRecyclerView.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout chatLinearLayout;
            private AppCompatImageView profile;
            private AppCompatTextView chatNameTextView, lastMessageTextView, dateTextView, countTextView;

            public MyViewHolder(View view) {
                super(view);
                chatLinearLayout = (LinearLayout) view.findViewById(R.id.chatLinearLayout);
                profile = (AppCompatImageView) view.findViewById(R.id.profile);
                chatNameTextView = (AppCompatTextView) view.findViewById(R.id.chatNameTextView);
                lastMessageTextView = (AppCompatTextView) view.findViewById(R.id.lastMessageTextView);
                dateTextView = (AppCompatTextView) view.findViewById(R.id.dateTextView);
                countTextView = (AppCompatTextView) view.findViewById(R.id.countTextView);
            }
        }

        private ArrayList<MessageCountGetSet> chatArrayList;

        public ChatListRecyclerView(ArrayList<MessageCountGetSet> chatArrayList) {
            this.chatArrayList = chatArrayList;
        }

        @Override
        public int getItemCount() {
            return chatArrayList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_tab_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final MessageCountGetSet chat = chatArrayList.get(position);

            holder.chatNameTextView.setText(chat.getChatName());
            holder.lastMessageTextView.setText(chat.getLastMessage());
            holder.dateTextView.setText(globalClass.getServerDate(chat.getLastDate()));
            holder.countTextView.setText(String.valueOf(chat.getCount()));
            // The badge is hidden at 0, so only threads that have unread messages show a number.
            holder.countTextView.setVisibility(chat.getCount() > 0 ? View.VISIBLE : View.GONE);

            // An empty profile means there is no picture, so a drawable made from the name and the
            // position is used instead; otherwise globalClass.getProfile fills the image view.
            if (chat.getProfile().equalsIgnoreCase("")) {
                holder.profile.setImageDrawable(globalClass.getTextDrawer(chat.getChatName(), position));
            } else {
                globalClass.getProfile(chat.getProfile(), chat.getChatName(), holder.profile, position);
            }

            holder.chatLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Email and mobile are "" here when the peer was not found under users.
                    Intent intent = new Intent(getActivity(), Chatpage.class);
                    intent.putExtra("chatusername", chat.getChatName());
                    intent.putExtra("chatuseremail", chat.getChatuseremil());
                    intent.putExtra("chatusermobile", chat.getChatusermobile());
                    intent.putExtra("profile", chat.getProfile());
                    startActivity(intent);
                }
            });
        }
    }
}
