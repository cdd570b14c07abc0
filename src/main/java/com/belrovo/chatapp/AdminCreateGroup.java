/*
 * Lets an admin create a new group for the company whose id is stored in shared preferences.
 * onCreate attaches a live listener on groups/<companyid> that keeps groupArrayList current, and
 * onDestroy removes it. When the add menu item is tapped with a network connection, createGroup
 * checks the name against the loaded groups and picks the next id of the form NG_<n> from the
 * highest number in use. It posts the group to the server in an AsyncTask and, unless the server
 * could not be reached, writes it under that id in Firebase with the admin as first member, then
 * closes. A nested adapter lists users and toggles each one's deleteflag on tap to mark it as
 * selected.
 */
package com.belrovo.chatapp;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.util.ArrayList;
import java.util.Calendar;

public class AdminCreateGroup extends AppCompatActivity {
    private AppCompatEditText groupNameEditText, groupEmailEditText;
    private GPSTracker gpsTracker;
    private GlobalClass globalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    //Firebase
    private DatabaseReference UserDB, GroupDB;
    /**
     * Latest copy of the company's groups, replaced on every change; null until the first snapshot
     * arrives, which createGroup checks before doing anything.
     */
    private ArrayList<GroupGetSet> groupArrayList;
    /**
     * Handle kept so onDestroy can detach the same listener that getGroup attached.
     */
    private ValueEventListener groupListener;
    private ArrayList<UsersGetSet> usersArrayList;
    private String location;
    private ArrayList<String> selectArrayList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_create_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Group");
        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        gpsTracker = new GPSTracker(getApplicationContext());
        location = gpsTracker.getLatLong();
        globalClass = new GlobalClass(getApplicationContext());
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));

        groupNameEditText = (AppCompatEditText)findViewById(R.id.groupNameEditText);
        groupEmailEditText= (AppCompatEditText)findViewById(R.id.groupEmailEditText);
        getGroup();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops callbacks from reaching this activity after it is gone; it relies on
        // getGroup having run in onCreate, so that groupListener is set.
        GroupDB.removeEventListener(groupListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adduser_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.addUserButton:
                // With no connection the tap only shows the internet error and the form is not
                // checked.
                if (globalClass.isNetworkConnection())
                    createGroup();
                else
                    Toast.makeText(AdminCreateGroup.this,R.string.internet_error, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a round icon holding the first character of the name in upper case, coloured from the
     * Material palette keyed on the list position, so a given position keeps the same colour. For
     * 'alice' at position 2 the icon shows 'A'. An empty name makes charAt(0) throw.
     */
    private Drawable getTextDrawer(String username, int pos) {
        int color = ColorGenerator.MATERIAL.getColor(pos);
        String substring = username.toUpperCase().charAt(0) + "";
        return TextDrawable.builder().buildRound(substring, color);
    }

    private void createGroup() {
        final String groupName = groupNameEditText.getText().toString().trim();
        String groupEmail = groupEmailEditText.getText().toString().trim();
        // Until the groups arrive, no free id is known: a tap then does nothing.
        if(groupArrayList == null){
            return;
        }
        // Only the name must be filled in; the email field may be blank and is stored as typed.
        if(groupName.equalsIgnoreCase("")){
            groupNameEditText.setError("Require");
            groupNameEditText.requestFocus();
        }else{
            boolean groupNameExist = false;
            // The name match ignores case and scans every group, so 'Sales' is refused when
            // 'sales' exists.
            for (int a=0; a < groupArrayList.size(); a++){
                if(groupArrayList.get(a).getGroupname().equalsIgnoreCase(groupName)){
                    groupNameExist = true;
                }
            }
            if(groupNameExist){
                groupNameEditText.setError("Already Exist");
                groupNameEditText.requestFocus();
            }else{
                // The next id is one more than the largest number after the last underscore among
                // all group ids, whatever their prefix; ids without an underscore are skipped.
                // Example: ids CG_0, NG_3, NG_7 give highestNo 7, so the new group is NG_8, and
                // CG_9 alone would give NG_10. With no groups the result is NG_1. A suffix that is
                // not a decimal integer makes Integer.valueOf throw NumberFormatException.
                int highestNo=0;
                for(int a=0; a < groupArrayList.size(); a++){
                    String groupid = groupArrayList.get(a).getGroupid();
                    if(groupid.contains("_")){
                        if(!groupid.equalsIgnoreCase("")){
                            String newId = groupid.substring(groupid.lastIndexOf("_")+1);
                            int idNO = Integer.valueOf(newId);
                            if(highestNo < idNO){
                                highestNo = idNO;
                            }
                        }
                    }
                }

                int groupNO = highestNo + 1;
                // Created before the task starts and captured by it; the same object is posted to
                // the server and, on success, written to Firebase.
                final GroupGetSet groupGetSet = new GroupGetSet("NG_"+groupNO, groupName, String.valueOf(Calendar.getInstance().getTime()), "active", "", sharedPreferenceClass.get("username"), groupEmail);
                // Final copy of the number, read by the task when it names the Firebase node.
                final int finalGroupNO = groupNO;
                new AsyncTask(){
                    private ProgressDialog progressDialog;
                    private String result;

                    @Override
                    protected void onPreExecute() {
                        progressDialog = ProgressDialog.show(AdminCreateGroup.this,"","Please wait",false, false);
                    }

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        // Runs on a background thread; the reply text is stored for onPostExecute
                        // on the main thread.
                        result = globalClass.postServer(postDataToServer(groupGetSet));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        progressDialog.dismiss();
                        // Any reply other than the connection-failure message (compared ignoring
                        // case) counts as success and is shown as it came.
                        if(!result.equalsIgnoreCase("Could not connect to the Server")){
                            // Members are set only after the post, so the server got the users
                            // value the object had before this line, while Firebase stores the
                            // creator's username joined by '||' with the current time.
                            groupGetSet.setUsers(sharedPreferenceClass.get("username")+"||"+ Calendar.getInstance().getTime());
                            // Written under the derived id, which becomes the node key inside
                            // groups/<companyid>.
                            GroupDB.child("NG_"+ finalGroupNO).setValue(groupGetSet);
                            Toast.makeText(AdminCreateGroup.this,result,Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(AdminCreateGroup.this,result,Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
                // Clears the inputs right after the task is started, before the server answers.
                groupNameEditText.setText(null);groupEmailEditText.setText(null);
            }
        }
    }

    /**
     * Form fields for the 'AddGroup' action; companyid is read again from preferences rather than
     * from the object, the date is the group's stored date converted by getServerDate, and
     * location is the value read in onCreate.
     */
    private ArrayList<PostGetSet> postDataToServer(GroupGetSet groupGetSet) {
        ArrayList<PostGetSet> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new PostGetSet("action","AddGroup"));
        nameValuePairs.add(new PostGetSet("companyid",sharedPreferenceClass.get("companyid")));
        nameValuePairs.add(new PostGetSet("groupname",groupGetSet.getGroupname()));
        nameValuePairs.add(new PostGetSet("date",globalClass.getServerDate(groupGetSet.getDate())));
        nameValuePairs.add(new PostGetSet("profile",groupGetSet.getProfile()));
        nameValuePairs.add(new PostGetSet("user",groupGetSet.getUsers()));
        nameValuePairs.add(new PostGetSet("email",groupGetSet.getEmail()));
        nameValuePairs.add(new PostGetSet("location",location));
        return nameValuePairs;
    }

    private void getGroup() {
        // Unlike a single read, this listener fires on every change under groups/<companyid> and
        // rebuilds the list from scratch each time, so deletions show up; a cancelled read leaves
        // the previous list unchanged.
        groupListener = GroupDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                groupArrayList = new ArrayList<>();
                for (DataSnapshot chatSnapshot: dataSnapshot.getChildren()) {
                    GroupGetSet groupGetSet = chatSnapshot.getValue(GroupGetSet.class);
                    groupArrayList.add(groupGetSet);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Adapter showing each user's name, email and initial icon; it uses each user's deleteflag as
     * a selected marker that a tap toggles.
     */
    private class SelectedItemRecyclerView extends RecyclerView.Adapter<SelectedItemRecyclerView.MyViewHolder>{
        private ArrayList<UsersGetSet> usersArrayList;
        public SelectedItemRecyclerView(ArrayList<UsersGetSet> usersArrayList) {
            this.usersArrayList = usersArrayList;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_user_other_list, parent, false);
            return new MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String username = usersArrayList.get(position).getUsername();
            holder.uname.setText(username);
            holder.lastmessage.setText(usersArrayList.get(position).getEmail());
            holder.dpicon.setImageDrawable(getTextDrawer(username, position));
            holder.userLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the user object held in the list and paints the row cyan
                    // when the flag is set, white when it is cleared.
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
         * Holds the row's name view, the lastmessage view (which shows the email), the icon and
         * the clickable container, looked up once for each inflated row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView uname, lastmessage;
            private ImageView dpicon;
            private LinearLayout userLinearlayout;
            public MyViewHolder(View view) {
                super(view);
                uname=(TextView)view.findViewById(R.id.uname);
                lastmessage=(TextView)view.findViewById(R.id.lastmessage);
                dpicon = (ImageView)view.findViewById(R.id.dpicon);
                userLinearlayout = (LinearLayout)view.findViewById(R.id.userLinearlayout);
            }
        }
    }
}
