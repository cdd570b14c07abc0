/*
 * Shows an admin the groups stored in the Firebase node groups/<companyid>, keeping only groups
 * whose users string names the stored username, and lets the admin search, export, sync and toggle
 * them. getGroup attaches a lasting listener that rebuilds groupArrayList on every change and
 * hands it to groupSort, which sorts by date and installs a new adapter; groupSearch feeds a
 * filtered copy through the same groupSort. SyncUser does a one-off read with the same filter and
 * posts each group to the server through syncGroupToUser. Rows toggle a group's status by posting
 * to the server first and writing Firebase only on a usable reply. groupListener is shared by
 * getGroup, the refresh handler and onDestroyView, so the old listener must be removed before
 * another is attached.
 */
package com.belrovo.chatapp.fragment_package;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.AdminCreateGroup;
import com.belrovo.chatapp.AdminGroupExistingUsers;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.RecyclerFooterDecoration;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Lint is silenced because the class declares a constructor that takes arguments besides the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class AdminGroupListTab extends Fragment {

    private View view;
    private SwipeRefreshLayout grouplistswipe;
    private Activity activity;
    private FloatingActionButton addGroupFabButton;
    private RecyclerView groupListRecyclerView;
    private GlobalClass globalClass;
    private PdfGlobalClass pdfGlobalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    /**
     * Points at groups/<companyid>, set once in onCreateView and read by every load, sync and
     * status write.
     */
    private DatabaseReference GroupDB;
    /**
     * Holds the listener returned by addValueEventListener in getGroup so that refresh and
     * onDestroyView can detach that exact instance.
     */
    private ValueEventListener groupListener;
    /**
     * Stays null until the first onDataChange, and groupSearch checks for that; each load or sync
     * replaces it with a new list rather than clearing it.
     */
    private ArrayList<GroupGetSet> groupArrayList = null;
    private GPSTracker gpsTracker;
    /**
     * Read once per onCreateView from the GPS helper and sent unchanged with every server post, so
     * later posts reuse that earlier value.
     */
    private String location;
    private String users = "";

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * exist.
     */
    public AdminGroupListTab() {
    }

    /**
     * When the system re-creates the fragment through the no-argument constructor, this field is
     * left null.
     */
    public AdminGroupListTab(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_admin_group_list_tab, container, false);

        globalClass = new GlobalClass(getContext());
        pdfGlobalClass = new PdfGlobalClass(getContext());
        sharedPreferenceClass = new SharedPreferenceClass(getActivity());
        gpsTracker = new GPSTracker(getContext());
        // Location is sampled only here, not before each post.
        location = gpsTracker.getLatLong();

        // The company id comes from shared preferences, so every list, sync and status write is
        // scoped to that company's child node.
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        // keepSynced(true) keeps a local copy of this node current, so the listener can fire from
        // cached data when offline.
        GroupDB.keepSynced(true);
        grouplistswipe = (SwipeRefreshLayout) view.findViewById(R.id.grouplistswipe);
        groupListRecyclerView = (RecyclerView) view.findViewById(R.id.groupListRecyclerView);
        groupListRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        groupListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        groupListRecyclerView.addItemDecoration(new RecyclerFooterDecoration(getActivity(), groupListRecyclerView, R.layout.recyclerview_footer));
        // The listener reads addGroupFabButton only once scrolling starts, which is after the
        // assignment further down, so the later lookup is not a problem.
        groupListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && shown); either way
                // the button hides while the list moves.
                if (dy > 0 || dy < 0 && addGroupFabButton.isShown()) {
                    addGroupFabButton.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addGroupFabButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        addGroupFabButton = (FloatingActionButton) view.findViewById(R.id.addGroupFabButton);
        grouplistswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old listener is detached before getGroup adds a new one; otherwise both
                // would fire and each would rebuild the list and adapter.
                GroupDB.removeEventListener(groupListener);
                getGroup();
                // The spinner is cleared by setRefreshing(false) in getGroup's onDataChange, which
                // Firebase delivers later on the main thread.
                grouplistswipe.setRefreshing(true);
            }
        });


        addGroupFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AdminCreateGroup.class));
            }
        });

        // First load; it also assigns groupListener, which onDestroyView and refresh expect to be
        // set.
        getGroup();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops onDataChange from touching the recycler and swipe views after they
        // are gone.
        GroupDB.removeEventListener(groupListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items put there by the host or other fragments, so only
        // userlist_menu's items show.
        menu.clear();
        inflater.inflate(R.menu.userlist_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.search:
                // Both submit and each keystroke filter the list; the query is trimmed and
                // lowercased to match the lowercased names in groupSearch, and returning false
                // leaves SearchView's default handling in place.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, searchView);
                searchView.setIconified(true);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        groupSearch(s.trim().toLowerCase());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        groupSearch(s.trim().toLowerCase());
                        return false;
                    }
                });
                return true;
            case R.id.syncUsers:
                SyncUser();
                return true;
            case R.id.report:
                // The report needs a connection; it builds a PDF from the current groupArrayList
                // and then opens <external storage>/<companyid>/<username>_Group List.pdf, e.g.
                // companyid c1 and username ann give .../c1/ann_Group List.pdf.
                if (globalClass.isNetworkConnection()) {
                    try {
                        // The created instance is not kept, so only its constructor's side effects
                        // count; it gets the rows built from groupArrayList, the title and the
                        // value 4.
                        pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfGroupList(groupArrayList), "Group List", 4);
                        File file = new File(Environment.getExternalStorageDirectory() + "/" +
                                sharedPreferenceClass.get("companyid") + "/" +
                                sharedPreferenceClass.get("username") + "_" + "Group List" + ".pdf");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        // NO_HISTORY keeps the viewer out of the back stack once the user leaves
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        // The chooser lets the user pick a PDF viewer; if none can handle the
                        // intent, the exception is caught here and nothing is shown.
                        Intent intent1 = Intent.createChooser(intent, "Open File");
                        startActivity(intent1);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the group node once, applies the same membership filter as getGroup and replaces
     * groupArrayList, which search and the report also use, but it does not redraw the list; the
     * result goes to syncGroupToUser.
     */
    private void SyncUser() {
        GroupDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                groupArrayList = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    GroupGetSet groupGetSet = postSnapshot.getValue(GroupGetSet.class);

                    // A group without a users value has no members.
                    String users = postSnapshot.child("users").exists() ? postSnapshot.child("users").getValue().toString() : "";

                    // Membership is a case-insensitive match of any parsed username against the
                    // stored username; an empty users string parses to an empty list, so the group
                    // is skipped.
                    ArrayList<UsernameDateGetSet> arrayList = getSplitUserDate(users);
                    boolean check = false;
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The loop keeps going after a match; check can only turn true, never back
                        // to false.
                        if (arrayList.get(i).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username")))
                            check = true;
                    }

                    if (check) groupArrayList.add(groupGetSet);
                }
                syncGroupToUser(groupArrayList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * With a connection, posts one AddGroup request per group, one after another, on a background
     * thread behind a progress dialog the user cannot cancel; without one, it only shows the
     * internet error.
     */
    private void syncGroupToUser(final ArrayList<GroupGetSet> groupGetSetArrayList) {
        if (globalClass.isNetworkConnection()) {
            new AsyncTask() {
                private ProgressDialog progressDialog;
                // Starts empty, so an empty group list sends nothing and the toast shows empty
                // text.
                private String result = "";

                @Override
                protected void onPreExecute() {
                    // The two false arguments make the dialog determinate-off and not cancelable,
                    // so it stays until onPostExecute dismisses it.
                    progressDialog = ProgressDialog.show(getActivity(), "", "Please wait", false, false);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    for (int i = 0; i < groupGetSetArrayList.size(); i++) {
                        // Each reply overwrites result, so only the last group's reply reaches the
                        // toast; earlier replies are dropped.
                        result = globalClass.postServer(postSyncDataToServer(groupGetSetArrayList.get(i)));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    progressDialog.dismiss();
                    // Both branches show the reply text, so a failed connection surfaces as the
                    // text "Could not connect to the Server".
                    if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else {
            Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the form fields for one AddGroup request: the date goes through getServerDate, the
     * users string is flattened to names by splitUser, and the location is the value sampled in
     * onCreateView.
     */
    private ArrayList<PostGetSet> postSyncDataToServer(GroupGetSet groupGetSet) {
        ArrayList<PostGetSet> postArrayList = new ArrayList<>();
        postArrayList.add(new PostGetSet("action", "AddGroup"));
        postArrayList.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postArrayList.add(new PostGetSet("groupname", groupGetSet.getGroupname()));
        postArrayList.add(new PostGetSet("date", globalClass.getServerDate(groupGetSet.getDate())));
        postArrayList.add(new PostGetSet("profile", groupGetSet.getProfile()));
        postArrayList.add(new PostGetSet("status", groupGetSet.getStatus()));
        postArrayList.add(new PostGetSet("users", splitUser(groupGetSet.getUsers())));
        postArrayList.add(new PostGetSet("email", groupGetSet.getEmail()));
        postArrayList.add(new PostGetSet("location", location));

        return postArrayList;
    }

    /**
     * Joins the parsed usernames, each followed by a comma, e.g. "ann||d1;bob||d2" becomes
     * "ann,bob," with a trailing comma; an empty input gives "".
     */
    private String splitUser(String users) {
        String splitUser = "";
        ArrayList<UsernameDateGetSet> arrayList = getSplitUserDate(users);
        for (int i = 0; i < arrayList.size(); i++) {
            splitUser += arrayList.get(i).getUsername() + ",";
        }
        return splitUser;
    }

    /**
     * Attaches a lasting listener; each change under the company node rebuilds the filtered list,
     * re-sorts it, installs a new adapter and stops the refresh spinner.
     */
    private void getGroup() {
        groupListener = GroupDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list is built on each change, so an adapter made from the previous
                // snapshot keeps its own list until groupSort replaces it.
                groupArrayList = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    GroupGetSet groupGetSet = postSnapshot.getValue(GroupGetSet.class);

                    // A group without a users value has no members.
                    String users = postSnapshot.child("users").exists() ? postSnapshot.child("users").getValue().toString() : "";

                    ArrayList<UsernameDateGetSet> arrayList = getSplitUserDate(users);
                    boolean check = false;
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username")))
                            check = true;
                    }

                    if (check) groupArrayList.add(groupGetSet);
                }
                // groupSort sorts this list in place, so groupArrayList itself ends up in date
                // order.
                groupSort(groupArrayList);
                grouplistswipe.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Keeps groups whose lowercased name contains the query, e.g. "team" matches "Sales Team"; an
     * empty query is contained in every name, so clearing the box shows the full list again.
     */
    private void groupSearch(String searchText) {
        ArrayList<GroupGetSet> arrayList = new ArrayList<>();

        if (groupArrayList != null) {
            for (int i = 0; i < groupArrayList.size(); i++) {
                if (groupArrayList.get(i).getGroupname().toLowerCase().contains(searchText)) {
                    arrayList.add(groupArrayList.get(i));
                }
            }
            // Only the filtered copy is sorted and shown; groupArrayList stays whole for the next
            // search.
            groupSort(arrayList);
        }
    }

    /**
     * Sorts in place, oldest first, by parsing each date string with the Date(String) constructor,
     * which throws IllegalArgumentException on text it cannot parse; then it binds a fresh adapter
     * to the given list.
     */
    private void groupSort(ArrayList<GroupGetSet> arrayList) {
        Collections.sort(arrayList, new Comparator<GroupGetSet>() {
            @Override
            public int compare(GroupGetSet group1, GroupGetSet group2) {
                return new Date(group1.getDate()).compareTo(new Date(group2.getDate()));
            }
        });

        groupListRecyclerView.setAdapter(new GroupListRecyclerView(arrayList));
    }

    /**
     * Shows one row per group with name, email and avatar, plus buttons for members, email and
     * status toggling.
     */
    private class GroupListRecyclerView extends RecyclerView.Adapter<GroupListRecyclerView.MyViewHolder> {

        /**
         * Hides the fragment's field of the same name, so inside the adapter groupArrayList means
         * the list this adapter shows, which may be a filtered copy.
         */
        private ArrayList<GroupGetSet> groupArrayList;

        public GroupListRecyclerView(ArrayList<GroupGetSet> groupArrayList) {
            this.groupArrayList = groupArrayList;
        }

        @Override
        public GroupListRecyclerView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_group_list_tab, parent, false);
            return new GroupListRecyclerView.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GroupListRecyclerView.MyViewHolder holder, final int position) {
            String groupname = groupArrayList.get(position).getGroupname();
            final String groupEmail = groupArrayList.get(position).getEmail();

            holder.groupNameTextView.setText(groupname);
            holder.emailTextView.setText(groupEmail);

            // An empty profile value gets a generated text drawable from the name and position;
            // otherwise globalClass.getProfile loads the image from the profile and users values
            // into the view.
            if (groupArrayList.get(position).getProfile().equalsIgnoreCase("")) {
                holder.profile.setImageDrawable(globalClass.getTextDrawer(groupname, position));
            } else {
                globalClass.getProfile(groupArrayList.get(position).getProfile(),
                        groupArrayList.get(position).getUsers(),
                        holder.profile, position);
            }

            // Position is captured at bind time, so the click reads whichever group sits at that
            // index in this adapter's list.
            holder.existingUserImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AdminGroupExistingUsers.class);
                    intent.putExtra("groupid", groupArrayList.get(position).getGroupid());
                    intent.putExtra("groupname", groupArrayList.get(position).getGroupname());
                    startActivity(intent);
                }
            });

            holder.emailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a mailto URI addressed to the row's group email.
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.fromParts("mailto", groupEmail, null));
                    startActivity(emailIntent);
                }
            });

            // An inactive group shows the delete icon, and tapping it asks whether to activate the
            // group.
            if (groupArrayList.get(position).getStatus().equalsIgnoreCase("inactive")) {
                holder.deleteGroupImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_delete_svg));
                holder.deleteGroupImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Do you want to Activate the Group ( " + groupArrayList.get(position).getGroupname() + " )?");
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The server is contacted first; Firebase is only changed in
                                // onPostExecute, so without a connection nothing changes.
                                if (globalClass.isNetworkConnection()) {
                                    final ArrayList<PostGetSet> postArrayList = new ArrayList<>();
                                    postArrayList.add(new PostGetSet("action", "ActivateGroup"));
                                    postArrayList.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
                                    postArrayList.add(new PostGetSet("groupname", groupArrayList.get(position).getGroupname()));
                                    postArrayList.add(new PostGetSet("email", groupArrayList.get(position).getEmail()));
                                    postArrayList.add(new PostGetSet("status", "active"));
                                    // The current time is turned into Date.toString text before
                                    // getServerDate converts it for the server.
                                    postArrayList.add(new PostGetSet("date", globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
                                    postArrayList.add(new PostGetSet("location", location));

                                    new AsyncTask() {
                                        private ProgressDialog progressDialog;
                                        private String result;

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait", false, false);
                                        }

                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            result = globalClass.postServer(postArrayList);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            progressDialog.dismiss();
                                            // The status is written to Firebase only when the
                                            // reply is not the connect-failure text; that write
                                            // fires getGroup's listener, which rebuilds the list
                                            // so the row shows the new icon.
                                            if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                                GroupDB.child(groupArrayList.get(position).getGroupid()).child("status").setValue("active");
                                                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }.execute();
                                } else {
                                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Confirmation");
                        alert.show();
                    }
                });
            }

            // An active group shows the complete icon; this follows the activate flow but sends
            // InactivateGroup and writes "inactive".
            if (groupArrayList.get(position).getStatus().equalsIgnoreCase("active")) {
                holder.deleteGroupImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_noun_complete_svg));
                holder.deleteGroupImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Do you want to InActivate the Group ( " + groupArrayList.get(position).getGroupname() + " )?");
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (globalClass.isNetworkConnection()) {
                                    final ArrayList<PostGetSet> postArrayList = new ArrayList<>();
                                    postArrayList.add(new PostGetSet("action", "InactivateGroup"));
                                    postArrayList.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
                                    postArrayList.add(new PostGetSet("groupname", groupArrayList.get(position).getGroupname()));
                                    postArrayList.add(new PostGetSet("status", "inactive"));
                                    postArrayList.add(new PostGetSet("email", groupArrayList.get(position).getEmail()));
                                    postArrayList.add(new PostGetSet("date", globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
                                    postArrayList.add(new PostGetSet("location", location));

                                    new AsyncTask() {
                                        private ProgressDialog progressDialog;
                                        private String result;

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait", false, false);
                                        }

                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            result = globalClass.postServer(postArrayList);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            progressDialog.dismiss();
                                            // As in the activate flow, Firebase changes only when
                                            // the reply differs from the connect-failure text.
                                            if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                                GroupDB.child(groupArrayList.get(position).getGroupid()).child("status").setValue("inactive");
                                                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }.execute();
                                } else {
                                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Confirmation");
                        alert.show();
                    }
                });
            }

            // The group with id "CG_0" never shows the toggle; the else branch must set the button
            // visible again because recycled holders keep the visibility from their last row.
            if (groupArrayList.get(position).getGroupid().equalsIgnoreCase("CG_0")) {
                holder.deleteGroupImageView.setVisibility(View.GONE);
            } else {
                holder.deleteGroupImageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return groupArrayList.size();
        }

        /**
         * Looks up each row's views once so that binds reuse them.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView groupNameTextView, emailTextView;
            private AppCompatImageView existingUserImageView, deleteGroupImageView, emailImageView, profile;

            public MyViewHolder(View view) {
                super(view);

                profile = (AppCompatImageView) view.findViewById(R.id.profile);
                emailTextView = (AppCompatTextView) view.findViewById(R.id.emailTextView);
                groupNameTextView = (AppCompatTextView) view.findViewById(R.id.groupNameTextView);
                existingUserImageView = (AppCompatImageView) view.findViewById(R.id.existingUserImageView);
                deleteGroupImageView = (AppCompatImageView) view.findViewById(R.id.deleteGroupImageView);
                emailImageView = (AppCompatImageView) view.findViewById(R.id.emailImageView);
            }
        }
    }

    /**
     * Parses "name||date;name||date" into pairs, e.g. "ann||d1;bob||d2" gives (ann,d1),(bob,d2);
     * segments with no tokens, such as the one from an empty string, are skipped, and tokens past
     * the second are ignored.
     */
    private ArrayList<UsernameDateGetSet> getSplitUserDate(String users) {
        String[] split = users.split(";");
        ArrayList<UsernameDateGetSet> arrayList = new ArrayList<>();

        for (int i = 0; i < split.length; i++) {
            // StringTokenizer treats "||" as a set of delimiter characters, so any run of '|'
            // splits tokens; a segment holding only a name makes the second nextToken throw
            // NoSuchElementException.
            StringTokenizer stringTokenizer = new StringTokenizer(split[i], "||");
            if (stringTokenizer.hasMoreTokens()) {
                arrayList.add(new UsernameDateGetSet(stringTokenizer.nextToken(), stringTokenizer.nextToken()));
            }
        }
        return arrayList;
    }

    /**
     * Pairs a username with its date text as parsed from one segment of a group's users string.
     */
    private class UsernameDateGetSet {
        private String username, date;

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
