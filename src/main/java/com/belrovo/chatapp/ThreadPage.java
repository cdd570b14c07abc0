/*
 * Shows one message thread: the message whose key equals the thread key from the intent appears on
 * top, and the thread's messages follow in a date-sorted list. onCreate starts three one-shot
 * Firebase reads for the company's groups, group messages and direct messages. Each callback fills
 * its own list and bumps a shared counter, and the read that completes third calls
 * getThreadMessage. That method deduplicates direct messages, appends group messages, sorts by
 * date, picks the original and builds the views, while getGroupName turns group keys into names.
 * The options menu turns the merged list into label/value rows for a PDF report and opens the file
 * through a chooser.
 */
package com.belrovo.chatapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.PopupTableAndImage;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ThreadPage extends AppCompatActivity
{
    private RecyclerView threadRecyclerView;
    private LinearLayout originalLinearLayout;

    // Firebase Database
    private ArrayList<GroupGetSet> groupArrayList = new ArrayList<>();
    /**
     * Each reference is rooted at the company id read from shared preferences, so only that
     * company's data is read.
     */
    private DatabaseReference GroupDB, GroupMessageDB, UserMessageDB;
    /**
     * Replaced, not appended to, by getThreadMessage; the report menu reads this field, so before
     * the reads finish it exports an empty report.
     */
    ArrayList<ThreadMessageGetSet> threadMessageArrayList = new ArrayList<>();
    /**
     * Both stay null until their read delivers; getThreadMessage runs only after all three reads,
     * so by then the direct list is non-null and the group list is null only when its node is
     * missing.
     */
    private ArrayList<ThreadMessageGetSet> usersMessageArrayList = null, groupsMessageArrayList = null;
    // How many of the three reads below have delivered; the page is built when all have.
    private int finishedReads = 0;

    /**
     * Compared case-insensitively against each message's thread key when collecting, and against
     * each message's own key when finding the original.
     */
    private String threadMessageKey = "";
    private String threadMessageDate = "";

    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    private PdfGlobalClass pdfGlobalClass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Thread Messages Sequence");

        // Without this extra the field is null, and equalsIgnoreCase(null) returns false, so no
        // message would match the thread.
        threadMessageKey = getIntent().getStringExtra("threadMessageKey");
        threadMessageDate = getIntent().getStringExtra("threadMessageDate");

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass = new GlobalClass(getApplicationContext());
        pdfGlobalClass = new PdfGlobalClass(getApplicationContext());

        // Database Connection

        UserMessageDB = FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        // The direct-message reference above uses the messages node; these two use groups and
        // groupmessages under the same company id.
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        GroupMessageDB = FirebaseDatabase.getInstance().getReference().child("groupmessages").child(sharedPreferenceClass.get("companyid"));

        originalLinearLayout = (LinearLayout) findViewById(R.id.originalLinearLayout);

        threadRecyclerView = (RecyclerView) findViewById(R.id.threadRecyclerView);
        threadRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Call order does not matter: the reads complete in any order, and only the third callback
        // to arrive builds the page.
        getGroups();
        getGroupMessages();
        getUsersMessages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.thread_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.report:
                try
                {
                    // The report covers threadMessageArrayList, which stays empty until the
                    // reads have loaded. Rows follow its date order.
                    pdfGlobalClass.new GeneratePDFReports(pdfThread(threadMessageArrayList), "Thread Message", 6);
                    // The path is rebuilt from the company id, the username and the report title,
                    // so it has to name the same file the report generator writes.
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + sharedPreferenceClass.get("username") + "_" + "Thread Message" + ".pdf");
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.fromFile(file), "application/pdf");
                    target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // The chooser lets the user pick a PDF viewer; when none can handle the
                    // intent, the ActivityNotFoundException is swallowed and nothing opens.
                    Intent intent = Intent.createChooser(target, "Open File");
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Flattens each message into six label/value rows in a fixed order, so three messages give
     * eighteen entries; dates go through getServerDate to match the on-screen format.
     */
    public ArrayList<PostGetSet> pdfThread(ArrayList<ThreadMessageGetSet> threadMessageArrayList)
    {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        for (int i = 0; i < threadMessageArrayList.size(); i++)
        {
            postGetSets.add(new PostGetSet("Message Orginator", threadMessageArrayList.get(i).messageGetSet.getOriginator()));
            postGetSets.add(new PostGetSet("From", threadMessageArrayList.get(i).messageGetSet.getFrom()));
            postGetSets.add(new PostGetSet("To", threadMessageArrayList.get(i).messageGetSet.getTo()));
            postGetSets.add(new PostGetSet("Message", threadMessageArrayList.get(i).messageGetSet.getMessage()));
            postGetSets.add(new PostGetSet("Location", threadMessageArrayList.get(i).messageGetSet.getLocation()));
            postGetSets.add(new PostGetSet("Date", globalClass.getServerDate(threadMessageArrayList.get(i).messageGetSet.getDate())));
        }
        return postGetSets;
    }


    private void getGroups()
    {
        GroupDB.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // When the company has no groups node, groupArrayList stays empty.
                if (dataSnapshot.exists())
                {
                    // Each child of the company's groups node becomes one GroupGetSet, which
                    // getGroupName later searches by group id.
                    groupArrayList = new ArrayList<>();

                    for (DataSnapshot snapshot : dataSnapshot.getChildren())
                    {
                        GroupGetSet groupGetSet = snapshot.getValue(GroupGetSet.class);
                        groupArrayList.add(groupGetSet);
                    }
                }
                if (++finishedReads == 3)
                    getThreadMessage();
            }

            // A cancelled read never increments finishedReads, so in that case the counter cannot
            // reach three and the page is never built.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
            }
        });
    }

    /**
     * Walks three levels below the company node and keeps every message whose thread key matches,
     * whichever group or sub-node it sits under.
     */
    private void getGroupMessages()
    {
        GroupMessageDB.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    groupsMessageArrayList = new ArrayList<>();

                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren())
                    {
                        for (DataSnapshot dataSnapshot2 : dataSnapshot1.getChildren())
                            for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren())
                            {
                                MessageGetSet messageGetSet = dataSnapshot3.getValue(MessageGetSet.class);
                                // The first-level key is stored as the message type; getGroupName
                                // later looks it up as a group id to label the row.
                                if (messageGetSet.getThreadkey().equalsIgnoreCase(threadMessageKey))
                                    groupsMessageArrayList.add(new ThreadMessageGetSet(dataSnapshot1.getKey(),messageGetSet));
                            }
                    }
                }
                if (++finishedReads == 3)
                    getThreadMessage();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
            }
        });
    }

    /**
     * Unlike the group read, this always creates the list, even when the node is absent, so
     * getThreadMessage can iterate it without a null check.
     */
    private void getUsersMessages()
    {
        UserMessageDB.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                usersMessageArrayList = new ArrayList<>();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren())
                {
                    for (DataSnapshot dataSnapshot2 : dataSnapshot1.getChildren())
                        for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren())
                        {
                            MessageGetSet messageGetSet = dataSnapshot3.getValue(MessageGetSet.class);
                            // An empty message type marks a direct message, so getGroupName
                            // returns "" and the row shows sender and receiver only.
                            if (messageGetSet.getThreadkey().equalsIgnoreCase(threadMessageKey))
                                    usersMessageArrayList.add(new ThreadMessageGetSet("",messageGetSet));
                        }
                }

                // Whichever of the three reads finishes last builds the page, so groups and
                // group messages are always in it.
                if (++finishedReads == 3)
                    getThreadMessage();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
            }
        });
    }

    /**
     * Runs once, after all three reads, and assumes the views exist; it adds to
     * originalLinearLayout, so a second call would add a second header.
     */
    private void getThreadMessage()
    {
        ArrayList<ThreadMessageGetSet> removePreviousMessages = new ArrayList<>();

        // Seeds the kept list with direct messages whose own key equals the thread key, so later
        // copies of the original are compared against it first.
        for (int i = 0; i < usersMessageArrayList.size(); i++)
            if (usersMessageArrayList.get(i).messageGetSet.getKey().equalsIgnoreCase(threadMessageKey))
                removePreviousMessages.add(usersMessageArrayList.get(i));

        // Skip messages that duplicate an already collected one (same text, file, sender, receiver and date)
        for (int i = 0; i < usersMessageArrayList.size(); i++)
        {
            // Example: with the original seeded, a copy of it with the same text, file path,
            // sender, receiver and date matches and is not added, while a reply with different
            // text is added and then becomes a comparison target itself.
            if (removePreviousMessages.size() > 0)
            {
                boolean removePreviousMessage = true;
                for (int j = 0; j < removePreviousMessages.size(); j++)
                {
                    if (usersMessageArrayList.get(i).messageGetSet.getMessage().equalsIgnoreCase(removePreviousMessages.get(j).messageGetSet.getMessage()) &&
                            usersMessageArrayList.get(i).messageGetSet.getFilepath().equalsIgnoreCase(removePreviousMessages.get(j).messageGetSet.getFilepath()) &&
                            usersMessageArrayList.get(i).messageGetSet.getFrom().equalsIgnoreCase(removePreviousMessages.get(j).messageGetSet.getFrom()) &&
                            usersMessageArrayList.get(i).messageGetSet.getTo().equalsIgnoreCase(removePreviousMessages.get(j).messageGetSet.getTo()) &&
                            usersMessageArrayList.get(i).messageGetSet.getDate().equalsIgnoreCase(removePreviousMessages.get(j).messageGetSet.getDate()))
                        removePreviousMessage = false;
                }
                if (removePreviousMessage == true)
                    removePreviousMessages.add(usersMessageArrayList.get(i));
            }
            else
                removePreviousMessages.add(usersMessageArrayList.get(i));
        }

        // A new list is assigned so the report menu and the adapter see the merged, sorted result.
        threadMessageArrayList = new ArrayList<>();

        for (int i = 0; i < removePreviousMessages.size(); i++)
            threadMessageArrayList.add(removePreviousMessages.get(i));

        // Group messages are null when the node is absent, and then the thread shows direct
        // messages only. Group messages are not checked for duplicates.
        if (groupsMessageArrayList != null)
            for (int i = 0; i < groupsMessageArrayList.size(); i++)
                threadMessageArrayList.add(groupsMessageArrayList.get(i));

        // Sorts ascending, earliest first, by parsing each date string with the Date(String)
        // constructor.
        Collections.sort(threadMessageArrayList, new Comparator<ThreadMessageGetSet>()
        {
            @Override
            public int compare(ThreadMessageGetSet o1, ThreadMessageGetSet o2)
            {
                return (new Date(o1.messageGetSet.getDate()).compareTo(new Date(o2.messageGetSet.getDate())));
            }
        });

        // No break, so if several messages carry the thread key, the latest one in date order
        // becomes the original.
        ThreadMessageGetSet threadOriginator = null;
        for (int i = 0; i< threadMessageArrayList.size(); i++)
            if (threadMessageArrayList.get(i).messageGetSet.getKey().equalsIgnoreCase(threadMessageKey))
            {
                threadOriginator = threadMessageArrayList.get(i);
            }

        if (threadOriginator == null)
            originalLinearLayout.addView(errorTextView("Original message deleted"));
        else
            originalLinearLayout.addView(getOriginalMessage(threadOriginator));
        // The list still contains the original. With only the original, it alone is shown above
        // and the list is hidden; with the original deleted, any remaining reply is listed.
        if (threadMessageArrayList.size() > (threadOriginator == null ? 0 : 1))
            threadRecyclerView.setAdapter(new ThreadRecyclerView(threadMessageArrayList));
        else
            threadRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Inflates the header view for the original message: content, server-formatted date, sender
     * with receiver or group name, and originator.
     */
    private View getOriginalMessage(ThreadMessageGetSet threadMessage)
    {
        View convertView = View.inflate(getApplicationContext(), R.layout.thread_page_originator_item, null);

        LinearLayout threadMessageLinearLayout = (LinearLayout) convertView.findViewById(R.id.threadMessageLinearLayout);
        AppCompatTextView threadMessageDateTextView = (AppCompatTextView) convertView.findViewById(R.id.threadMessageDateTextView);
        AppCompatTextView fromToUsername = (AppCompatTextView) convertView.findViewById(R.id.fromToUsername);
        AppCompatTextView messageOriginatorTextView = (AppCompatTextView) convertView.findViewById(R.id.messageOriginatorTextView);

        // The content view is built from the message text, reply, file path and thumbnail path,
        // the same way each list row builds it.
        threadMessageLinearLayout.addView(new PopupTableAndImage(ThreadPage.this).messageLinearLayout(threadMessage.messageGetSet.getMessage(),threadMessage.messageGetSet.getReplay(), threadMessage.messageGetSet.getFilepath(), threadMessage.messageGetSet.getThumppath()));
        threadMessageDateTextView.setText(globalClass.getServerDate(threadMessage.messageGetSet.getDate()));

        String Name = getGroupName(threadMessage.getMessageType());
        String from = threadMessage.messageGetSet.getFrom();
        String to = threadMessage.messageGetSet.getTo();

        // A direct message shows "from - to"; a group message shows "from - group name", without
        // the receiver that list rows add.
        if (Name.equalsIgnoreCase(""))
            fromToUsername.setText(from + " - " + to);
        else
            fromToUsername.setText(from + " - " + Name);
        messageOriginatorTextView.setText("Originator : " + threadMessage.messageGetSet.getOriginator());

        return convertView;
    }

    /**
     * Plain text view used in place of the header when no message carries the thread key.
     */
    private View errorTextView(String Name)
    {
        AppCompatTextView textView = new AppCompatTextView(ThreadPage.this);
        textView.setText(Name);
        return textView;
    }

    /**
     * Pairs a message with its origin: the first-level group-messages key for group messages, or
     * "" for direct ones.
     */
    private class ThreadMessageGetSet
    {
        private String messageType = "";
        private MessageGetSet messageGetSet;

        public ThreadMessageGetSet(String messageType, MessageGetSet messageGetSet)
        {
            this.messageType = messageType;
            this.messageGetSet = messageGetSet;
        }

        public String getMessageType()
        {
            return messageType;
        }

        public void setMessageType(String messageType)
        {
            this.messageType = messageType;
        }

        public MessageGetSet getMessageGetSet()
        {
            return messageGetSet;
        }

        public void setMessageGetSet(MessageGetSet messageGetSet)
        {
            this.messageGetSet = messageGetSet;
        }
    }

    /**
     * Holds the same list object the activity built, so the rows follow its date order and include
     * the original message.
     */
    private class ThreadRecyclerView extends RecyclerView.Adapter<ThreadRecyclerView.ThreadViewHolder>
    {
        private ArrayList<ThreadMessageGetSet> threadMessageArrayList;

        public ThreadRecyclerView(ArrayList<ThreadMessageGetSet> threadMessageArrayList)
        {
            this.threadMessageArrayList = threadMessageArrayList;
        }

        @Override
        public int getItemCount()
        {
            return threadMessageArrayList.size();
        }

        @NonNull
        @Override
        public ThreadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            return new ThreadViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.thread_page_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThreadViewHolder threadViewHolder, int i)
        {
            // Rows are recycled, so the previous message's content view is removed before the new
            // one is added.
            threadViewHolder.threadMessageLinearLayout.removeAllViews();

            threadViewHolder.threadMessageDateTextView.setText(globalClass.getServerDate(threadMessageArrayList.get(i).messageGetSet.getDate()));

            String Name = getGroupName(threadMessageArrayList.get(i).getMessageType());
            String from = threadMessageArrayList.get(i).messageGetSet.getFrom();
            String to = threadMessageArrayList.get(i).messageGetSet.getTo();
            String fromTo = "";

            // Example: a group message from A to B in a group named Sales reads "A - Sales/B"; a
            // direct one reads "A - B".
            if (Name.equalsIgnoreCase(""))
               fromTo = from + " - " + to;
            else
               fromTo = from + " - " + Name + "/" + to;

            threadViewHolder.fromToUsername.setText(fromTo);
            threadViewHolder.threadMessageLinearLayout.addView(new PopupTableAndImage(ThreadPage.this).messageLinearLayout(threadMessageArrayList.get(i).messageGetSet.getMessage(),threadMessageArrayList.get(i).messageGetSet.getReplay(), threadMessageArrayList.get(i).messageGetSet.getFilepath(), threadMessageArrayList.get(i).messageGetSet.getThumppath()));
        }

        public class ThreadViewHolder extends RecyclerView.ViewHolder
        {
            public LinearLayout mainLinearLayout, threadMessageLinearLayout;
            public AppCompatTextView threadMessageDateTextView, fromToUsername;

            public ThreadViewHolder(@NonNull View itemView)
            {
                super(itemView);
                mainLinearLayout = (LinearLayout) itemView.findViewById(R.id.mainLinearLayout);
                threadMessageLinearLayout = (LinearLayout) itemView.findViewById(R.id.threadMessageLinearLayout);
                threadMessageDateTextView = (AppCompatTextView) itemView.findViewById(R.id.threadMessageDateTextView);
                fromToUsername = (AppCompatTextView) itemView.findViewById(R.id.fromToUsername);
            }
        }
    }

    /**
     * Linear scan returning the first group whose id matches case-insensitively; an empty id or no
     * match gives "", which callers treat as a direct message.
     */
    private String getGroupName(String ID)
    {
        if (!ID.equalsIgnoreCase(""))
            for (int i = 0; i < groupArrayList.size(); i++)
                if (groupArrayList.get(i).getGroupid().equalsIgnoreCase(ID))
                    return groupArrayList.get(i).getGroupname();
        return "";
    }
}
