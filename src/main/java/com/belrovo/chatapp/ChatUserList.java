/*
 * Shows the users of the signed-in company as a sorted list, leaving out the current user and
 * users flagged as deleted. Each row can be tapped to dial, text, mail or open a chat. getUsers
 * attaches a Firebase value listener on users/<companyid>, and each snapshot rebuilds
 * usersArrayList and passes it to usersListSort, which sorts it and installs a new adapter or
 * shows the empty view. Search builds a filtered copy of that field and sends it through the same
 * sort, so the field itself is not narrowed. Swipe-to-refresh swaps the listener for a new one,
 * and onDestroy removes it. SendServer posts key/value pairs as a multipart form and shows the
 * reply as a toast.
 */
package com.belrovo.chatapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChatUserList extends AppCompatActivity {

    private RecyclerView userListRecyclerView;
    private AppCompatTextView empty;
    private GlobalClass globalClass;
    private GPSTracker gpsTracker;
    /**
     * Read once in onCreate from the GPS tracker and not refreshed afterwards; it is used only as
     * the "location" field that postDataToServer builds.
     */
    private String location;
    /**
     * Full, unfiltered result of the latest snapshot. It is null until the first snapshot arrives,
     * which is why usersSearch checks it. Inside the adapter a field of the same name shadows it.
     */
    private ArrayList<UsersGetSet> usersArrayList;
    private DatabaseReference UserDB;
    /**
     * Kept so the exact listener instance can be removed later, because addValueEventListener
     * returns the listener it was given.
     */
    private ValueEventListener usersListener;
    private SwipeRefreshLayout userlistswipe;
    private SharedPreferenceClass sharedPreferenceClass;
    private PdfGlobalClass pdfGlobalClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select User");
        globalClass = new GlobalClass(ChatUserList.this);
        sharedPreferenceClass = new SharedPreferenceClass(ChatUserList.this);
        gpsTracker = new GPSTracker(getApplicationContext());
        pdfGlobalClass=new PdfGlobalClass(getApplicationContext());
        location = gpsTracker.getLatLong();

        // The node path is users/<companyid>, so the companyid preference must already be stored
        // before this screen opens.
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));

        empty = (AppCompatTextView) findViewById(R.id.empty);
        userlistswipe = (SwipeRefreshLayout) findViewById(R.id.userlistswipe);
        userListRecyclerView = (RecyclerView) findViewById(R.id.userListRecyclerView);
        userListRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        userListRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        userlistswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Removing the old listener first keeps only one attached. Without this, each pull
                // would add another, and every change would run onDataChange once per listener.
                UserDB.removeEventListener(usersListener);
                getUsers();
                // getUsers only attaches a listener, in place of the one removed above, and returns
                // at once. The spinner is turned off in onDataChange when data arrives.
                userlistswipe.setRefreshing(true);
            }
        });

        getUsers();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.userlist_menu, menu);
        // The sync item from the shared menu layout is hidden on this screen.
        final MenuItem setting = menu.findItem(R.id.syncUsers);
        setting.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case  R.id.report:
                try {
                    // The current full list, not a search result, is handed to PdfGlobalClass's
                    // report builder. The viewer is then pointed at a path built from the same
                    // preferences.
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfUserList(usersArrayList),"Users",4);
                    // For example, companyid "c1" and username "ann" give <external
                    // storage>/c1/ann_Users.pdf.
                    File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid")+"/"+sharedPreferenceClass.get("username") + "_Users.pdf");
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
                    // NO_HISTORY keeps the viewer activity out of the back stack once the user
                    // leaves it.
                    target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    Intent intent = Intent.createChooser(target, "Open File");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            case R.id.search:
                // The SearchView comes from the menu item's action view, and its query listener is
                // set again each time the search item is selected.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, searchView);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submit and change run the same filter, so the list follows each
                        // keystroke. Returning false leaves the SearchView's default handling in
                        // place.
                        usersSearch(query.trim().toLowerCase());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        usersSearch(newText.trim().toLowerCase());
                        return false;
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops snapshots from reaching views of an activity that is being torn down.
        UserDB.removeEventListener(usersListener);
    }

    public void getUsers() {
        // The listener stays attached after the first snapshot until a refresh replaces it or
        // onDestroy removes it. Any later change under this company's users node runs onDataChange
        // again, which rebuilds the list, the subtitle and the adapter.
        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A new list is made for each snapshot, so an adapter built from an earlier list
                // keeps its own list until it is replaced.
                usersArrayList = new ArrayList<>();

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    UsersGetSet usersGetSet = data.getValue(UsersGetSet.class);
                    // The current user is matched by name without regard to case. For example, the
                    // preference "Ann" drops an entry named "ann". Entries whose delete flag is
                    // set are also dropped.
                    if (!sharedPreferenceClass.get("username").equalsIgnoreCase(usersGetSet.getUsername()) && !usersGetSet.isDeleteflag()) {
                        usersArrayList.add(usersGetSet);
                    }
                }
                // The count is taken from the unfiltered list, before any search text is applied.
                getSupportActionBar().setSubtitle(usersArrayList.size() + " Users");
                // Any search text in the box is not reapplied here, so a new snapshot shows the
                // full list again.
                usersListSort(usersArrayList);
                userlistswipe.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Expects a term that is already trimmed and lowercased, and matches it as a substring of the
     * lowercased username only, not the email. For example, "an" keeps "Ann" and "Dan" but not
     * "Bob". An empty term matches every name, so clearing the box restores the whole list. The
     * filter does nothing before the first snapshot.
     */
    private void usersSearch(String search) {
        ArrayList<UsersGetSet> filterList = new ArrayList<>();

        if (usersArrayList != null) {
            for (int i = 0; i < usersArrayList.size(); i++) {
                if (usersArrayList.get(i).getUsername().toLowerCase().contains(search)) {
                    filterList.add(usersArrayList.get(i));
                }
            }
            usersListSort(filterList);
        }
    }

    /**
     * Sorts the given list in place, so when it is called from onDataChange it reorders the
     * usersArrayList field itself. An empty list hides the RecyclerView and shows the empty label,
     * and the old adapter is left as it was.
     */
    private void usersListSort(ArrayList<UsersGetSet> arrayList) {

        if (arrayList.size() > 0) {
            Collections.sort(arrayList, new Comparator<UsersGetSet>() {
                public int compare(UsersGetSet obj1, UsersGetSet obj2) {
                    // Case is ignored, so "bob" sorts before "Carl".
                    return obj1.getUsername().compareToIgnoreCase(obj2.getUsername()); //To show Order by ascending order
                }
            });
            userListRecyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            // The adapter keeps a reference to the passed list, not a copy.
            userListRecyclerView.setAdapter(new UserListRecyclerView(arrayList));

        } else {
            userListRecyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Builds a round badge with the username's first letter in upper case. The colour is picked by
     * the MATERIAL generator from the given int, here the row position, so rows at the same
     * position get the same colour. charAt(0) needs a non-empty name, and the bind code calls this
     * only in its non-empty branch.
     */
    private Drawable getTextDrawer(String username, int i) {
        ColorGenerator generator = ColorGenerator.MATERIAL;
        int color = generator.getColor(i);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(String.valueOf(username.toUpperCase().charAt(0)), color);
        return drawable;
    }

    /**
     * Positions index into the list passed to the constructor, which is the same list object the
     * activity sorted.
     */
    private class UserListRecyclerView extends RecyclerView.Adapter<UserListRecyclerView.MyViewHolder> {

        private ArrayList<UsersGetSet> usersArrayList;

        public UserListRecyclerView(ArrayList<UsersGetSet> arrayList) {
            usersArrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return usersArrayList.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Phone and email are copied into final locals so the click listeners below keep the
            // values of the row they were bound for. Rebinding a recycled holder replaces those
            // listeners.
            String username = usersArrayList.get(position).getUsername();
            final String userEmail_value = usersArrayList.get(position).getEmail();
            final String reciverphno = usersArrayList.get(position).getMobile();

            holder.usernameTextView.setText(username);
            holder.emailTextView.setText(userEmail_value);

            // With no name there is no letter to draw: GlobalClass shows the default picture.
            if (username.equalsIgnoreCase(""))
                holder.profile.setImageDrawable(globalClass.getTextDrawer(username, position));
            else {
                // Loads the profile image as a bitmap with a center crop. setResource wraps it in
                // a circular drawable, and if the load fails the letter badge from getTextDrawer
                // is shown instead.
                Glide.with(ChatUserList.this)
                        .load(usersArrayList.get(position).getProfile())
                        .asBitmap()
                        .centerCrop()
                        .error(getTextDrawer(username, position))
                        .into(new BitmapImageViewTarget(holder.profile) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.profile.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + reciverphno));
                    startActivity(intent);
                }
            });

            holder.sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a messaging app addressed to the row's phone number with an empty
                    // body.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address", reciverphno);
                    sendIntent.putExtra("sms_body", "");
                    startActivity(sendIntent);
                }
            });

            holder.mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a mailto URI addressed to the row's email.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", userEmail_value, null)));

                }
            });

            // The row's fields travel to Chatpage as extras. This activity then finishes, so going
            // back from the chat does not return to this list.
            holder.userListLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatUserList.this, Chatpage.class);
                    // position is the value captured at bind time and is looked up in the
                    // adapter's list when the click happens.
                    intent.putExtra("chatusername", usersArrayList.get(position).getUsername());
                    intent.putExtra("chatuseremail", usersArrayList.get(position).getEmail());
                    intent.putExtra("chatusermobile", usersArrayList.get(position).getMobile());
                    intent.putExtra("chatusertype", usersArrayList.get(position).getUsertype());
                    intent.putExtra("profile", usersArrayList.get(position).getProfile());
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_user_list_item, parent, false);
            return new MyViewHolder(v);
        }

        /**
         * Looks up each row view once, when the holder is created, so binding does not repeat
         * findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout userListLinearLayout;
            private AppCompatTextView emailTextView, usernameTextView;
            private AppCompatImageView profile, call, sms, mail;

            public MyViewHolder(View itemView) {
                super(itemView);
                userListLinearLayout = (LinearLayout) itemView.findViewById(R.id.userListLinearLayout);
                emailTextView = (AppCompatTextView) itemView.findViewById(R.id.emailTextView);
                usernameTextView = (AppCompatTextView) itemView.findViewById(R.id.usernameTextView);
                profile = (AppCompatImageView) itemView.findViewById(R.id.profile);
                call = (AppCompatImageView) itemView.findViewById(R.id.call);
                sms = (AppCompatImageView) itemView.findViewById(R.id.sms);
                mail = (AppCompatImageView) itemView.findViewById(R.id.mail);
            }
        }
    }

    /**
     * Runs a blocking OkHttp POST on the background thread, with a modal dialog shown from
     * onPreExecute until onPostExecute. responseValue starts as a fallback message and keeps it if
     * the request throws, and whatever it holds at the end is shown as a toast.
     */
    public class SendServer extends AsyncTask<Void, Void, Void> {
        private String url = GlobalClass.serverUrl("https://app-server.example/dev/pois/do_chat.php");
        private String responseValue = "Could not connect to the Server";
        private ArrayList<PostGetSet> postArrayList;
        private ProgressDialog progressDialog;

        public SendServer(ArrayList<PostGetSet> postArrayList) {
            this.postArrayList = postArrayList;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created as not cancelable, so it stays until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(ChatUserList.this, "", "Loading...", false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // Each pair becomes a form part in list order, and duplicate keys are sent as
                // separate parts.
                for (int i = 0; i < postArrayList.size(); i++)
                    builder.addFormDataPart(postArrayList.get(i).getKey(), postArrayList.get(i).getValue());

                MultipartBody multipartBody = builder.build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(multipartBody)
                        .build();
                OkHttpClient client = new OkHttpClient();
                // execute() blocks until the reply arrives, which is allowed on this worker
                // thread. Any exception here, including a failed body read, leaves responseValue
                // at its fallback.
                Response response = client.newCall(request).execute();
                responseValue = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (!responseValue.equalsIgnoreCase("Could not connect to the Server"))
                Toast.makeText(ChatUserList.this, responseValue, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ChatUserList.this, responseValue, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Builds the form fields for the DeleteUser action, in the shape SendServer's constructor
     * takes. companyid, username, mobile and email come from the given user. The date is the
     * current time and the location is the one read in onCreate.
     */
    private ArrayList<PostGetSet> postDataToServer(UsersGetSet userObj) {
        ArrayList<PostGetSet> postArrayList = new ArrayList<>();
        postArrayList.add(new PostGetSet("action", "DeleteUser"));
        postArrayList.add(new PostGetSet("companyid", userObj.getCompanyid()));
        postArrayList.add(new PostGetSet("username", userObj.getUsername()));
        postArrayList.add(new PostGetSet("mobile", userObj.getMobile()));
        postArrayList.add(new PostGetSet("email", userObj.getEmail()));
        // The current time is passed as Date.toString() text, and GlobalClass turns it into the
        // form the request carries.
        postArrayList.add(new PostGetSet("date", globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
        postArrayList.add(new PostGetSet("location", location));
        return postArrayList;
    }
}
