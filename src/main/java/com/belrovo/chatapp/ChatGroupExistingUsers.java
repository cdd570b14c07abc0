/*
 * Shows the members of one group in the company stored in preferences as a sorted, searchable
 * list; tapping a member other than the current user opens a one-to-one chat. Two Firebase value
 * listeners feed shared state: one stores the group's raw member string in users, and the other
 * rebuilds usersArrayList from the company's users, leaving out deleted ones. Whichever callback
 * arrives, it filters the users against the parsed member entries and passes the result to
 * usersSort, which orders it by name and shows either a fresh adapter or the empty view. A child
 * listener on the company's groups and swipe-to-refresh both rerun the two loads.
 */
package com.belrovo.chatapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.getset_package.UsernameDateGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

public class ChatGroupExistingUsers extends AppCompatActivity {
    private FloatingActionButton newUsersFabButton;
    private RecyclerView groupUsersRecyclerView;
    private AppCompatTextView groupUsersEmpty;
    private SwipeRefreshLayout groupUsersSwipeRefreshLayout;
    private DatabaseReference UserDB, GroupDB;
    /**
     * users holds the raw member string from the group's users node. getExistingGroupUsers writes
     * it, and getListUsers and usersSearch parse it on every call.
     */
    private String users = "", groupname, groupid = "", location = "0,0";
    private GlobalClass globalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    /**
     * The full list of non-deleted company users. getUsers assigns a new list on each callback
     * instead of clearing this one, and the group callback reads it to refilter.
     */
    private ArrayList<UsersGetSet> usersArrayList = new ArrayList<UsersGetSet>();
    private GPSTracker gpsTracker;
    /**
     * The listeners are kept in fields so a reload can swap them out and onDestroy can detach them
     * from the same paths they were added on.
     */
    private ValueEventListener groupUsersListener, usersListener;
    private ChildEventListener groupsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_existing_users);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        groupname = getIntent().getStringExtra("groupname");
        getSupportActionBar().setTitle("Group - " + groupname);

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());

        globalClass = new GlobalClass(getApplicationContext());

        gpsTracker = new GPSTracker(this);
        location = gpsTracker.getLatLong();

        // Both database nodes are scoped by the companyid preference, so users and groups from
        // other companies are never read here. keepSynced keeps each node cached locally while it
        // is in use.
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        UserDB.keepSynced(true);

        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        GroupDB.keepSynced(true);

        // groupid has to be set before the first getExistingGroupUsers call further down, because
        // that call builds the listener path from it.
        groupid = getIntent().getStringExtra("groupid");
        groupname = getIntent().getStringExtra("groupname");

        groupUsersRecyclerView = findViewById(R.id.groupUsersRecyclerView);
        groupUsersRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        groupUsersRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        groupUsersEmpty = findViewById(R.id.groupUsersEmpty);

        newUsersFabButton = findViewById(R.id.newUsersFabButton);
        // The add-users button is hidden on this screen.
        newUsersFabButton.setVisibility(View.GONE);

        groupUsersSwipeRefreshLayout = findViewById(R.id.groupUsersSwipeRefreshLayout);
        groupUsersSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both listeners are registered again. Only the users callback clears the spinner,
                // so the spinner keeps turning until the company users arrive.
                getExistingGroupUsers();
                getUsers();

                groupUsersSwipeRefreshLayout.setRefreshing(true);

            }
        });

        getExistingGroupUsers();
        getUsers();

        // onDestroy removes this listener.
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
        GroupDB.removeEventListener(groupsListener);
        // The listener is removed on the same groups/companyid/groupid/users path it was added on.
        // groupid is not changed after onCreate.
        GroupDB.child(groupid).child("users").removeEventListener(groupUsersListener);
        UserDB.removeEventListener(usersListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that items are not inflated twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.chat_group_existing_users_menu, menu);

        // Accounts whose usertype is "User" (compared ignoring case) do not get the group profile
        // entry.
        if (sharedPreferenceClass.get("usertype").equalsIgnoreCase("User")) {

            menu.findItem(R.id.profile).setVisible(false);

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.search:
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, searchView);

                // Both submit and every text change filter the list, using the trimmed, lowercased
                // query. Returning false leaves the SearchView's default handling in place.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        usersSearch(s.trim().toLowerCase());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        usersSearch(s.trim().toLowerCase());
                        return false;
                    }
                });

                return true;

            case R.id.profile:

                Intent i = new Intent(ChatGroupExistingUsers.this, GroupProfileActivity.class);
                i.putExtra("groupid", groupid);
                i.putExtra("groupname", groupname);
                startActivity(i);

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    // Each call replaces the previous listener; onDestroy removes the last one.
    private void getExistingGroupUsers() {
        if (groupUsersListener != null) {
            GroupDB.child(groupid).child("users").removeEventListener(groupUsersListener);
        }
        // Each callback replaces users with the current member string and then refilters the list
        // that is already loaded.
        groupUsersListener = GroupDB.child(groupid).child("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A group without a users value has no members.
                users = dataSnapshot.exists() ? dataSnapshot.getValue().toString() : "";

                // Users that arrived before the members are filtered again.
                if (!usersArrayList.isEmpty()) {
                    usersSort(getListUsers(usersArrayList));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Each call replaces the previous listener; onDestroy removes the last one.
    private void getUsers() {
        if (usersListener != null) {
            UserDB.removeEventListener(usersListener);
        }
        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Every callback rebuilds the list from all children, so users removed from the
                // database drop out of it.
                usersArrayList = new ArrayList<UsersGetSet>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    UsersGetSet usersGetSet = ds.getValue(UsersGetSet.class);

                    // Users whose deleteflag is set are left out, both from this screen and from
                    // search.
                    if (!usersGetSet.isDeleteflag()) {
                        usersArrayList.add(usersGetSet);
                    }
                }

                // The group filter is applied to each fresh batch of users, so only the group's
                // members are shown.
                usersSort(getListUsers(usersArrayList));

                groupUsersSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Filters the same way getListUsers does, and additionally keeps only the usernames that
     * contain the query. For example, "an" keeps "Anna" and "Dan". An empty query keeps every
     * member, because every string contains "".
     */
    private void usersSearch(String searchText) {
        ArrayList<UsersGetSet> listUsers = new ArrayList<UsersGetSet>();

        ArrayList<UsernameDateGetSet> usernameDateGetSets = getSplitUserDate(users);

        for (int i = 0; i < usersArrayList.size(); i++) {

            boolean ischeck = false;

            for (int k = 0; k < usernameDateGetSets.size(); k++) {

                // Membership is matched by username, ignoring case. The loop does not stop at the
                // first match, and a duplicate member entry still adds the user only once.
                if (usernameDateGetSets.get(k).getUsername().equalsIgnoreCase(usersArrayList.get(i).getUsername())) {

                    ischeck = true;

                }

            }

            if (ischeck) {
                if (usersArrayList.get(i).getUsername().toLowerCase().contains(searchText)) {

                    listUsers.add(usersArrayList.get(i));

                }
            }
        }

        usersSort(listUsers);
    }

    /**
     * Keeps the users whose username matches any member entry, ignoring case. For each user it
     * scans the whole member list, so the cost grows with users times members. Two user records
     * with the same name would both appear.
     */
    private ArrayList<UsersGetSet> getListUsers(ArrayList<UsersGetSet> usersGetSets) {
        ArrayList<UsersGetSet> listUsers = new ArrayList<UsersGetSet>();

        // Membership is read from whatever the group listener last stored in users. Before its
        // first callback, users is "", so no user matches and the empty view is shown until that
        // callback filters the users again.
        ArrayList<UsernameDateGetSet> usernameDateGetSets = getSplitUserDate(users);

        for (int i = 0; i < usersGetSets.size(); i++) {

            boolean ischeck = false;

            for (int k = 0; k < usernameDateGetSets.size(); k++) {

                if (usernameDateGetSets.get(k).getUsername().equalsIgnoreCase(usersGetSets.get(i).getUsername())) {
                    ischeck = true;
                }

            }

            if (ischeck) {
                listUsers.add(usersGetSets.get(i));
            }
        }

        return listUsers;
    }

    // Entries are separated by ";", each holding a username and a date separated by "||"
    private ArrayList<UsernameDateGetSet> getSplitUserDate(String usernames) {
        // For example, "alice||d1;bob||d2" gives two entries, (alice, d1) and (bob, d2).
        String[] keypairs = usernames.split(";");

        ArrayList<UsernameDateGetSet> usernameDateGetSets = new ArrayList<UsernameDateGetSet>();

        for (int i = 0; i < keypairs.length; i++) {

            // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so one bar
            // also splits the entry. Every non-empty entry needs two tokens, otherwise the second
            // nextToken throws NoSuchElementException.
            StringTokenizer t1 = new StringTokenizer(keypairs[i], "||");

            // An empty piece, for example from a trailing ";", has no tokens and adds nothing.
            if (t1.hasMoreTokens()) {

                usernameDateGetSets.add(new UsernameDateGetSet(t1.nextToken(), t1.nextToken()));

            }

        }

        return usernameDateGetSets;
    }

    /**
     * The parameter shadows the field, so the list that is sorted in place and shown is the one
     * passed in (the filtered list), not the full company list.
     */
    private void usersSort(ArrayList<UsersGetSet> usersArrayList) {
        if (usersArrayList.size() > 0) {

            Collections.sort(usersArrayList, new Comparator<UsersGetSet>() {
                @Override
                public int compare(UsersGetSet lhs, UsersGetSet rhs) {

                    // Sorting is alphabetical and ignores case, so "bob" comes before "Carol".
                    return lhs.getUsername().compareToIgnoreCase(rhs.getUsername());
                }
            });

            groupUsersRecyclerView.setVisibility(View.VISIBLE);
            groupUsersEmpty.setVisibility(View.GONE);

            // A new adapter is created on every refresh instead of updating the old one. Setting
            // it replaces whatever list was shown before.
            groupUsersRecyclerView.setAdapter(new ListMailListRecyclerView(usersArrayList));
        } else {
            groupUsersRecyclerView.setVisibility(View.GONE);
            groupUsersEmpty.setVisibility(View.VISIBLE);
        }
    }

    private class ListMailListRecyclerView extends RecyclerView.Adapter<ListMailListRecyclerView.MyViewHolder> {

        /**
         * The adapter keeps a reference to the list it was given and does not copy it.
         */
        private ArrayList<UsersGetSet> usersArrayList;

        public ListMailListRecyclerView(ArrayList<UsersGetSet> usersArrayList) {
            this.usersArrayList = usersArrayList;
        }

        @Override
        public int getItemCount() {
            return usersArrayList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_group_users_items, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            String username = usersArrayList.get(position).getUsername();

            holder.usernameTextView.setText(username);
            holder.userEmailTextView.setText(usersArrayList.get(position).getEmail());

            // Users with no profile value get a round first-letter avatar. Everyone else's image
            // is handed to GlobalClass.getProfile along with the holder's view.
            if (usersArrayList.get(position).getProfile().equalsIgnoreCase("")) {
                holder.profileImageView.setImageDrawable(getTextDrawer(username, position));
            } else {
                globalClass.getProfile(usersArrayList.get(position).getProfile(), usersArrayList.get(position).getUsername(), holder.profileImageView, position);
            }

            // Members cannot be removed from this screen, so the delete icon is always hidden.
            holder.deleteUserImageView.setVisibility(View.GONE);

            holder.userListLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current user is matched by the username preference, ignoring case.
                    // Tapping any other member opens Chatpage with that member's details and
                    // finishes this activity, so going back does not return to this list.
                    if (!usersArrayList.get(position).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username"))) {
                        Intent i = new Intent(ChatGroupExistingUsers.this, Chatpage.class);
                        i.putExtra("chatusername", usersArrayList.get(position).getUsername());
                        i.putExtra("chatuseremail", usersArrayList.get(position).getEmail());
                        i.putExtra("chatusermobile", usersArrayList.get(position).getMobile());
                        i.putExtra("profile", usersArrayList.get(position).getProfile());
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(ChatGroupExistingUsers.this, "This is you!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView usernameTextView, userEmailTextView;
            private AppCompatImageView profileImageView, deleteUserImageView;
            private LinearLayout userListLinearLayout;

            public MyViewHolder(View view) {
                super(view);

                usernameTextView = view.findViewById(R.id.usernameTextView);
                userEmailTextView = view.findViewById(R.id.userEmailTextView);
                profileImageView = view.findViewById(R.id.profileImageView);
                deleteUserImageView = view.findViewById(R.id.deleteUserImageView);
                // The click target is the view with id groupLinearLayout in the row layout.
                userListLinearLayout = view.findViewById(R.id.groupLinearLayout);
            }
        }
    }

    /**
     * Builds a round avatar from the uppercased first character of the name. An empty name would
     * make charAt throw. Because the colour depends on the row position and not on the name, a
     * user's colour can change when the list is reordered.
     */
    private Drawable getTextDrawer(String name, int position) {
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // color picked from the material palette by position
        int color = generator.getColor(position);

        return TextDrawable.builder().buildRound(String.valueOf(name.toUpperCase().charAt(0)), color);
    }

}
