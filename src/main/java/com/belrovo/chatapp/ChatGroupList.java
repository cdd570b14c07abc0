/*
 * Shows the groups of the stored company that are active and list the signed-in user as a member,
 * sorted by name. It also lets the user filter the list, open a PDF report and, for admins,
 * replace a group's picture. getGroup registers a Firebase listener whose every callback rebuilds
 * groupArrayList and passes it to groupSort, which puts a new adapter on the list; groupSearch
 * sends a filtered copy through the same groupSort. A picture change runs in order: a profile tap
 * stores groupid and opens the gallery, onActivityResult sends the pick to the cropper and then
 * uploads the crop, and the download URL is written to the group's profile field.
 */
package com.belrovo.chatapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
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
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

public class ChatGroupList extends AppCompatActivity {

    private SwipeRefreshLayout grouplistswipe;
    private RecyclerView groupListRecyclerView;

    /**
     * Helpers built in onCreate; sharedPreferenceClass supplies the companyid, username and
     * usertype values that scope every path and check below.
     */
    private SharedPreferenceClass sharedPreferenceClass = null;
    private PdfGlobalClass pdfGlobalClass = null;
    private GlobalClass globalClass = null;

    /**
     * Points at groups/<companyid>; keepSynced in onCreate keeps that subtree cached and current
     * on the device.
     */
    private DatabaseReference GroupDB = null;
    /**
     * Holds the registered listener so a refresh or onDestroy can remove exactly that one before
     * another is added.
     */
    private ValueEventListener groupListener = null;
    /**
     * Latest active groups that list the current user, replaced on each database callback; null
     * until the first callback, which groupSearch checks for.
     */
    private ArrayList<GroupGetSet> groupArrayList = null;

    /**
     * Folder <companyid>/group_profile_images in Firebase Storage where cropped group pictures are
     * put.
     */
    private StorageReference ProfileStorageRef = null;
    /**
     * Id of the group whose picture is being changed; empty until an admin taps a profile image.
     */
    private String groupid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_list);
        // A group picked before the activity was re-created keeps its id for the upload.
        if (savedInstanceState != null) groupid = savedInstanceState.getString("groupid", "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Group");

        globalClass = new GlobalClass(ChatGroupList.this);
        sharedPreferenceClass = new SharedPreferenceClass(ChatGroupList.this);
        pdfGlobalClass = new PdfGlobalClass(getApplicationContext());
        ProfileStorageRef = FirebaseStorage.getInstance().getReference().child(sharedPreferenceClass.get("companyid")).child("group_profile_images");
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        GroupDB.keepSynced(true);

        grouplistswipe = (SwipeRefreshLayout) findViewById(R.id.grouplistswipe);
        groupListRecyclerView = (RecyclerView) findViewById(R.id.groupListRecyclerView);

        groupListRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        groupListRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Pull-to-refresh swaps in a new listener: the old one is removed first so two listeners
        // do not both rebuild the list, and the spinner turned on here is turned off in
        // onDataChange once data arrives.
        grouplistswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GroupDB.removeEventListener(groupListener);
                getGroup();
                grouplistswipe.setRefreshing(true);
            }
        });

        // First load; the list stays empty until the listener's first callback arrives.
        getGroup();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // The search box filters on every keystroke and on submit, with the text trimmed
                // and lowercased to match the lowercased names in groupSearch; returning false
                // lets the SearchView run its own default action.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, searchView);
                searchView.setIconified(true);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        groupSearch(query.trim().toLowerCase());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        groupSearch(newText.trim().toLowerCase());
                        return false;
                    }
                });
                return true;
            case R.id.report:
                try {
                    // Builds the report from groupArrayList, the full member list rather than any
                    // search result, then asks a viewer app to open <external
                    // storage>/<companyid>/<username>_Groups.pdf.
                    pdfGlobalClass.new GeneratePDFReports(
                            pdfGlobalClass.pdfGroupList(groupArrayList),
                            "Groups",
                            4);
                    File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + sharedPreferenceClass.get("username") + "_Groups.pdf");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // If no installed app can view the file, the exception is caught, nothing
                    // opens, and the item still counts as handled.
                    startActivity(Intent.createChooser(intent, "Open File"));
                } catch (ActivityNotFoundException e) {
                }
                return true;
            case android.R.id.home:
                finish();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("groupid", groupid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the group listener so no further rebuilds run for this activity.
        GroupDB.removeEventListener(groupListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the gallery pick started from a profile tap; the chosen image goes to the
        // cropper locked to a square, whose result comes back here under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE. A cancelled pick does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            CropImage.activity(imageUri)
                    .setAspectRatio(1, 1)
                    .start(ChatGroupList.this);

        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The dialog is shown before the result code is checked and the user cannot cancel it,
            // so every branch below, including the crop error and cancel cases, dismisses it
            // itself.
            final ProgressDialog progressDialog = ProgressDialog.show(ChatGroupList.this, "Please wait", "Picture Uploading...", false, false);
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The image is stored as <groupid>.jpg under this company's group_profile_images.
                // groupid is the value set by the last profile click, which runs before the pick
                // and crop round trip, and is kept across a re-creation of this activity.
                final StorageReference filePath = ProfileStorageRef.child(groupid + ".jpg");
                // Chain of three steps: upload the file, fetch its download URL, then store that
                // URL at groups/<companyid>/<groupid>/profile. A failure at any step dismisses the
                // dialog and shows the same error toast.
                filePath.putFile(resultUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (task.isSuccessful()) {
                            String downloadUri = filePath.getDownloadUrl().toString();
                            String downloadUrl = task.getResult().getUploadSessionUri().toString();
                            filePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // This write changes data under the listened path, so the live
                                    // listener fires and the list is rebuilt with the new picture
                                    // URL.
                                    GroupDB.child(groupid).child("profile").setValue(uri.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                progressDialog.dismiss();
                                                Toast.makeText(ChatGroupList.this, "Uploaded...", Toast.LENGTH_LONG).show();
                                            } else {
                                                progressDialog.dismiss();
                                                Toast.makeText(ChatGroupList.this, "Upload Error...", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(ChatGroupList.this, "Upload Error...", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(ChatGroupList.this, "Upload Error...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                progressDialog.dismiss();
                Exception error = result.getError();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    private void getGroup() {
        // The listener stays registered until a refresh replaces it or onDestroy removes it.
        // Firebase calls onDataChange at once with the current data and again after every change
        // under this company's groups.
        groupListener = GroupDB.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Starts a new list on each callback; adapters built from the previous list keep
                // their own.
                groupArrayList = new ArrayList<GroupGetSet>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    GroupGetSet groupGetSet = ds.getValue(GroupGetSet.class);
                    // Only groups whose status equals active, in any letter case, are considered;
                    // each child's value must map onto GroupGetSet.
                    if (groupGetSet.getStatus().equalsIgnoreCase("active")) {
                        // A group without a users value has no members.
                        String users1 = ds.child("users").exists() ? ds.child("users").getValue().toString() : "";
                        boolean isValid = false;
                        // Membership is a case-insensitive match of the stored username against
                        // each name in the users string, e.g. users "ann||d1;Bob||d2" admits the
                        // user bob.
                        ArrayList<UsernameDateGetSet> usernameDateGetSetArrayList = getSplitUserDate(users1);
                        for (int j = 0; j < usernameDateGetSetArrayList.size(); j++) {
                            if (usernameDateGetSetArrayList.get(j).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username"))) {
                                isValid = true;
                            }
                        }
                        if (isValid) {
                            groupArrayList.add(groupGetSet);
                        }
                    }
                }
                // The subtitle counts only the groups kept. groupSort then shows this full list,
                // so any search text in effect is dropped whenever the data changes.
                getSupportActionBar().setSubtitle(groupArrayList.size() + " Groups");
                groupSort(groupArrayList);
                // Ends the spinner turned on by onRefresh; callbacks not caused by a refresh pass
                // through here too, with no visible effect.
                grouplistswipe.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Parses a users value made of entries split on ';', each a username and a date joined by '|'
     * characters. StringTokenizer treats each character of "||" as a delimiter and skips runs of
     * them, so "ann||d1" yields ann and d1. Empty entries, such as the lone entry of an empty
     * string or the gap in "a||x;;b||y", have no tokens and are skipped. Each non-empty entry is
     * expected to hold both parts, since the date is read with a second nextToken.
     */
    private ArrayList<UsernameDateGetSet> getSplitUserDate(String users) {
        String[] userArray = users.split(";");
        ArrayList<UsernameDateGetSet> usernameDateGetSetArrayList = new ArrayList<>();
        for (int i = 0; i < userArray.length; i++) {
            StringTokenizer stringTokenizer = new StringTokenizer(userArray[i], "||");
            if (stringTokenizer.hasMoreTokens()) {
                UsernameDateGetSet usernameDateGetSet = new UsernameDateGetSet(stringTokenizer.nextToken(), stringTokenizer.nextToken());
                usernameDateGetSetArrayList.add(usernameDateGetSet);
            }
        }
        return usernameDateGetSetArrayList;
    }

    /**
     * Keeps the loaded groups whose lowercased name contains the query and shows them sorted; an
     * empty query matches every group. Before the first data arrives, nothing is shown or changed.
     */
    private void groupSearch(String query) {
        ArrayList<GroupGetSet> groupSearchArrayList = new ArrayList<GroupGetSet>();
        if (groupArrayList != null) {
            for (int i = 0; i < groupArrayList.size(); i++) {
                if (groupArrayList.get(i).getGroupname().toLowerCase().contains(query)) {
                    groupSearchArrayList.add(groupArrayList.get(i));
                }
            }
            groupSort(groupSearchArrayList);
        }
    }

    /**
     * Sorts the given list in place by name, ignoring case, then replaces the adapter with one
     * over that same list; called with groupArrayList, it reorders the field itself.
     */
    private void groupSort(ArrayList<GroupGetSet> groupGetSetArrayList) {
        Collections.sort(groupGetSetArrayList, new Comparator<GroupGetSet>() {
            @Override
            public int compare(final GroupGetSet object1, final GroupGetSet object2) {
                return object1.getGroupname().compareToIgnoreCase(object2.getGroupname());
            }
        });
        groupListRecyclerView.setAdapter(new GroupListRecyclerView(groupGetSetArrayList));

    }

    /**
     * Adapter over the list it is given, without copying it; its groupArrayList field shadows the
     * activity's, so inside this class that name means the list being shown, which may be a search
     * result.
     */
    private class GroupListRecyclerView extends RecyclerView.Adapter<GroupListRecyclerView.MyViewHolder> {

        private ArrayList<GroupGetSet> groupArrayList;

        public GroupListRecyclerView(ArrayList<GroupGetSet> groupGetSetArrayList) {
            this.groupArrayList = groupGetSetArrayList;
        }

        @Override
        public int getItemCount() {
            return groupArrayList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_group_list_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            String groupname = groupArrayList.get(position).getGroupname();
            final String groupEmail_value = groupArrayList.get(position).getEmail();
            holder.groupNameTextView.setText(groupname);
            holder.emailTextView.setText(groupEmail_value);

            // Only admins get a profile tap handler. It records the row's group id in the
            // activity's groupid before opening the gallery, because onActivityResult reads that
            // field later to name the upload.
            if (sharedPreferenceClass.get("usertype").equalsIgnoreCase("Admin")) {
                holder.profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupid = groupArrayList.get(position).getGroupid().toString();
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(Intent.createChooser(galleryIntent, "Choose Images"), 1);

                    }
                });
            }
            // A group with an empty profile URL gets a drawable built from its name and position;
            // otherwise the URL, name, view and position go to globalClass.getProfile.
            if (groupArrayList.get(position).getProfile().equalsIgnoreCase("")) {
                holder.profile.setImageDrawable(globalClass.getTextDrawer(groupname, position));
            } else {
                globalClass.getProfile(
                        groupArrayList.get(position).getProfile(),
                        groupname,
                        holder.profile,
                        position

                );
            }

            // Opens the member list of this row's group, passing its id and name as extras.
            holder.existingUserImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatGroupList.this, ChatGroupExistingUsers.class);
                    intent.putExtra("groupid", groupArrayList.get(position).getGroupid());
                    intent.putExtra("groupname", groupArrayList.get(position).getGroupname());
                    startActivity(intent);
                }
            });

            holder.emailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A mailto URI opens a mail app addressed to the group's email.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", groupEmail_value, null));
                    startActivity(intent);
                }
            });
        }

        /**
         * Finds the five row views once per inflated layout, so binding does not search the
         * hierarchy again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            private AppCompatImageView profile;
            private AppCompatTextView groupNameTextView;
            private AppCompatTextView emailTextView;
            private AppCompatImageView existingUserImageView;
            private AppCompatImageView emailImageView;

            public MyViewHolder(View itemView) {
                super(itemView);

                profile = (AppCompatImageView) itemView.findViewById(R.id.profile);
                emailTextView = (AppCompatTextView) itemView.findViewById(R.id.emailTextView);
                groupNameTextView = (AppCompatTextView) itemView.findViewById(R.id.groupNameTextView);
                existingUserImageView = (AppCompatImageView) itemView.findViewById(R.id.existingUserImageView);
                emailImageView = (AppCompatImageView) itemView.findViewById(R.id.emailImageView);

            }
        }
    }

    /**
     * One username and date pair parsed from a group's users string; membership checks read the
     * username.
     */
    private class UsernameDateGetSet {
        private String username = "";
        private String date = "";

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
