/*
 * Shows an admin the company's users from the Firebase node users/<companyid> in a sorted,
 * searchable list. From the list the admin can dial, text or email a user, open a chat, switch a
 * user between active and inactive, push every user record to the remote server, and open a PDF
 * report of the list. onCreateView wires the views and calls getUsers. The live listener in
 * getUsers rebuilds usersArrayList and passes it to usersSort, which sorts it and installs a new
 * adapter; usersSearch filters that same list and also goes through usersSort. The listener is
 * kept in usersListener so swipe-refresh and onDestroyView can detach it before another is
 * attached.
 */
package com.belrovo.chatapp.fragment_package;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.AdminAddUser;
import com.belrovo.chatapp.Chatpage;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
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
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The lint suppression covers the constructor that takes an Activity; a fragment recreated by the
 * system goes through the no-argument constructor, which is why onCreateView sets activity again
 * from getActivity().
 */
@SuppressLint("ValidFragment")
public class AdminUserListTab extends Fragment {

    private View view;
    private Activity activity;

    private RecyclerView userListRecyclerView;
    private FloatingActionButton addUserFabButton;

    private SwipeRefreshLayout userlistswipe;

    private Map<String, UsersGetSet> usersMap;
    /**
     * Latest snapshot of users without the signed-in user; it stays null until the first
     * onDataChange, which is why usersSearch checks it before filtering.
     */
    private ArrayList<UsersGetSet> usersArrayList;
    /**
     * Full user list, the signed-in user included, filled only by SyncUser for the bulk upload.
     */
    private ArrayList<UsersGetSet> syncUsersArrayList;

    private DatabaseReference UserDB;
    /**
     * Handle returned by addValueEventListener; removeEventListener needs this exact object to
     * stop the live updates.
     */
    private ValueEventListener usersListener;

    /**
     * Read once when the view is created and sent as the location field of every server post made
     * from this screen.
     */
    private String location;

    private AppCompatTextView empty;

    private GlobalClass globalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    private GPSTracker gpsTracker;
    private PdfGlobalClass pdfGlobalClass;

    public AdminUserListTab() {
    }

    /**
     * Stores the host activity at construction; onCreateView overwrites it, so the stored value
     * only matters until the view exists.
     */
    public AdminUserListTab(Activity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_admin_user_list_tab, container, false);
        // Refreshed here so row clicks start Chatpage from the activity that currently hosts the
        // fragment.
        activity = getActivity();

        globalClass = new GlobalClass(getActivity());
        sharedPreferenceClass = new SharedPreferenceClass(getActivity());
        gpsTracker = new GPSTracker(getContext());
        pdfGlobalClass = new PdfGlobalClass(getContext());

        // Location is read a single time, so posts sent later carry the position from when the tab
        // was opened.
        location = gpsTracker.getLatLong();

        // Every read, listener and flag write on this screen is scoped to the signed-in user's
        // company id; keepSynced keeps the local cache of this node current even while no listener
        // is attached.
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        UserDB.keepSynced(true);

        empty = (AppCompatTextView) view.findViewById(R.id.empty);

        userlistswipe = (SwipeRefreshLayout) view.findViewById(R.id.userlistswipe);
        userListRecyclerView = (RecyclerView) view.findViewById(R.id.userListRecyclerView);

        userListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        userListRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        // Adds the footer layout as a decoration after the divider decoration, so the last row is
        // not hidden under the floating button.
        userListRecyclerView.addItemDecoration(new RecyclerFooterDecoration(getActivity(), userListRecyclerView, R.layout.recyclerview_footer));

        userListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the add button while the list moves vertically; the field is only read
                // when a scroll event fires, which happens after it is assigned below.
                if (dy > 0 || dy < 0 && addUserFabButton.isShown())
                    addUserFabButton.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Brings the add button back once scrolling stops, undoing the hide done in
                // onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addUserFabButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        addUserFabButton = (FloatingActionButton) view.findViewById(R.id.addUserFabButton);

        userlistswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old listener is detached before getUsers attaches a new one; without this,
                // each refresh would stack another listener and every change would rebuild the
                // list once per listener.
                UserDB.removeEventListener(usersListener);
                getUsers();
                // The spinner stays on until the next onDataChange switches it off.
                userlistswipe.setRefreshing(true);
            }
        });

        addUserFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AdminAddUser.class));
            }
        });

        getUsers();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops snapshot callbacks from touching the recycler view and text view
        // after they are torn down.
        UserDB.removeEventListener(usersListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that the host activity or other fragments added, so only this tab's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.userlist_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.search:
                // The SearchView comes from the menu item's action view, and the query listener is
                // attached on the first tap of the search item.
                SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, sv);
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Submit and every keystroke both filter with the trimmed, lowercased
                        // query; returning false leaves the SearchView's default handling in
                        // place.
                        usersSearch(s.trim().toLowerCase());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Typing "  AN " filters with "an", so the list updates as each character
                        // is entered.
                        usersSearch(s.trim().toLowerCase());
                        return false;
                    }
                });
                return true;
            case R.id.syncUsers:
                SyncUser();
                return true;
            case R.id.report:
                // The report is built only when globalClass reports a network connection;
                // otherwise a toast is shown instead.
                if (globalClass.isNetworkConnection()) {
                    try {
                        // Builds the PDF from the current usersArrayList, then opens the file by
                        // its expected path: for company id c1 and username admin that is
                        // <external storage>/c1/admin_User List.pdf.
                        pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfUserList(usersArrayList), "User List", 4);
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + sharedPreferenceClass.get("username") + "_" + "User List" + ".pdf");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(Intent.createChooser(intent, "Open File"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Attaches a live listener, so onDataChange runs once with the current data and again after
     * every change under the company node, including the deleteflag writes made by the row
     * buttons.
     */
    public void getUsers() {

        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list is built for each snapshot, so the adapter from the previous snapshot
                // keeps its own list until usersSort installs a new adapter.
                usersArrayList = new ArrayList<>();
                UsersGetSet userListGetSet;
                for (DataSnapshot chatListDataSnapshot : dataSnapshot.getChildren()) {
                    userListGetSet = chatListDataSnapshot.getValue(UsersGetSet.class);
                    // The signed-in user is left out by a case-insensitive name match, so "Admin"
                    // and "admin" count as the same person.
                    if (!sharedPreferenceClass.get("username").equalsIgnoreCase(userListGetSet.getUsername()))
                        usersArrayList.add(userListGetSet);
                }
                usersSort(usersArrayList);
                // Turns off the spinner after every delivery, whether it comes from the initial
                // load, a pull-to-refresh or a remote change.
                userlistswipe.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Keeps users whose lowercased name contains the query: "an" keeps "Anita" and "Jordan" but
     * not "Bob". An empty query keeps everyone. Before the first snapshot arrives, nothing
     * happens.
     */
    private void usersSearch(String searchText) {
        ArrayList<UsersGetSet> searchArrayList = new ArrayList<>();
        if (usersArrayList != null) {
            for (int i = 0; i < usersArrayList.size(); i++) {
                if (usersArrayList.get(i).getUsername().toLowerCase().contains(searchText))
                    searchArrayList.add(usersArrayList.get(i));
            }
            usersSort(searchArrayList);
        }
    }

    /**
     * Sorts the given list in place by username, ignoring case, so "bob", "Alice", "carl" becomes
     * Alice, bob, carl, and then shows it through a new adapter. An empty list hides the recycler
     * view and shows the empty text, and the previous adapter is left attached.
     */
    private void usersSort(ArrayList<UsersGetSet> usersFilterArrayList) {
        if (usersFilterArrayList.size() > 0) {
            Collections.sort(usersFilterArrayList, new Comparator<UsersGetSet>() {
                @Override
                public int compare(UsersGetSet usersGetSet, UsersGetSet u1) {
                    return usersGetSet.getUsername().compareToIgnoreCase(u1.getUsername());
                }
            });

            userListRecyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            userListRecyclerView.setAdapter(new UserListRecyclerView(usersFilterArrayList));
        } else {
            userListRecyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike getUsers, this keeps every user, the signed-in one included, so the server receives
     * the whole company list.
     */
    private void SyncUser() {
        // Read the users once so later database changes do not trigger another upload
        UserDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list per read, passed straight to syncUsersToServer, so the upload never
                // sees a half-filled list.
                syncUsersArrayList = new ArrayList<>();
                UsersGetSet userListGetSet;
                for (DataSnapshot chatListDataSnapshot : dataSnapshot.getChildren()) {
                    userListGetSet = chatListDataSnapshot.getValue(UsersGetSet.class);
                    syncUsersArrayList.add(userListGetSet);
                }
                syncUsersToServer(syncUsersArrayList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Posts one request per user, one after another on a background thread. result is overwritten
     * on each pass, so the toast shows only the reply to the last user posted.
     */
    private void syncUsersToServer(final ArrayList<UsersGetSet> usersArrayList) {
        if (globalClass.isNetworkConnection()) {
            new AsyncTask() {

                private ProgressDialog progressDialog;
                private String result;

                @Override
                protected void onPreExecute() {
                    // The dialog cannot be cancelled, which blocks the screen until onPostExecute
                    // dismisses it.
                    progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...", false, false);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    // Uses the list passed in, which shadows the field of the same name, so users
                    // filtered out of the screen are still sent.
                    for (int i = 0; i < usersArrayList.size(); i++) {
                        result = globalClass.postServer(postSyncDataToServer(usersArrayList.get(i)));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    progressDialog.dismiss();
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
     * Builds the AdminAddUser form for one user. status comes from deleteflag (false gives active,
     * true gives inactive), and date is the user's stored date converted by getServerDate.
     */
    private ArrayList<PostGetSet> postSyncDataToServer(UsersGetSet usersGetSet) {
        ArrayList<PostGetSet> postArrayList = new ArrayList<>();
        postArrayList.add(new PostGetSet("action", "AdminAddUser"));
        postArrayList.add(new PostGetSet("companyid", usersGetSet.getCompanyid()));
        postArrayList.add(new PostGetSet("username", usersGetSet.getUsername()));
        postArrayList.add(new PostGetSet("password", usersGetSet.getPassword()));
        postArrayList.add(new PostGetSet("usertype", usersGetSet.getUsertype()));
        if (!usersGetSet.isDeleteflag()) {
            postArrayList.add(new PostGetSet("status", "active"));
        } else {
            postArrayList.add(new PostGetSet("status", "inactive"));
        }
        postArrayList.add(new PostGetSet("mobile", usersGetSet.getMobile()));
        postArrayList.add(new PostGetSet("email", usersGetSet.getEmail()));
        postArrayList.add(new PostGetSet("date", globalClass.getServerDate(usersGetSet.getDate())));
        postArrayList.add(new PostGetSet("location", location));
        return postArrayList;
    }

    /**
     * Builds a DeleteUser form. Unlike the sync form it has no password, usertype or status, and
     * its date is the current time converted by getServerDate rather than the user's stored date.
     */
    private ArrayList<PostGetSet> postDataToServer(UsersGetSet usersGetSet) {
        ArrayList<PostGetSet> postArrayList = new ArrayList<>();
        postArrayList.add(new PostGetSet("action", "DeleteUser"));
        postArrayList.add(new PostGetSet("companyid", usersGetSet.getCompanyid()));
        postArrayList.add(new PostGetSet("username", usersGetSet.getUsername()));
        postArrayList.add(new PostGetSet("mobile", usersGetSet.getMobile()));
        postArrayList.add(new PostGetSet("email", usersGetSet.getEmail()));
        postArrayList.add(new PostGetSet("date", globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
        postArrayList.add(new PostGetSet("location", location));
        return postArrayList;
    }

    /**
     * Binds one row per user in the list it is given. All row actions read that list by the bound
     * position, so they act on the user shown in that row.
     */
    private class UserListRecyclerView extends RecyclerView.Adapter<UserListRecyclerView.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private AppCompatTextView emailTextView;
            private AppCompatTextView usernameTextView;

            private AppCompatImageView mail;
            private AppCompatImageView sms;
            private AppCompatImageView call;
            private AppCompatImageView delete;
            private AppCompatImageView profile;

            private LinearLayout userListLinearLayout;

            public MyViewHolder(View view) {
                super(view);
                userListLinearLayout = (LinearLayout) view.findViewById(R.id.userListLinearlayout);
                emailTextView = (AppCompatTextView) view.findViewById(R.id.emailTextView);
                usernameTextView = (AppCompatTextView) view.findViewById(R.id.usernameTextView);
                profile = (AppCompatImageView) view.findViewById(R.id.profile);
                call = (AppCompatImageView) view.findViewById(R.id.call);
                sms = (AppCompatImageView) view.findViewById(R.id.sms);
                mail = (AppCompatImageView) view.findViewById(R.id.mail);
                delete = (AppCompatImageView) view.findViewById(R.id.delete);
            }
        }

        /**
         * The list object passed in, either usersArrayList or a search result, and not a separate
         * copy.
         */
        private ArrayList<UsersGetSet> usersArrayList;

        public UserListRecyclerView(ArrayList<UsersGetSet> usersArrayList) {
            this.usersArrayList = usersArrayList;
        }

        @Override
        public int getItemCount() {
            return usersArrayList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_tab_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Copied into final locals so the dial, text and mail listeners below can capture
            // them.
            final String userName_value = usersArrayList.get(position).getUsername();
            final String userEmail_value = usersArrayList.get(position).getEmail();
            final String reciverphno = usersArrayList.get(position).getMobile();

            holder.usernameTextView.setText(userName_value);
            holder.emailTextView.setText(userEmail_value);

            // An empty profile value gets a generated text drawable built from the name and
            // position; any other value is handed to globalClass.getProfile to load into the image
            // view.
            if (usersArrayList.get(position).getProfile().equalsIgnoreCase("")) {
                holder.profile.setImageDrawable(globalClass.getTextDrawer(userName_value, position));
            } else {
                globalClass.getProfile(usersArrayList.get(position).getProfile(), usersArrayList.get(position).getUsername(), holder.profile, position);
            }

            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent call_intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    call_intent.setData(Uri.parse("tel:" + reciverphno));
                    startActivity(call_intent);
                }
            });

            holder.sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sms = new Intent(android.content.Intent.ACTION_VIEW);
                    // Opens the messaging app through the MIME type, with the recipient in
                    // "address" and an empty message body.
                    sms.setType("vnd.android-dir/mms-sms");
                    sms.putExtra("address", reciverphno);
                    sms.putExtra("sms_body", "");
                    startActivity(sms);
                }
            });

            holder.mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A mailto URI with the user's address lets any mail app take the intent.
                    Intent Email = new Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", userEmail_value, null));
                    startActivity(Email);
                }
            });

            // deleteflag true marks an inactive user, so the icon and dialog offer activation.
            // This block and the next test opposite conditions, so each bind resets both the icon
            // and the click listener of a recycled row.
            if (usersArrayList.get(position).isDeleteflag()) {
                holder.delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_delete_svg));
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Do you want to Activate the User ( " + usersArrayList.get(position).getUsername() + " )?");
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The network check runs only after the admin confirms, so a
                                // cancelled dialog never sends anything.
                                if (globalClass.isNetworkConnection()) {
                                    final ArrayList<PostGetSet> arrayList = new ArrayList<>();
                                    arrayList.add(new PostGetSet("action", "ActiveUser"));
                                    arrayList.add(new PostGetSet("companyid", usersArrayList.get(position).getCompanyid()));
                                    arrayList.add(new PostGetSet("username", usersArrayList.get(position).getUsername()));
                                    arrayList.add(new PostGetSet("mobile", usersArrayList.get(position).getMobile()));
                                    arrayList.add(new PostGetSet("status", "active"));
                                    arrayList.add(new PostGetSet("email", usersArrayList.get(position).getEmail()));
                                    arrayList.add(new PostGetSet("date", globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
                                    arrayList.add(new PostGetSet("location", location));

                                    // The request runs on a background thread, and the Firebase
                                    // and group changes are applied in onPostExecute on the main
                                    // thread once the reply is back.
                                    new AsyncTask() {

                                        private String result;
                                        private ProgressDialog progressDialog;

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait", false, false);
                                        }

                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            result = globalClass.postServer(arrayList);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            progressDialog.dismiss();
                                            // Local changes follow only when the reply is not the
                                            // connection-failure text: deleteflag is cleared in
                                            // Firebase, the user is removed from every group and
                                            // then added to CG_0. The flag write fires the live
                                            // listener, which rebuilds the list and flips the
                                            // icon.
                                            if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                                UserDB.child(usersArrayList.get(position).getUsername()).child("deleteflag").setValue(false);
                                                globalClass.removeUserFromAllGroups(usersArrayList.get(position).getUsername());
                                                globalClass.insertUserToGroup("CG_0", usersArrayList.get(position).getUsername());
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
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("Confirmation");
                        alertDialog.show();
                    }
                });
            }

            // deleteflag false marks an active user, so the icon and dialog offer deactivation.
            if (!usersArrayList.get(position).isDeleteflag()) {
                holder.delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_noun_complete_svg));
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Do you want to InActivate the User ( " + usersArrayList.get(position).getUsername() + " )?");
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
                                    final ArrayList<PostGetSet> arrayList = new ArrayList<>();
                                    // Same form as the activation branch, except for the action
                                    // name and the status value.
                                    arrayList.add(new PostGetSet("action", "InactivateUser"));
                                    arrayList.add(new PostGetSet("companyid", usersArrayList.get(position).getCompanyid()));
                                    arrayList.add(new PostGetSet("username", usersArrayList.get(position).getUsername()));
                                    arrayList.add(new PostGetSet("mobile", usersArrayList.get(position).getMobile()));
                                    arrayList.add(new PostGetSet("status", "inactivate"));
                                    arrayList.add(new PostGetSet("email", usersArrayList.get(position).getEmail()));
                                    arrayList.add(new PostGetSet("date", globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
                                    arrayList.add(new PostGetSet("location", location));

                                    new AsyncTask() {

                                        private String result;
                                        private ProgressDialog progressDialog;

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait", false, false);
                                        }

                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            result = globalClass.postServer(arrayList);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            progressDialog.dismiss();
                                            // On any reply other than the connection-failure text,
                                            // deleteflag is set to true and the user is removed
                                            // from all groups, with no group added back; the live
                                            // listener then refreshes the row.
                                            if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                                UserDB.child(usersArrayList.get(position).getUsername()).child("deleteflag").setValue(true);
                                                globalClass.removeUserFromAllGroups(usersArrayList.get(position).getUsername());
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
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("Confirmation");
                        alertDialog.show();
                    }
                });
            }

            holder.userListLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat with the tapped user and passes name, email, mobile and profile
                    // as extras; the signed-in user's own row only shows a toast.
                    if (!usersArrayList.get(position).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username"))) {
                        Intent intent = new Intent(activity, Chatpage.class);
                        intent.putExtra("chatusername", usersArrayList.get(position).getUsername());
                        intent.putExtra("chatuseremail", usersArrayList.get(position).getEmail());
                        intent.putExtra("chatusermobile", usersArrayList.get(position).getMobile());
                        intent.putExtra("profile", usersArrayList.get(position).getProfile());
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "This is you!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Posts a list of key/value pairs to the server with OkHttp and toasts the reply. Unlike the
     * other uploads it does not go through globalClass.postServer.
     */
    public class SendServer extends AsyncTask<Void, Void, Void> {

        /**
         * The endpoint is resolved through GlobalClass.serverUrl when the task is created.
         */
        private String url = GlobalClass.serverUrl("https://chatserver.example/dev/pois/do_chat.php");
        private ArrayList<PostGetSet> postArrayList;
        /**
         * Starts as the connection-failure text and keeps it whenever the request throws, so
         * onPostExecute always has a string to show.
         */
        private String responseValue = "Could not connect to the Server";
        private ProgressDialog progressDialog;

        public SendServer(ArrayList<PostGetSet> postArrayList) {
            this.postArrayList = postArrayList;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", false, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Each pair becomes one multipart form field, in list order.
                MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (int i = 0; i < postArrayList.size(); i++) {
                    requestBody.addFormDataPart(postArrayList.get(i).getKey(), postArrayList.get(i).getValue());
                }
                RequestBody postData = requestBody.build();
                Request.Builder builder = new Request.Builder().url(url).post(postData);
                Request request = builder.build();
                OkHttpClient client = new OkHttpClient();
                Response responses = client.newCall(request).execute();
                // Replaced only when the whole call succeeds; an exception anywhere above leaves
                // the default text in place.
                responseValue = responses.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground; the dialog is dismissed before the
            // reply is toasted.
            progressDialog.dismiss();
            if (!responseValue.equalsIgnoreCase("Could not connect to the Server")) {
                Toast.makeText(getActivity(), responseValue, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), responseValue, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
