/*
 * Shows a selectable list of the current user's groups and the other users, then writes a copy of
 * one forwarded message to each picked target. onCreate reads the message from the launching
 * intent and starts two Firebase listeners. The users listener merges the latest groups and users
 * into userAndGroupArrayList and shows it, groups first, through the inner adapter. Search filters
 * that shared list by name, and taps toggle a selected flag on its items. The send action writes
 * database copies per group member or per chat side, then posts one request per target from a
 * background task and closes the screen.
 */
package com.belrovo.chatapp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UserAndGroupGetSet;
import com.belrovo.chatapp.getset_package.UsernameDateGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;

public class ForwardMessages extends AppCompatActivity {

    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    private GPSTracker gpsTracker;

    /**
     * All four point under their top-level node and then the stored companyid, so every read and
     * write stays inside that one branch; they are set once in onCreate.
     */
    private DatabaseReference UserDB, GroupDB, GroupMessageDB, MessageDB;
    private ValueEventListener groupListener, usersListener;

    private String username = "";
    /**
     * The message being forwarded. Its text, file path, thumbnail path, thread key and originator
     * are copied into every outgoing copy.
     */
    private MessageGetSet forwardMessageGetSet;

    private RecyclerView forwardRecyclerView;

    /**
     * This starts empty so createForwardList can still run if the users listener fires before the
     * group listener has delivered. usersArrayList and userAndGroupArrayList stay null until the
     * first users update.
     */
    private ArrayList<GroupGetSet> groupArrayList = new ArrayList<>();
    private ArrayList<UsersGetSet> usersArrayList;
    /**
     * The full combined list that sending reads. Search results hold the same item objects, so
     * selections made in a filtered view are recorded here too.
     */
    private ArrayList<UserAndGroupGetSet> userAndGroupArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_messages);

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass = new GlobalClass(getApplicationContext());
        gpsTracker = new GPSTracker(getApplicationContext());

        username = sharedPreferenceClass.get("username");
        forwardMessageGetSet = getIntent().getExtras().getParcelable("forwardMessageGetSet");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Forward to...");
        getWindow().setBackgroundDrawableResource(R.drawable.chat_background);

        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        MessageDB = FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        GroupMessageDB = FirebaseDatabase.getInstance().getReference().child("groupmessages").child(sharedPreferenceClass.get("companyid"));

        forwardRecyclerView = findViewById(R.id.forwardRecyclerView);
        forwardRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        forwardRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));

        // Only the users listener redraws the list, so groups appear only if their data had
        // arrived before the latest users update.
        getGroup();
        getUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forward_message_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.forwardSend: {
                sendForwardMessageToUsers();
                break;
            }

            case R.id.search: {
                // The search item's own action view is fetched and set back on it before the query
                // listener is attached.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, searchView);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String newText) {
                        // Submit and every text change both filter with the same trimmed,
                        // lower-cased query. Returning false leaves the SearchView's default
                        // handling in place.
                        usersSearch(newText.trim().toLowerCase());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        usersSearch(newText.trim().toLowerCase());
                        return false;
                    }
                });
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void usersSearch(String searchWord) {

        ArrayList<UserAndGroupGetSet> searchArrayList = new ArrayList<>();

        // Before the first users update the list is null, so searching does nothing.
        if (userAndGroupArrayList != null) {
            for (int p = 0; p < userAndGroupArrayList.size(); p++) {
                // This is a substring match on lower-cased names. For example, the query "an"
                // keeps "Dana" and "Planning" but drops "Sales".
                if (userAndGroupArrayList.get(p).getUserorgroupname().toLowerCase().contains(searchWord))
                    searchArrayList.add(userAndGroupArrayList.get(p));
            }

            // An empty query matches every row, which shows the full list again.
            displayForwardList(searchArrayList);
        }

    }

    private void displayForwardList(ArrayList<UserAndGroupGetSet> userAndGroupGetSets) {

        // This counts the group rows. Because groups come first, the count is also the index of
        // the first user row. For example, 2 groups and 3 users give 2, so the "Users" header goes
        // at position 2.
        int titlePos = 0;
        for (int i = 0; i < userAndGroupGetSets.size(); i++) {
            if (userAndGroupGetSets.get(i).getType().equalsIgnoreCase("Group")) {
                titlePos++;
            }
        }

        forwardRecyclerView.setAdapter(new CreateForwardListRecyclerView(userAndGroupGetSets, titlePos));

    }

    private void sendForwardMessageToUsers() {

        // With a null or empty list nothing is written, but the screen still closes below.
        if (userAndGroupArrayList != null && userAndGroupArrayList.size() > 0) {

            ArrayList<ServerMessagesGetSet> serverMessagesGetSetArrayList = new ArrayList<>();

            // One Date.toString string is shared by every copy written in this send.
            String currentTimeStamp = String.valueOf(Calendar.getInstance().getTime());

            for (int i = 0; i < userAndGroupArrayList.size(); i++) {

                if (userAndGroupArrayList.get(i).isSelectedflag()) {
                    if (userAndGroupArrayList.get(i).getType().equalsIgnoreCase("Group")) {

                        // The group's users string is split into members. Each member gets a copy
                        // under groupmessages, then the company, the group id and the member name,
                        // with its own push key.
                        ArrayList<UsernameDateGetSet> getSplitUserDate = globalClass.getSplitUserDate(userAndGroupArrayList.get(i).getGroupusers());

                        for (int j = 0; j < getSplitUserDate.size(); j++) {

                            String getMessageKey = GroupMessageDB.child(userAndGroupArrayList.get(i).getGroupid()).child(getSplitUserDate.get(j).getUsername()).push().getKey();

                            MessageGetSet messageGetSet = new MessageGetSet(getMessageKey, forwardMessageGetSet.getThreadkey(), username, getSplitUserDate.get(j).getUsername(), forwardMessageGetSet.getMessage(), forwardMessageGetSet.getFilepath(), forwardMessageGetSet.getThumppath(), currentTimeStamp, "", "", gpsTracker.getLatLong(), "", "", forwardMessageGetSet.getOriginator(), "", "false", "true", "false");

                            GroupMessageDB.child(userAndGroupArrayList.get(i).getGroupid()).child(getSplitUserDate.get(j).getUsername()).child(getMessageKey).setValue(messageGetSet);

                        }

                        // The server copy has an empty key and thread key and uses the group name
                        // as receiver. It is queued once per group, not once per member.
                        MessageGetSet messageGetSet = new MessageGetSet("", "", username, userAndGroupArrayList.get(i).getUserorgroupname(), forwardMessageGetSet.getMessage(), forwardMessageGetSet.getFilepath(), forwardMessageGetSet.getThumppath(), currentTimeStamp, "", "", gpsTracker.getLatLong(), "", "", forwardMessageGetSet.getOriginator(), "", "false", "true", "false");
                        serverMessagesGetSetArrayList.add(new ServerMessagesGetSet(messageGetSet, "AddGroupMessage"));

                    } else if (userAndGroupArrayList.get(i).getType().equalsIgnoreCase("ChatUsername")) {
                        String receiver = userAndGroupArrayList.get(i).getUserorgroupname();
                        // The sender's copy goes into the sender's own thread, named
                        // sender_receiver.
                        String getSenderMessageKey = MessageDB.child(username).child(username + "_" + receiver).push().getKey();
                        MessageGetSet senderMessageGetSet = new MessageGetSet(getSenderMessageKey, forwardMessageGetSet.getThreadkey(), username, receiver, forwardMessageGetSet.getMessage(), forwardMessageGetSet.getFilepath(), forwardMessageGetSet.getThumppath(), currentTimeStamp, "", "", gpsTracker.getLatLong(), "", "", forwardMessageGetSet.getOriginator(), "", "false", "true", "false");
                        MessageDB.child(username).child(username + "_" + receiver).child(getSenderMessageKey).setValue(senderMessageGetSet);

                        // The receiver's copy is written under receiver/receiver_sender. It
                        // differs from the sender's copy by its key and by false instead of true
                        // in the seventeenth argument. Its key is pushed from the sender's thread
                        // path.
                        String getReceiverMessageKey = MessageDB.child(username).child(username + "_" + receiver).push().getKey();
                        MessageGetSet receiverMessageGetSet = new MessageGetSet(getReceiverMessageKey, forwardMessageGetSet.getThreadkey(), username, receiver, forwardMessageGetSet.getMessage(), forwardMessageGetSet.getFilepath(), forwardMessageGetSet.getThumppath(), currentTimeStamp, "", "", gpsTracker.getLatLong(), "", "", forwardMessageGetSet.getOriginator(), "", "false", "false", "false");
                        MessageDB.child(receiver).child(receiver + "_" + username).child(getReceiverMessageKey).setValue(receiverMessageGetSet);

                        // One server copy per chat user, queued with action AddMessage.
                        MessageGetSet messageGetSet = new MessageGetSet("", "", username, userAndGroupArrayList.get(i).getUserorgroupname(), forwardMessageGetSet.getMessage(), forwardMessageGetSet.getFilepath(), forwardMessageGetSet.getThumppath(), currentTimeStamp, "", "", gpsTracker.getLatLong(), "", "", forwardMessageGetSet.getOriginator(), "", "false", "true", "false");
                        serverMessagesGetSetArrayList.add(new ServerMessagesGetSet(messageGetSet, "AddMessage"));
                    }
                }

            }

            // Requests are built here on the UI thread and posted off it. The task starts before
            // finish below and keeps running after the screen closes.
            new sendToServerForwardMessage(getAllServerData(serverMessagesGetSetArrayList)).execute();
        }

        finish();
    }

    /**
     * This returns one PostGetSet list per queued message, in the same order, each built by
     * postMessageToServer from the message and its action name.
     */
    private ArrayList<ArrayList<PostGetSet>> getAllServerData(ArrayList<ServerMessagesGetSet> serverMessagesGetSetArrayList) {
        ArrayList<ArrayList<PostGetSet>> postServerList = new ArrayList<>();

        for (int j = 0; j < serverMessagesGetSetArrayList.size(); j++)
            postServerList.add(globalClass.postMessageToServer(serverMessagesGetSetArrayList.get(j).getMessageGetSet(), serverMessagesGetSetArrayList.get(j).getAction()));

        return postServerList;
    }

    /**
     * Pairs a message copy with the server action name it is posted under.
     */
    private class ServerMessagesGetSet {
        private MessageGetSet messageGetSet;
        private String action;

        public ServerMessagesGetSet(MessageGetSet messageGetSet, String action) {
            this.messageGetSet = messageGetSet;
            this.action = action;
        }

        public MessageGetSet getMessageGetSet() {
            return messageGetSet;
        }

        public String getAction() {
            return action;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the listeners registered in onCreate, so they stop rebuilding the list and
        // replacing the adapter after the screen is gone.
        GroupDB.removeEventListener(groupListener);
        UserDB.removeEventListener(usersListener);
    }

    /**
     * Binds one row per target, with a section header on the first group row and on the first user
     * row.
     */
    private class CreateForwardListRecyclerView extends RecyclerView.Adapter<CreateForwardListRecyclerView.CreateForwardListViewHolder> {

        private ArrayList<UserAndGroupGetSet> userAndGroupArrayList;
        /**
         * The index of the first user row, as computed in displayForwardList.
         */
        private int groupSize;
        /**
         * One field shared by all rows and rewritten on each header bind; only the header text
         * views read it.
         */
        String title = "";

        public CreateForwardListRecyclerView(ArrayList<UserAndGroupGetSet> userAndGroupArrayList, int groupSize) {
            this.userAndGroupArrayList = userAndGroupArrayList;
            this.groupSize = groupSize;
        }

        @Override
        public int getItemCount() {
            return userAndGroupArrayList.size();
        }

        @Override
        public CreateForwardListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CreateForwardListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.forward_message_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final CreateForwardListViewHolder holder, final int position) {

            // If there are no groups, groupSize is 0, so position 0 first gets "Groups" and then
            // "Users", and "Users" is what shows. If there are no users, groupSize equals the item
            // count and no "Users" header appears.
            if (position == 0 || position == groupSize) {

                holder.titleTextView.setVisibility(View.VISIBLE);
                if (position == 0) {
                    title = "Groups";
                    holder.titleTextView.setText(title);
                }
                if (position == groupSize) {
                    title = "Users";
                    holder.titleTextView.setText(title);
                }

            } else {
                holder.titleTextView.setVisibility(View.GONE);
            }


            final String username = userAndGroupArrayList.get(position).getUserorgroupname();
            final String profile = userAndGroupArrayList.get(position).getProfile();

            holder.forwardUsernameTextView.setText(username);
            // Selected rows use the highlight color and others use white. The color is reapplied
            // on each bind, so recycled views show the right state.
            holder.selectCardView.setBackgroundColor(userAndGroupArrayList.get(position).isSelectedflag() ? Color.rgb(254, 199, 143) : Color.WHITE);
            // With no profile URL, a text drawable built from the name and position is used.
            // Otherwise Glide loads the image as a bitmap and uses the same drawable as
            // placeholder and on error.
            if (userAndGroupArrayList.get(position).getProfile().equalsIgnoreCase("")) {
                holder.forwardProfileImageView.setBackgroundDrawable(globalClass.getTextDrawer(username, position));
            } else {
                Glide.with(ForwardMessages.this).load(profile).asBitmap().centerCrop().error(globalClass.getTextDrawer(username, position)).placeholder(globalClass.getTextDrawer(username, position)).into(new BitmapImageViewTarget(holder.forwardProfileImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The loaded bitmap is shown as a circle instead of the plain square
                        // image.
                        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        imageDrawable.setCircular(true);
                        holder.forwardProfileImageView.setImageDrawable(imageDrawable);
                    }
                });
            }

            holder.selectCardView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    // This toggles the flag on the shared item object, so the choice survives
                    // filtering and is what sending reads. Only this card is recolored; nothing is
                    // rebound.
                    userAndGroupArrayList.get(position).setSelectedflag(!userAndGroupArrayList.get(position).isSelectedflag());
                    holder.selectCardView.setBackgroundColor(userAndGroupArrayList.get(position).isSelectedflag() ? Color.rgb(254, 199, 143) : Color.WHITE);
                }
            });

        }


        /**
         * Looks up the card, avatar, name and header views once per inflated row.
         */
        public class CreateForwardListViewHolder extends RecyclerView.ViewHolder {

            public CardView selectCardView;
            public AppCompatImageView forwardProfileImageView;
            public AppCompatTextView forwardUsernameTextView, titleTextView;

            public CreateForwardListViewHolder(@NonNull View itemView) {
                super(itemView);

                selectCardView = itemView.findViewById(R.id.selectCardView);
                forwardProfileImageView = itemView.findViewById(R.id.forwardProfileImageView);
                forwardUsernameTextView = itemView.findViewById(R.id.forwardUsernameTextView);
                titleTextView = itemView.findViewById(R.id.titleTextView);

            }

        }

    }

    /**
     * Posts each prepared request list in order on a background thread and stores each reply
     * string by index in results.
     */
    private class sendToServerForwardMessage extends AsyncTask<Void, Void, Void> {

        private ArrayList<ArrayList<PostGetSet>> postLists;
        private String[] results;

        public sendToServerForwardMessage(ArrayList<ArrayList<PostGetSet>> postLists) {
            this.postLists = postLists;
            this.results = new String[postLists.size()];
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for (int p = 0; p < postLists.size(); p++) {
                results[p] = globalClass.postServer(postLists.get(p));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

    }

    /**
     * This keeps listening until onDestroy and rebuilds groupArrayList on every change. It keeps
     * only active groups that list the current user, compared ignoring case, and marks them with
     * status "true". It does not redraw the list itself; the list is only redrawn from getUsers.
     */
    private void getGroup() {

        groupListener = GroupDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                groupArrayList = new ArrayList<>();

                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    GroupGetSet getSet = dataSnapshot1.getValue(GroupGetSet.class);

                    // Only groups whose status equals "active", ignoring case, are considered.
                    if (getSet.getStatus().equalsIgnoreCase("active")) {

                        // The group's users child is converted to a string and split into username
                        // and date entries.
                        String userdelimitedwithdelimiter = dataSnapshot1.child("users").getValue().toString();
                        ArrayList<UsernameDateGetSet> usernameDateGetSets = globalClass.getSplitUserDate(userdelimitedwithdelimiter);
                        boolean isMember = false;
                        // The loop does not stop at the first match; a single matching entry is
                        // enough to count as a member.
                        for (int g = 0; g < usernameDateGetSets.size(); g++) {
                            if (usernameDateGetSets.get(g).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username"))) {
                                isMember = true;
                            }
                        }
                        if (isMember) {
                            getSet.setStatus("true");
                            groupArrayList.add(getSet);
                        }

                    }

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    /**
     * Until onDestroy, every change rebuilds the user list, leaving out deleted users and the
     * current user (compared ignoring case). It then rebuilds the combined list and replaces the
     * adapter, which drops any search filter in use.
     */
    private void getUsers() {

        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                usersArrayList = new ArrayList<>();

                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    UsersGetSet getSet = dataSnapshot1.getValue(UsersGetSet.class);

                    // Users flagged deleted and the signed-in user are skipped, so nobody can
                    // forward to themselves.
                    if (!getSet.isDeleteflag() && !sharedPreferenceClass.get("username").equalsIgnoreCase(getSet.getUsername())) {
                        getSet.setDeleteflag(false);
                        usersArrayList.add(getSet);
                    }
                }

                // The combined list is rebuilt from the latest groups and users, replacing the one
                // sending reads.
                userAndGroupArrayList = createForwardList();
                displayForwardList(userAndGroupArrayList);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads both groupArrayList and usersArrayList. Before the group listener has delivered,
     * groupArrayList is empty. Every row starts unselected, so a rebuild clears earlier selections.
     */
    private ArrayList<UserAndGroupGetSet> createForwardList() {

        ArrayList<UserAndGroupGetSet> userAndGroupGetSets = new ArrayList<>();

        // Groups are added first. Both the header positions and the title count depend on this
        // order.
        for (int k = 0; k < groupArrayList.size(); k++) {
            userAndGroupGetSets.add(new UserAndGroupGetSet("Group", groupArrayList.get(k).getGroupid(), groupArrayList.get(k).getUsers(), groupArrayList.get(k).getGroupname(), groupArrayList.get(k).getProfile(), false));
        }

        for (int k = 0; k < usersArrayList.size(); k++) {
            // User rows have an empty id and an empty members string; only the name and profile
            // are used for them.
            userAndGroupGetSets.add(new UserAndGroupGetSet("ChatUsername", "", "", usersArrayList.get(k).getUsername(), usersArrayList.get(k).getProfile(), false));
        }

        return userAndGroupGetSets;
    }

}
