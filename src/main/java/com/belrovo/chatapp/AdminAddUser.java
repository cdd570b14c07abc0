/*
 * Lets an admin add a user to the company whose id is stored in shared preferences as companyid.
 * onCreate points UserDB at users/<companyid> and starts a one-time read that fills
 * usersArrayList. When the network is up, the add menu item calls createUser, which checks the
 * three fields against that list. It then posts the user to the server in an AsyncTask. Unless the
 * server could not be reached, it writes the user under their name in Firebase, adds them to group
 * CG_0 and closes the screen.
 */
package com.belrovo.chatapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.util.ArrayList;
import java.util.Calendar;

public class AdminAddUser extends AppCompatActivity{
    /**
     * Input fields for the new user's name, mobile number and email, bound in onCreate.
     */
    private AppCompatEditText name, mobile, email;
    private GPSTracker gpsTracker;
    /**
     * Latitude/longitude string from GPSTracker, read once in onCreate; postDataToServer sends
     * this value, so it is not refreshed if the device moves while the screen is open.
     */
    private String location;
    private SharedPreferenceClass sharedPreferenceClass;
    //Firebase
    private DatabaseReference UserDB, GroupDB;
    /**
     * Existing users of the company, used for the duplicate checks; it is null until the read
     * started by getUsers completes, and createUser will not add anyone while it is null.
     */
    private ArrayList<UsersGetSet> usersArrayList;
    private GlobalClass globalClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_activity_add_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add User");
        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        gpsTracker = new GPSTracker(getApplicationContext());
        location = gpsTracker.getLatLong();
        globalClass = new GlobalClass(getApplicationContext());
        // Both Firebase paths are scoped by the company id from shared preferences, so every user
        // written here lands under users/<companyid>/<name>.
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));

        name = (AppCompatEditText)findViewById(R.id.name);
        mobile = (AppCompatEditText)findViewById(R.id.mobile);
        email = (AppCompatEditText)findViewById(R.id.email);

        // Starts the asynchronous load; a tap on the add button before it finishes reaches the
        // 'Users Not Found' branch in createUser.
        getUsers();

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
                // The network check comes before any field checks, so with no connection the form
                // is not checked at all and only the internet error toast is shown.
                if(globalClass.isNetworkConnection())
                    createUser();
                else
                    Toast.makeText(AdminAddUser.this,R.string.internet_error, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void createUser() {
        String name_value = name.getText().toString().trim();
        String emailValue = email.getText().toString().trim();
        String mobileValue = mobile.getText().toString().trim();
        // Empty-field checks run in the order name, email, mobile and stop at the first empty one;
        // each later branch clears only the error of the field checked just before it, so an older
        // error mark can stay on screen.
        if(name_value.equalsIgnoreCase("")){
            showError(name, "Require!");
        }else if(emailValue.equalsIgnoreCase("")){
            name.setError(null);
            showError(email, "Require!");
        }else if(mobileValue.equalsIgnoreCase("")){
            email.setError(null);
            showError(mobile, "Require!");
        }else{
            if(usersArrayList != null){
                boolean nameAlreadyExist = false;
                boolean mobileAlreadyExist = false;
                boolean emailAlreadyExist = false;
                // Scans every known user without stopping early, setting each flag when any user
                // matches; comparisons ignore case, so 'Alice' collides with 'alice'.
                for (int a=0; a < usersArrayList.size(); a++){
                    if(name_value.equalsIgnoreCase(usersArrayList.get(a).getUsername())){
                        nameAlreadyExist = true;
                    }
                    if(emailValue.equalsIgnoreCase(usersArrayList.get(a).getEmail())){
                        emailAlreadyExist = true;
                    }
                    if(mobileValue.equalsIgnoreCase(usersArrayList.get(a).getMobile())){
                        mobileAlreadyExist = true;
                    }
                }

                // Only the first failing rule is reported, in this order: name taken, mobile
                // length, mobile taken, email format, email taken. For example mobile '98765' has
                // length 5 and fails the 10 to 15 range before its uniqueness is checked; the
                // length counts characters after trim, not only digits.
                if(nameAlreadyExist){
                    showError(name, "Already Exist!");
                }else if(mobileValue.length() < 10 || mobileValue.length() > 15){
                    showError(mobile, "Between 10 to 15 Digits!");
                }else if(mobileAlreadyExist){
                    showError(mobile, "Already Exist!");
                } else if(!globalClass.isValidEmail(emailValue)){
                    showError(email, "Not Valid!");
                }else if(emailAlreadyExist){
                    showError(email, "Already Exist!");
                }else{
                    // Built once and captured by the task below, so it keeps the typed values even
                    // though the fields are cleared right after the task starts.
                    final UsersGetSet usersGetSet = new UsersGetSet(sharedPreferenceClass.get("companyid"), name_value, mobileValue, emailValue, mobileValue, String.valueOf(Calendar.getInstance().getTime()), "User", "", "", false);
                    new AsyncTask(){
                        private ProgressDialog progressDialog;
                        private String result;

                        @Override
                        protected void onPreExecute() {
                            progressDialog = ProgressDialog.show(AdminAddUser.this,"","Please wait",false, false);
                        }

                        @Override
                        protected Object doInBackground(Object[] objects) {
                            // Runs off the main thread; the text returned by postServer is kept in
                            // the field for onPostExecute, which reads it on the main thread.
                            result = globalClass.postServer(postDataToServer(usersGetSet));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            progressDialog.dismiss();
                            // Success is judged only by the reply not being the connection-failure
                            // message (compared ignoring case); any other server text counts as
                            // success and is shown to the admin as it came.
                            if(!result.equalsIgnoreCase("Could not connect to the Server")){
                                // The Firebase key is the name exactly as typed after trimming,
                                // which is why names must be unique; the user is then added to
                                // group CG_0 and the screen closes.
                                UserDB.child(name_value).setValue(usersGetSet);
                                globalClass.insertUserToGroup("CG_0",name_value);
                                Toast.makeText(AdminAddUser.this,result,Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                Toast.makeText(AdminAddUser.this,result,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                    // Runs as soon as the task is started, while the post may still be in
                    // progress, so if the connection fails the admin sees empty fields and must
                    // type the values again.
                    name.getText().clear();mobile.getText().clear();email.getText().clear();
                }
            }else{
                Toast.makeText(AdminAddUser.this,"Users Not Found",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the form fields for the 'AdminAddUser' action from the user object, plus the current
     * time converted by getServerDate and the location read in onCreate; deleteflag is sent as the
     * text 'true' or 'false'.
     */
    private ArrayList<PostGetSet> postDataToServer(UsersGetSet usersGetSet) {
        ArrayList<PostGetSet> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new PostGetSet("action","AdminAddUser"));
        nameValuePairs.add(new PostGetSet("companyid",usersGetSet.getCompanyid()));
        nameValuePairs.add(new PostGetSet("username",usersGetSet.getUsername()));
        nameValuePairs.add(new PostGetSet("mobile", usersGetSet.getMobile()));
        nameValuePairs.add(new PostGetSet("email",usersGetSet.getEmail()));
        nameValuePairs.add(new PostGetSet("password",usersGetSet.getPassword()));
        nameValuePairs.add(new PostGetSet("usertype",usersGetSet.getUsertype()));
        nameValuePairs.add(new PostGetSet("profile",usersGetSet.getProfile()));
        nameValuePairs.add(new PostGetSet("deleteflag",String.valueOf(usersGetSet.isDeleteflag())));
        nameValuePairs.add(new PostGetSet("devicetoken",usersGetSet.getDevice_token()));
        nameValuePairs.add(new PostGetSet("date",globalClass.getServerDate(String.valueOf(Calendar.getInstance().getTime()))));
        nameValuePairs.add(new PostGetSet("location",location));
        return nameValuePairs;
    }

    /**
     * Marks the field with the message and moves focus to it, so the admin lands on the field to
     * correct.
     */
    private void showError(AppCompatEditText editText, String message){
        editText.setError(message);
        editText.requestFocus();
    }

    public void getUsers() {

        // One-time read: the list shows the users present when the screen opened and is not
        // updated by later changes, including the user this screen adds. Each child of
        // users/<companyid> is mapped to UsersGetSet; if the read is cancelled the list stays
        // null.
        UserDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                usersArrayList = new ArrayList<>();
                for (DataSnapshot chatSnapshot: dataSnapshot.getChildren()) {
                    UsersGetSet usersGetSet = chatSnapshot.getValue(UsersGetSet.class);
                    usersArrayList.add(usersGetSet);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    private void updatePush(){
        UserDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String parentname = snapshot.getKey();
                    for(DataSnapshot snapshot1 : snapshot.getChildren()){
                        String key = snapshot1.getKey();
                        UserDB.child(parentname).child(key).child("deleteflag").setValue("false");
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
