/*
 * Shows the members of one chat group to an administrator, who can remove members or go on to add
 * new ones. Two Firebase value listeners feed it: one on the group's "users" string under
 * groups/<companyid>/<groupid>, and one on every user under users/<companyid>. Whichever listener
 * fires stores its data in a field, filters the company's users down to group members, sorts them
 * and rebuilds the RecyclerView. The search box filters the same data by name. Removing a member
 * first posts a request to the server, then rewrites the group's member string in Firebase and
 * attaches both listeners again.
 */
package com.belrovo.chatapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UsernameDateGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.RecyclerFooterDecoration;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

public class AdminGroupExistingUsers extends AppCompatActivity {

    /**
     * Both references are scoped to the company id kept in SharedPreferenceClass, so only that
     * company's users and groups are read or written here.
     */
    private DatabaseReference UserDB;
    private DatabaseReference GroupDB;
    private AppCompatTextView groupUsersEmpty;
    private RecyclerView groupUsersRecyclerView;
    private SwipeRefreshLayout groupUsersSwipeRefreshLayout;
    private FloatingActionButton newUsersFabButton;
    /**
     * All users of the company without deleteflag from the latest snapshot; it is null until
     * getUsers first delivers, which the filtering callers check before using it.
     */
    private ArrayList<UsersGetSet> usersArrayList;
    /**
     * groupid and groupname come from the launching Intent. location starts as "0,0" and is
     * replaced by the GPS reading in onCreate; it is sent with each removal request.
     */
    private String users="", groupid="", groupname, location="0,0";
    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    private GPSTracker gpsTracker;
    /**
     * Kept so each listener can be detached before a replacement is added, and again in onDestroy.
     */
    private ValueEventListener groupUsersListener, usersListener;
    private ChildEventListener groupsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_existing_users);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The screen expects "groupname" and "groupid" extras; groupid keys every database path
        // below and the CG_0 checks.
        groupname =  getIntent().getStringExtra("groupname");
        getSupportActionBar().setTitle("Group - " + groupname );

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass = new GlobalClass(getApplicationContext());
        gpsTracker = new GPSTracker(AdminGroupExistingUsers.this);
        // Read once here; the removal request reuses this value instead of asking for a new fix.
        location = gpsTracker.getLatLong();

        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        // keepSynced keeps Firebase's local copy of this path current while the app runs, so
        // listeners can answer from the cache.
        UserDB.keepSynced(true);

        GroupDB= FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        GroupDB.keepSynced(true);

        groupid =  getIntent().getStringExtra("groupid");
        groupname =  getIntent().getStringExtra("groupname");

        groupUsersRecyclerView = (RecyclerView) findViewById(R.id.groupUsersRecyclerView);
        groupUsersRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        groupUsersRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        groupUsersRecyclerView.addItemDecoration(new RecyclerFooterDecoration(AdminGroupExistingUsers.this,groupUsersRecyclerView, R.layout.recyclerview_footer));
        groupUsersEmpty = (AppCompatTextView) findViewById(R.id.groupUsersEmpty);
        newUsersFabButton = (FloatingActionButton) findViewById(R.id.newUsersFabButton);

        groupUsersSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.groupUsersSwipeRefreshLayout);
        groupUsersSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Attaches both listeners again; the spinner stays on until the users listener
                // delivers a snapshot and turns it off.
                getExistingGroupUsers();
                getUsers();
                groupUsersSwipeRefreshLayout.setRefreshing(true);
            }
        });

        newUsersFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdminGroupExistingUsers.this,UserListOther.class);
                // Passes the raw member string, as getExistingGroupUsers last delivered it,
                // together with the group's id and name.
                intent.putExtra("option", "AdminAddUser");
                intent.putExtra("groupid", groupid );
                intent.putExtra("groupname", groupname );
                intent.putExtra("users", users );
                startActivity(intent);
            }
        });

        // For the group with id CG_0 no members can be added from here, and onBindViewHolder also
        // hides every delete icon, so the list is view-only.
        if(groupid.equalsIgnoreCase("CG_0")) {
            newUsersFabButton.setVisibility(View.GONE);
        }

        // Both listeners start here; either may deliver first, and each filters again with
        // whatever the other has stored so far.
        getExistingGroupUsers();

        getUsers();

        // Fires for a change in any group under this company, not only this one. Adds, removals
        // and moves are ignored. onDestroy removes it.
        groupsListener = GroupDB.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getExistingGroupUsers();
                getUsers();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching all three stops database callbacks from touching this Activity's views after
        // it is gone; groupUsersListener is removed from the same groupid path it was added on.
        GroupDB.removeEventListener(groupsListener);
        GroupDB.child(groupid).child("users").removeEventListener(groupUsersListener);
        UserDB.removeEventListener(usersListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first avoids duplicate items if the menu is created again; the profile item
        // from the shared menu resource is hidden on this screen.
        menu.clear();
        getMenuInflater().inflate(R.menu.chat_group_existing_users_menu, menu);
        MenuItem profileMenuItem = menu.findItem(R.id.profile);
        profileMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // The query listener is attached when the search item is selected, not when the
                // menu is created.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, searchView);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        usersSearch(s.trim().toLowerCase());
                        // Both callbacks filter with the trimmed, lowercased text, on each
                        // keystroke and on submit; returning false leaves the SearchView's own
                        // handling in place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        usersSearch(s.trim().toLowerCase());
                        return false;
                    }
                });
                return true;
            case android.R.id.home:
                // Up navigation just closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Each call replaces the previous listener; onDestroy removes the last one.
    private void getExistingGroupUsers() {
        if(groupUsersListener!=null) GroupDB.child(groupid).child("users").removeEventListener(groupUsersListener);
        groupUsersListener = GroupDB.child(groupid).child("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Keeps the raw "name||date;..." string ("" when the group has none). It is parsed
                // by getListUsers and also passed on to UserListOther when adding members. Users
                // that arrived before it are filtered again.
                users = dataSnapshot.exists() ? dataSnapshot.getValue().toString() : "";
                if(usersArrayList!=null) usersSort(getListUsers(usersArrayList));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Each call replaces the previous listener; onDestroy removes the last one.
    private void getUsers() {
        if(usersListener!=null) UserDB.removeEventListener(usersListener);
        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A fresh list is built for every snapshot, so users removed from the database
                // drop out; entries with deleteflag set are skipped.
                usersArrayList = new ArrayList<>();
                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    UsersGetSet usersGetSet = ds.getValue(UsersGetSet.class);
                    if(!usersGetSet.isDeleteflag()) {
                        usersArrayList.add(usersGetSet);
                    }
                }

                // Filters to members, sorts and shows them before the refresh spinner is cleared.
                usersSort(getListUsers(usersArrayList));

                groupUsersSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Matching is a substring test on the lowercased username, among the group's members. An empty
     * query matches every member. Before the first snapshot arrives, usersArrayList is null and
     * nothing is shown.
     */
    private void usersSearch(String s) {
        ArrayList<UsersGetSet> arrayList = new ArrayList<>();
        if(usersArrayList!=null) {
            for (int i = 0; i < usersArrayList.size(); i++) {
                // Lowercasing the username makes the match ignore case: the query "am" matches
                // "Sam".
                if (usersArrayList.get(i).getUsername().toLowerCase().contains(s)){
                    arrayList.add(usersArrayList.get(i));
                }
            }
            // Name matches are then narrowed to group members by getListUsers, so a non-member
            // never appears even when the name matches.
            usersSort(getListUsers(arrayList));
        }
    }

    /**
     * Keeps only users whose name matches, ignoring case, an entry in the users field. That field
     * is whatever getExistingGroupUsers last delivered. While it is still "", nobody matches and
     * the empty view shows, until the members arrive and the list is filtered again.
     */
    private ArrayList<UsersGetSet> getListUsers(ArrayList<UsersGetSet> usersArrayList){
        ArrayList<UsersGetSet> arrayList = new ArrayList<>();
        ArrayList<UsernameDateGetSet> splitArrayList = getSplitUserDate(users);
        // For each user the inner loop scans every member entry, so the work is users times
        // entries; a name listed twice still adds the user once, because a match only sets the
        // flag.
        for(int i=0; i<usersArrayList.size(); i++){
            boolean flag = false;
            for(int j=0; j<splitArrayList.size(); j++) {
                if(splitArrayList.get(j).getUsername().equalsIgnoreCase(usersArrayList.get(i).getUsername())){
                    flag = true;
                }
            }

            if(flag) {
                arrayList.add(usersArrayList.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Parses "name||date;name||date" into UsernameDateGetSet pairs. split(";") drops trailing
     * empty pieces, and StringTokenizer treats each '|' as a delimiter and skips runs of them, so
     * "u1||d1;u2||d2;" gives (u1,d1) and (u2,d2). For "" the single empty piece has no tokens,
     * giving an empty list. An entry with a name but no date throws NoSuchElementException at the
     * second nextToken; tokens after the second are ignored.
     */
    private ArrayList<UsernameDateGetSet> getSplitUserDate(String usernames){
        StringTokenizer st;
        String[] splitArray = usernames.split(";");
        ArrayList<UsernameDateGetSet> arrayList = new ArrayList<>();
        for(int i=0; i<splitArray.length; i++) {
            st = new StringTokenizer(splitArray[i], "||");
            if(st.hasMoreTokens()) {
                arrayList.add(new UsernameDateGetSet(st.nextToken(), st.nextToken()));
            }
        }
        return arrayList;
    }

    /**
     * Sorts in place by username ignoring case, so "apple" comes before "Banana". A non-empty list
     * gets a new adapter over this same list; an empty one hides the RecyclerView and shows the
     * empty text instead.
     */
    private void usersSort(ArrayList<UsersGetSet> arrayList) {
        if(arrayList.size()>0) {
            Collections.sort(arrayList, new Comparator<UsersGetSet>() {
                @Override
                public int compare(UsersGetSet o1, UsersGetSet o2) {
                    return o1.getUsername().compareToIgnoreCase(o2.getUsername());
                }
            });
            groupUsersRecyclerView.setVisibility(View.VISIBLE);
            groupUsersEmpty.setVisibility(View.GONE);
            groupUsersRecyclerView.setAdapter(new ListMailListRecyclerView(arrayList));
        }else{
            groupUsersRecyclerView.setVisibility(View.GONE);
            groupUsersEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws a round avatar with the uppercased first letter of name, in a colour that
     * ColorGenerator.MATERIAL picks from the row position.
     */
    private Drawable getTextDrawer(String name, int position){
        ColorGenerator generator = ColorGenerator.MATERIAL;
        int color = generator.getColor(position);
        return TextDrawable.builder().buildRound(String.valueOf(name.toUpperCase().charAt(0)), color);
    }

    /**
     * Adapter over one filtered, sorted list; usersSort creates a new adapter on every refresh
     * instead of updating an existing one.
     */
    private class ListMailListRecyclerView extends RecyclerView.Adapter<ListMailListRecyclerView.MyViewHolder> {

        private ArrayList<UsersGetSet> usersArrayList;

        public ListMailListRecyclerView(ArrayList<UsersGetSet> arrayList){
            usersArrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return usersArrayList.size();
        }

        @Override
        public ListMailListRecyclerView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_group_users_items, parent, false);
            return new ListMailListRecyclerView.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ListMailListRecyclerView.MyViewHolder holder, final int position) {
            final String username = usersArrayList.get(position).getUsername();
            holder.usernameTextView.setText(username);
            holder.userEmailTextView.setText(usersArrayList.get(position).getEmail());
            // An empty profile value means there is no picture, so a letter avatar is drawn;
            // otherwise GlobalClass.getProfile is given the row's image view and position.
            if(usersArrayList.get(position).getProfile().equalsIgnoreCase("")) {
                holder.profileImageView.setImageDrawable(getTextDrawer(username, position));
            }else{
                globalClass.getProfile(usersArrayList.get(position).getProfile(), usersArrayList.get(position).getUsername(), holder.profileImageView, position);
            }

            // position is fixed when the row is bound; the dialog and the request below use the
            // user at that index of this adapter's list.
            holder.deleteUserImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AdminGroupExistingUsers.this);
                    alertDialog.setMessage("Do you want to remove the " + usersArrayList.get(position).getUsername() + "  from ( " + groupname + " )?");
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(AdminGroupExistingUsers.this, "Canceled!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    alertDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Without a network connection nothing is sent and only the error
                            // toast shows.
                            if (globalClass.isNetworkConnection()) {
                                final ArrayList<PostGetSet> postArrayList = new ArrayList<>();
                                // The request names the action, the group and the user to remove,
                                // and adds the server-formatted current time and the location read
                                // in onCreate.
                                postArrayList.add(new PostGetSet("action", "DeleteGroupUser"));
                                postArrayList.add(new PostGetSet("companyid", usersArrayList.get(position).getCompanyid()));
                                postArrayList.add(new PostGetSet("groupid", groupid));
                                postArrayList.add(new PostGetSet("groupname", groupname));
                                postArrayList.add(new PostGetSet("username", usersArrayList.get(position).getUsername()));
                                postArrayList.add(new PostGetSet("mobile", usersArrayList.get(position).getMobile()));
                                postArrayList.add(new PostGetSet("email", usersArrayList.get(position).getEmail()));
                                String date = globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()));
                                postArrayList.add(new PostGetSet("date", date));
                                postArrayList.add(new PostGetSet("location", location));

                                // The POST runs on a background thread; onPreExecute and
                                // onPostExecute run on the main thread and show, then close, a
                                // progress dialog the user cannot cancel.
                                AsyncTask asyncTask = new AsyncTask() {
                                    private String result;
                                    private ProgressDialog progressDialog;

                                    protected void onPreExecute() {
                                        progressDialog = ProgressDialog.show(AdminGroupExistingUsers.this, "", "Please wait", false, false);
                                    }

                                    @Override
                                    protected Object doInBackground(Object[] objects) {
                                        result = globalClass.postServer(postArrayList);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        progressDialog.dismiss();
                                        // Only the exact connection-failure text, ignoring case,
                                        // counts as failure; any other reply counts as success,
                                        // and the reply is shown as a toast either way.
                                        if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                            // Reads the member string once more from Firebase, not
                                            // from the users field, then writes it back without
                                            // the removed name.
                                            GroupDB.child(groupid).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    String users = "";
                                                    String listusers = dataSnapshot.getValue().toString();
                                                    ArrayList<UsernameDateGetSet> splitArrayList = getSplitUserDate(listusers);
                                                    // Example: members "u1||d1;u2||d2;u3||d3" and
                                                    // removing u2 gives "u1||d1;u3||d3". Every entry
                                                    // whose name equals the removed one, ignoring case,
                                                    // is dropped. When the removed user is the last
                                                    // entry the result ends in ";", which
                                                    // getSplitUserDate ignores on the next parse.
                                                    for(int i=0; i<splitArrayList.size(); i++){
                                                        if(!splitArrayList.get(i).getUsername().equalsIgnoreCase(usersArrayList.get(position).getUsername())){
                                                            if(splitArrayList.size()-1==i){
                                                                users += splitArrayList.get(i).getUsername() + "||" + splitArrayList.get(i).getDate();
                                                            }else{
                                                                users += splitArrayList.get(i).getUsername() + "||" + splitArrayList.get(i).getDate() + ";";
                                                            }
                                                        }
                                                    }

                                                    // Once the write succeeds both listeners are
                                                    // attached afresh, which filters again and redraws
                                                    // the list.
                                                    GroupDB.child(groupid).child("users").setValue(users).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            getExistingGroupUsers();
                                                            getUsers();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                            Toast.makeText(AdminGroupExistingUsers.this, result, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(AdminGroupExistingUsers.this, result, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                };
                                asyncTask.execute();
                            } else {
                                Toast.makeText(AdminGroupExistingUsers.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    AlertDialog alert = alertDialog.create();
                    alert.setTitle("Confirmation");
                    alert.show();
                }
            });

            // Delete is offered only outside group CG_0, and never for users whose usertype is
            // Admin.
            if(groupid.equalsIgnoreCase("CG_0") || usersArrayList.get(position).getUsertype().equalsIgnoreCase("Admin")){
                holder.deleteUserImageView.setVisibility(View.GONE);
            }else{
                // Recycled holders may still have the delete icon hidden
                holder.deleteUserImageView.setVisibility(View.VISIBLE);
            }

            holder.userListLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping another member opens a one-to-one Chatpage with them and closes this
                    // screen; tapping your own row, matched by username ignoring case, only shows
                    // a toast.
                    if (!usersArrayList.get(position).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username"))) {
                        Intent intent = new Intent(AdminGroupExistingUsers.this, Chatpage.class);
                        intent.putExtra("chatusername", usersArrayList.get(position).getUsername());
                        intent.putExtra("chatuseremail", usersArrayList.get(position).getEmail());
                        intent.putExtra("chatusermobile", usersArrayList.get(position).getMobile());
                        intent.putExtra("profile", usersArrayList.get(position).getProfile());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(AdminGroupExistingUsers.this, "This is you!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Holds the row's views, looked up once per inflated row; the clickable row container has
         * the id groupLinearLayout.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            private AppCompatTextView usernameTextView, userEmailTextView;
            private AppCompatImageView profileImageView, deleteUserImageView;
            private LinearLayout userListLinearLayout;

            public MyViewHolder(View view) {
                super(view);
                usernameTextView = (AppCompatTextView) view.findViewById(R.id.usernameTextView);
                userEmailTextView = (AppCompatTextView) view.findViewById(R.id.userEmailTextView);
                profileImageView = (AppCompatImageView) view.findViewById(R.id.profileImageView);
                deleteUserImageView = (AppCompatImageView) view.findViewById(R.id.deleteUserImageView);
                userListLinearLayout = (LinearLayout) view.findViewById(R.id.groupLinearLayout);
            }
        }
    }

}
