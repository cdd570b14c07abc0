/*
 * Lets the signed-in user pick other users of the same company from a Firebase list, then either
 * forwards a message to each of them or adds them to or removes them from a group, depending on
 * the "option" intent extra. onCreate reads the intent and opens the users, groups and messages
 * nodes under the stored company id. getUsers loads the users once, getListUsers narrows them to
 * group members or non-members, and usersSort sorts them and installs the adapter, whose row taps
 * toggle each user's deleteflag as the selection mark. The done menu item collects the flagged
 * users and either writes forwarded messages straight to Firebase or, after a confirmation dialog,
 * posts the change to the server and then rewrites the group's "users" string.
 */
package com.belrovo.chatapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Group membership is handled as one string of "name||date" entries joined by ';', both in the
 * "users" intent extra and in the group's Firebase "users" node; getSplitUserDate parses it and
 * the done handler rebuilds it.
 */
public class UserListOther extends AppCompatActivity {

    /**
     * Read once in onCreate; it is the sender of forwarded messages and the first path segment of
     * the signed-in user's own message threads.
     */
    private String username = "";
    private SharedPreferenceClass sharedPreferenceClass;
    private GPSTracker gpsTracker;
    private GlobalClass globalClass;
    /**
     * These three are filled only when option is "ForwardMessage" and stay empty strings
     * otherwise.
     */
    private String forwardMesssage = "";
    private String forwardFilePath = "";
    private String forwardThumbFilePaths = "";
    private RecyclerView listMailRecyclerView;
    private SwipeRefreshLayout userlistswipe;
    private TextView empty;
    /**
     * One of "ForwardMessage", "RemoveUser" or "AdminAddUser"; it must be non-null, because
     * checkOption switches on it and getUsers and the done handler call equalsIgnoreCase on it.
     */
    private String option;
    /**
     * The group's current member string passed in by the caller; getListUsers parses it to split
     * users into members and non-members, so it must be set for the two group options.
     */
    private String users;
    private DatabaseReference UserDB;
    private DatabaseReference GroupDB;
    private DatabaseReference MessageDB;
    private DatabaseReference GroupMessageDB;
    /**
     * The full list from the last getUsers load, the signed-in user included. The done handler
     * scans this list, not the adapter's, for flagged users; that works because the adapter's list
     * holds the same UsersGetSet objects, so a row tap flags an object in both lists.
     */
    private ArrayList<UsersGetSet> usersArrayList = new ArrayList<>();
    /**
     * Both strings are built inside the group read callback and read later in onPostExecute, after
     * the user confirms, so they carry the new membership across the dialog and the server call.
     */
    private String addUsers = "";
    private String removeUsers = "";
    /**
     * Stays "0,0" only until onCreate replaces it with the tracker's value; it is sent with
     * forwarded messages and with every server post.
     */
    private String location = "0,0";
    private String groupname;
    /**
     * Set only for "RemoveUser" and "AdminAddUser"; it keys the group node in Firebase and is sent
     * to the server.
     */
    private String groupid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list_other);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gpsTracker = new GPSTracker(UserListOther.this);
        location = gpsTracker.getLatLong();

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        username = sharedPreferenceClass.get("username");
        globalClass = new GlobalClass(getApplicationContext());
        // Each reference is rooted at the stored company id, so every read and write in this
        // screen stays inside that company's subtree.
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        MessageDB = FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        GroupMessageDB = FirebaseDatabase.getInstance().getReference().child("groupmessages").child(sharedPreferenceClass.get("companyid"));

        listMailRecyclerView = (RecyclerView) findViewById(R.id.listMailRecyclerView);
        listMailRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        listMailRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        empty = (TextView) findViewById(R.id.empty);
        userlistswipe = (SwipeRefreshLayout) findViewById(R.id.userlistswipe);
        // A pull-to-refresh reloads and rebuilds the adapter, which drops any selection made so
        // far. Setting refreshing to true after the call still works because the load callback
        // runs later and turns it off.
        userlistswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUsers();
                userlistswipe.setRefreshing(true);
            }
        });

        option = getIntent().getStringExtra("option");
        groupname = getIntent().getStringExtra("groupname");
        getSupportActionBar().setTitle(groupname);
        // checkOption reads the option-specific extras before getUsers starts the load whose
        // callback filters by them.
        checkOption(option);
        getUsers();


    }

    private void checkOption(String option) {
        // A null option makes this switch throw NullPointerException; an option matching no case
        // reads no extras.
        switch (option) {
            case "ForwardMessage":
                forwardMesssage = getIntent().getStringExtra("Message");
                forwardFilePath = getIntent().getStringExtra("filePaths");
                forwardThumbFilePaths = getIntent().getStringExtra("filePaths");
                break;
            case "RemoveUser":
            // Both group options need the same two extras, so "RemoveUser" falls through to share
            // them.
            case "AdminAddUser":
                groupid = getIntent().getStringExtra("groupid");
                users = getIntent().getStringExtra("users");
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded on every onStart; scheduleLayoutAnimation runs it on the next layout pass, so the
        // rows fall into place again whenever the screen comes back.
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        listMailRecyclerView.setLayoutAnimation(controller);
        listMailRecyclerView.scheduleLayoutAnimation();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.userlistother_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(UserListOther.this);
        switch (item.getItemId()) {
            case R.id.done:
                // Collects the usernames whose deleteflag the adapter set, in list order.
                final ArrayList<String> selectArrayList = new ArrayList<>();
                for (int i = 0; i < usersArrayList.size(); i++) {
                    if (usersArrayList.get(i).isDeleteflag()) {
                        selectArrayList.add(usersArrayList.get(i).getUsername());
                    }
                }
                // Forwarding needs no confirmation or server call: it writes to Firebase directly
                // and closes the screen.
                if (option.equalsIgnoreCase("ForwardMessage")) {
                    for (int i = 0; i < selectArrayList.size(); i++) {
                        // push().getKey() generates a new unique child key on the client without
                        // writing anything; the key is used as both id arguments of the message.
                        String messageId = MessageDB.child(username).child(username + "_" + selectArrayList.get(i)).push().getKey();
                        // The sender's copy goes under the signed-in user's "username_recipient"
                        // thread; it passes "true" where the receiver's copy below passes "false",
                        // and both take the current time as a string.
                        MessageGetSet senderMessage = new MessageGetSet(messageId, messageId, username, selectArrayList.get(i), forwardMesssage, forwardFilePath, forwardThumbFilePaths, String.valueOf(Calendar.getInstance().getTime()), "", "", location, "", "", "", "", "true", "false", "");
                        MessageDB.child(username).child(username + "_" + selectArrayList.get(i)).child(messageId).setValue(senderMessage);
                        // getKey on a child reference returns that child's last path segment, so
                        // this is the same value as messageId and both copies share one id.
                        String receiverMessageId = MessageDB.child(username).child(username + "_" + selectArrayList.get(i)).child(messageId).getKey();
                        MessageGetSet receiverMessage = new MessageGetSet(receiverMessageId, receiverMessageId, username, selectArrayList.get(i), forwardMesssage, forwardFilePath, forwardThumbFilePaths, String.valueOf(Calendar.getInstance().getTime()), "", "", location, "", "", "", "", "false", "false", "");
                        // Mirrors the message into the recipient's own "recipient_username" thread
                        // so it shows on both sides.
                        MessageDB.child(selectArrayList.get(i)).child(selectArrayList.get(i) + "_" + username).child(receiverMessageId).setValue(receiverMessage);
                    }
                    // setValue calls are not awaited; the screen closes while Firebase carries out
                    // the queued writes.
                    finish();
                } else {


                    // Set when the signed-in user is among the selection; in that case nothing is
                    // changed and only a toast is shown.
                    boolean isAdmin = false;
                    for (int j = 0; j < selectArrayList.size(); j++) {
                        if (sharedPreferenceClass.get("username").equalsIgnoreCase(selectArrayList.get(j))) {
                            isAdmin = true;
                        }
                    }
                    if (isAdmin == false) {
                        if (selectArrayList.size() > 0) {
                            // A one-time read of the group's member string. Everything after it
                            // runs in the callback, so this method returns true before the
                            // confirmation dialog ever appears.
                            GroupDB.child(groupid)
                                    .child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Starts from the stored string plus ';'; for stored "a||t1"
                                    // and a selection of x and y at time T, the loop below ends
                                    // with "a||t1;x||T;y||T".
                                    addUsers = dataSnapshot.getValue().toString() + ";";
                                    // Parsed once from the snapshot; only the first remove pass
                                    // uses it, later passes reparse removeUsers.
                                    ArrayList<UsernameDateGetSet> groupListUsers = getSplitUserDate(dataSnapshot.getValue().toString());
                                    for (int j = 0; j < selectArrayList.size(); j++) {
                                        if (option.equalsIgnoreCase("AdminAddUser")) {
                                            // Only the last selected user is written without a
                                            // trailing ';', so the string keeps the same entry
                                            // form as the stored one.
                                            if (selectArrayList.size() - 1 == j) {
                                                addUsers = addUsers + selectArrayList.get(j) + "||" + Calendar.getInstance().getTime();
                                            } else {
                                                addUsers = addUsers + selectArrayList.get(j) + "||" + Calendar.getInstance().getTime() + ";";

                                            }

                                        } else if (option.equalsIgnoreCase("RemoveUser")) {
                                            // Each pass keeps, with their dates, the members that
                                            // the pass before kept, less selected user j.
                                            if (j > 0) {
                                                groupListUsers = getSplitUserDate(removeUsers);
                                            }
                                            // For stored "a||t1;b||t2;c||t3" and selected b then
                                            // a, pass one gives "a||t1;c||t3" and pass two gives
                                            // "c||t3".
                                            removeUsers = "";
                                            for (int k = 0; k < groupListUsers.size(); k++) {
                                                if (!groupListUsers.get(k).getUsername().equalsIgnoreCase(selectArrayList.get(j))) {
                                                    // Only the last stored entry is written without ';'.
                                                    // If that entry is the one dropped, the string ends
                                                    // in ';', which the next split on ';' discards.
                                                    if (groupListUsers.size() - 1 == k) {
                                                        removeUsers = removeUsers + groupListUsers.get(k).getUsername() + "||" + groupListUsers.get(k).getDate();
                                                    } else {
                                                        removeUsers = removeUsers + groupListUsers.get(k).getUsername() + "||" + groupListUsers.get(k).getDate() + ";";

                                                    }

                                                }

                                            }

                                        }


                                    }
                                    // The new member string is already built; the dialog only
                                    // decides whether the server call and the Firebase write
                                    // happen.
                                    if (option.equalsIgnoreCase("AdminAddUser")) {
                                        builder.setMessage("Do you  want to Add selected Users to " + groupname + " Group?");
                                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(UserListOther.this, "Canceled!", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // The server post runs off the main thread; the
                                                // progress dialog is shown before it and cannot be
                                                // cancelled, so the user cannot act while it runs.
                                                new AsyncTask() {
                                                    private ProgressDialog progressDialog;
                                                    private String serverResult;

                                                    @Override
                                                    protected void onPreExecute() {
                                                        progressDialog = ProgressDialog.show(UserListOther.this, "", "Please wait", false, false);

                                                    }

                                                    @Override
                                                    protected Object doInBackground(Object[] objects) {
                                                        String userList = "";
                                                        // Joins the selected names with ';' and no trailing
                                                        // separator: selection x, y gives "x;y".
                                                        for (int k = 0; k < selectArrayList.size(); k++) {
                                                            if (selectArrayList.size() - 1 == k) {
                                                                userList = userList + selectArrayList.get(k);
                                                            } else {
                                                                userList = userList + selectArrayList.get(k) + ";";
                                                            }
                                                        }
                                                        // postServer returns the server's reply text, which
                                                        // onPostExecute checks and shows.
                                                        serverResult = globalClass.postServer(postDataToServer("AddUserToGroup", userList));

                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Object o) {
                                                        progressDialog.dismiss();
                                                        // Only the exact connection-failure text counts as
                                                        // failure; any other reply is taken as success. The
                                                        // Firebase write therefore follows the server's
                                                        // acceptance, and on failure the screen stays open
                                                        // with the selection intact for another try.
                                                        if (!serverResult.equalsIgnoreCase("Could not connect to the Server")) {
                                                            GroupDB.child(groupid)
                                                                    .child("users").setValue(addUsers);
                                                            Toast.makeText(UserListOther.this, serverResult, Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        } else {
                                                            Toast.makeText(UserListOther.this, serverResult, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        });

                                        AlertDialog alert = builder.create();
                                        alert.setTitle("Confirmation");
                                        alert.show();
                                    } else if (option.equalsIgnoreCase("RemoveUser")) {
                                        // Mirrors the add branch, but posts "RemoveUserFromGroup"
                                        // and writes removeUsers instead.
                                        builder.setMessage("Do you  want to Remove selected Users From " + groupname + " Group?");
                                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Toast.makeText(UserListOther.this, "Canceled!", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                new AsyncTask() {
                                                    private ProgressDialog progressDialog;
                                                    private String serverResult;

                                                    @Override
                                                    protected void onPreExecute() {
                                                        progressDialog = ProgressDialog.show(UserListOther.this, "", "Please wait", false, false);

                                                    }

                                                    @Override
                                                    protected Object doInBackground(Object[] objects) {
                                                        String userList = "";
                                                        for (int k = 0; k < selectArrayList.size(); k++) {
                                                            if (selectArrayList.size() - 1 == k) {
                                                                userList = userList + selectArrayList.get(k);
                                                            } else {
                                                                userList = userList + selectArrayList.get(k) + ";";
                                                            }
                                                        }
                                                        // userList holds the users being removed, not the
                                                        // remaining members; the remaining members go only
                                                        // to Firebase below.
                                                        serverResult = globalClass.postServer(postDataToServer("RemoveUserFromGroup", userList));

                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Object o) {
                                                        progressDialog.dismiss();
                                                        // Same rule as the add branch: only the
                                                        // connection-failure text leaves the group string
                                                        // untouched.
                                                        if (!serverResult.equalsIgnoreCase("Could not connect to the Server")) {
                                                            GroupDB.child(groupid)
                                                                    .child("users").setValue(removeUsers);
                                                            Toast.makeText(UserListOther.this, serverResult, Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        } else {
                                                            Toast.makeText(UserListOther.this, serverResult, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        });

                                        AlertDialog alert = builder.create();
                                        alert.setTitle("Confirmation");
                                        alert.show();
                                    }


                                }

                                // A cancelled read shows nothing, and the dialog never opens.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        } else {
                            // This toast runs synchronously in the menu handler, so "this" is the
                            // activity itself.
                            Toast.makeText(this, "please select at least 1 person", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Can't able to remove Admin", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            // The toolbar up arrow enabled in onCreate just closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the ordered key/value pairs of one group-change request from the current group,
     * company and location; the date is the current time converted by globalClass.getServerDate.
     */
    private ArrayList<PostGetSet> postDataToServer(String action, String userList) {
        ArrayList<PostGetSet> postGetSetArrayList = new ArrayList<>();
        postGetSetArrayList.add(new PostGetSet("action", action));
        postGetSetArrayList.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSetArrayList.add(new PostGetSet("groupid", groupid));
        postGetSetArrayList.add(new PostGetSet("groupname", groupname));
        postGetSetArrayList.add(new PostGetSet("date", globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
        postGetSetArrayList.add(new PostGetSet("users", userList));
        postGetSetArrayList.add(new PostGetSet("location", location));

        return postGetSetArrayList;
    }

    /**
     * Makes a round avatar with the upper-cased first letter of the name, so the name must be
     * non-empty. The colour is picked by the row position, so a row at a given index gets the same
     * colour on every bind.
     */
    private Drawable getTextDrawer(String username, int position) {
        ColorGenerator generator = ColorGenerator.MATERIAL;
        int color = generator.getColor(position);

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(String.valueOf(username.toUpperCase().charAt(0)), color);
        return drawable;
    }

    /**
     * Loads the company's users once (no live listener), filters them for the current option and
     * hands the result to usersSort, which shows the list or the empty text.
     */
    public void getUsers() {
        UserDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list replaces the field, so the done handler only ever sees the objects
                // from the latest load.
                usersArrayList = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    UsersGetSet usersGetSet = ds.getValue(UsersGetSet.class);
                    // Users whose stored deleteflag is true are left out; the kept ones have the
                    // flag cleared so every row starts unselected.
                    if (!usersGetSet.isDeleteflag()) {
                        usersGetSet.setDeleteflag(false);
                        usersArrayList.add(usersGetSet);

                    }
                }
                // Forwarding shows every loaded user, the signed-in user included; the group
                // options show a filtered subset.
                if (option.equalsIgnoreCase("ForwardMessage")) {
                    usersSort(usersArrayList);
                } else {
                    usersSort(getListUsers(usersArrayList));
                }
                userlistswipe.setRefreshing(false);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Returns the non-members for "AdminAddUser" and the members for any other option, matching
     * names case-insensitively against the parsed "users" extra, and leaving out the signed-in
     * user in both cases.
     */
    private ArrayList<UsersGetSet> getListUsers(ArrayList<UsersGetSet> usersGetSetArrayList) {
        ArrayList<UsersGetSet> nonmemberList = new ArrayList<>();
        ArrayList<UsersGetSet> memberList = new ArrayList<>();
        // users must be non-null here; it is set only by the two group options in checkOption.
        ArrayList<UsernameDateGetSet> groupListUsers = getSplitUserDate(users);
        for (int i = 0; i < usersGetSetArrayList.size(); i++) {
            boolean isMember = false;
            for (int j = 0; j < groupListUsers.size(); j++) {
                // The inner loop runs to the end even after a match; isMember just records whether
                // any entry matched.
                if (groupListUsers.get(j).getUsername().equalsIgnoreCase(usersGetSetArrayList.get(i).getUsername())) {
                    isMember = true;
                }
            }
            // Leaving the signed-in user out of both lists keeps them from being added to or
            // removed from the group through this screen.
            if (!sharedPreferenceClass.get("username").equalsIgnoreCase(usersGetSetArrayList.get(i).getUsername())) {
                if (isMember) {
                    memberList.add(usersGetSetArrayList.get(i));
                } else {
                    nonmemberList.add(usersGetSetArrayList.get(i));

                }
            }

            }
        if (option.equalsIgnoreCase("AdminAddUser")) {
            return nonmemberList;
        } else {
            return memberList;
        }

    }

    // Parses "username||date" entries separated by ';'.
    private ArrayList<UsernameDateGetSet> getSplitUserDate(String usernfieldWithDate) {
        // split drops trailing empty strings, so "a||t1;" gives one entry; an empty input gives a
        // single empty string, which has no tokens and yields an empty list.
        String[] userdate = usernfieldWithDate.split(";");
        ArrayList<UsernameDateGetSet> usernameDateGetSetArrayList = new ArrayList<>();
        for (int i = 0; i < userdate.length; i++) {
            // StringTokenizer treats each '|' as a separate delimiter and skips empty tokens, so
            // "alice||T" gives exactly "alice" and "T".
            StringTokenizer Objsplit1 = new StringTokenizer(userdate[i], "||");
            if (Objsplit1.hasMoreTokens()) {
                // A non-empty entry must hold both parts: a lone name makes the second nextToken
                // throw NoSuchElementException. Any tokens after the second are ignored.
                usernameDateGetSetArrayList.add(new UsernameDateGetSet(Objsplit1.nextToken(), Objsplit1.nextToken()));
            }

        }
        return usernameDateGetSetArrayList;
    }

    /**
     * Sorts the given list in place, case-insensitively by username, and installs a new adapter on
     * it; an empty list hides the RecyclerView and shows the empty text instead.
     */
    private void usersSort(ArrayList<UsersGetSet> usersGetSetArrayList) {
        if (usersGetSetArrayList.size() > 0) {
            Collections.sort(usersGetSetArrayList, new Comparator<UsersGetSet>() {
                @Override
                public int compare(UsersGetSet lhs, UsersGetSet rhs) {
                    return lhs.getUsername().compareToIgnoreCase(rhs.getUsername());
                }
            });
            listMailRecyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            // A fresh adapter is made on every load rather than updating the old one, which is why
            // a reload clears the row selection.
            ListMailListRecyclerView adapter = new ListMailListRecyclerView(usersGetSetArrayList);
            listMailRecyclerView.setAdapter(adapter);
        } else {
            listMailRecyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one row per user with name, email and letter avatar; tapping a row toggles that user's
     * deleteflag, which the done handler later reads as the selection.
     */
    private class ListMailListRecyclerView extends RecyclerView.Adapter<ListMailListRecyclerView.MyViewHolder> {

        /**
         * Holds the list handed in by usersSort, which for the group options is the filtered list,
         * not the activity's field; both contain the same UsersGetSet objects.
         */
        private ArrayList<UsersGetSet> usersArrayList;

        public ListMailListRecyclerView(ArrayList<UsersGetSet> usersGetSetArrayList) {
            usersArrayList = usersGetSetArrayList;

        }

        @Override
        public ListMailListRecyclerView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_user_other_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ListMailListRecyclerView.MyViewHolder holder, final int position) {
            final String mailfrom = usersArrayList.get(position).getUsername();
            holder.uname.setText(mailfrom);
            // The second text line, whose view id is "lastmessage", shows the user's email.
            holder.lastmessage.setText(usersArrayList.get(position).getEmail());
            holder.dpicon.setImageDrawable(getTextDrawer(mailfrom, position));
            // A recycled row takes the colour of the user it now shows.
            holder.userLinearlayout.setBackgroundColor(usersArrayList.get(position).isDeleteflag() ? Color.CYAN : Color.WHITE);
            // The listener is set again on every bind and captures that bind's position, so it
            // toggles the user the row currently shows.
            holder.userLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the shared object and repaints at once: cyan marks a
                    // selected user, white an unselected one.
                    usersArrayList.get(position).setDeleteflag(!usersArrayList.get(position).isDeleteflag());
                    holder.userLinearlayout.setBackgroundColor(usersArrayList.get(position).isDeleteflag() ? Color.CYAN : Color.WHITE);

                }
            });

        }

        @Override
        public int getItemCount() {
            return usersArrayList.size();
        }

        /**
         * Caches the four row views looked up once per inflated row, so binds do not repeat
         * findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView uname, lastmessage;
            private ImageView dpicon;
            private LinearLayout userLinearlayout;

            public MyViewHolder(View view) {
                super(view);
                uname = (TextView) view.findViewById(R.id.uname);
                lastmessage = (TextView) view.findViewById(R.id.lastmessage);
                dpicon = (ImageView) view.findViewById(R.id.dpicon);
                userLinearlayout = (LinearLayout) view.findViewById(R.id.userLinearlayout);
            }


        }
    }

    /**
     * One parsed entry of a group member string: the member's name and the date text stored beside
     * it.
     */
    private class UsernameDateGetSet {

        private String username;
        private String date;

        public UsernameDateGetSet(String username, String date) {
            this.username = username;
            this.date = date;
        }

        public String getUsername() {
            return username;
        }

        public String getDate() {
            return date;
        }
    }
}
