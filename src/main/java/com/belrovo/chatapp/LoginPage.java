/*
 * Signs users in against records stored under "users" in the realtime database. onCreate requests
 * any missing runtime permissions, jumps straight to MainPage when a username is already saved,
 * and calls getUsers, which keeps a live listener that rebuilds usersArrayList from
 * users/<company>/<user> on every change. The login button checks connectivity and blank fields,
 * then matches the typed name (ignoring case) and password (exact) against that cached list; a
 * match saves the user's fields in preferences, writes this device's messaging token back to the
 * record and opens MainPage. onDestroy detaches the listener, and the activity closes if
 * permissions are still missing after the request.
 */
package com.belrovo.chatapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.PermissionsClass;

import java.util.ArrayList;

public class LoginPage extends AppCompatActivity{

    private AppCompatEditText username,password;
    private AppCompatButton loginButton;
    private DatabaseReference UserDB;
    private ValueEventListener usersListener;
    /**
     * Null until the first snapshot arrives; each snapshot replaces it with a fresh list rather
     * than adding to the old one.
     */
    private ArrayList<UsersGetSet> usersArrayList;
    private GlobalClass globalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    private PermissionsClass permissionsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);

        globalClass = new GlobalClass(getApplicationContext());
        permissionsClass = new PermissionsClass(getApplicationContext());
        //Permissions Checking
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if(!permissionsClass.checkAppPermission()) {
                ActivityCompat.requestPermissions(this, permissionsClass.permissionsArray(), 200);
            }
        }
        getWindow().setBackgroundDrawableResource(R.drawable.app_login_bg);

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        UserDB= FirebaseDatabase.getInstance().getReference().child("users");

        // A saved username means an earlier successful login, and finish() keeps Back from
        // returning to this page.
        if(!sharedPreferenceClass.get("username").equalsIgnoreCase("")){
                startActivity(new Intent(LoginPage.this,MainPage.class));
                finish();
        }

        username = (AppCompatEditText)findViewById(R.id.username);
        username.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.ic_username),null);
        password = (AppCompatEditText)findViewById(R.id.password);
        password.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.ic_pasword),null);

        loginButton = (AppCompatButton)findViewById(R.id.loginButton);
        // Loading starts when the page opens so the list is normally filled by the time the button
        // is pressed.
        getUsers();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new listener reports asynchronously, so the match below runs on the list
                // that earlier snapshots already built.
                getUsers();

                String user_name= username.getText().toString().trim();
                String pass_word = password.getText().toString().trim();

                // Connectivity is checked first; blank fields are only flagged when a connection
                // is present.
                if(globalClass.isNetworkConnection()) {
                    if (user_name.equals("")) {
                        username.setError("Can't be blank");
                    } else if (pass_word.equals("")) {
                        password.setError("Can't be blank");
                    } else {
                        // Null here means no snapshot has arrived yet, which shows a different
                        // message than a failed match.
                        if (usersArrayList != null) {
                            boolean user_found = false;
                            // The loop does not stop at a match, so if two records match, the
                            // later one's fields overwrite the earlier one's in preferences.
                            for (int i = 0; i < usersArrayList.size(); i++) {
                                if (user_name.equalsIgnoreCase(usersArrayList.get(i).getUsername()) &&
                                        pass_word.equals(usersArrayList.get(i).getPassword())) {
                                    String token = FirebaseInstanceId.getInstance().getToken();
                                    sharedPreferenceClass.set("username", usersArrayList.get(i).getUsername());
                                    sharedPreferenceClass.set("email", usersArrayList.get(i).getEmail());
                                    sharedPreferenceClass.set("mobile", usersArrayList.get(i).getMobile());
                                    sharedPreferenceClass.set("device_token", usersArrayList.get(i).getDevice_token());
                                    sharedPreferenceClass.set("profile", usersArrayList.get(i).getProfile());
                                    sharedPreferenceClass.set("companyid", usersArrayList.get(i).getCompanyid());
                                    sharedPreferenceClass.set("usertype", usersArrayList.get(i).getUsertype());

                                    // Replaces the token just copied from the record with this
                                    // device's current token, so preferences and the database end
                                    // up holding the same value.
                                    sharedPreferenceClass.set("device_token",token);
                                    // The users/<companyid>/<username> path mirrors the two-level
                                    // loop in getUsers, with companyid read back from the value
                                    // just saved.
                                    UserDB.child(sharedPreferenceClass.get("companyid")).
                                            child(usersArrayList.get(i).getUsername()).child("device_token").setValue(token);
                                    user_found = true;
                                }
                            }
                            if (user_found) {
                                startActivity(new Intent(LoginPage.this, MainPage.class));
                                finish();
                            } else {
                                Toast.makeText(LoginPage.this, "User name and Password is wrong...!", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(LoginPage.this, "Users not found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    Toast.makeText(LoginPage.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    public void getUsers(){
        // Detaching the previous listener keeps repeated calls from piling up several listeners on
        // the same node.
        if (usersListener != null) UserDB.removeEventListener(usersListener);
        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                usersArrayList = new ArrayList<>();
                // Outer children are company ids and inner children are user records, so the list
                // holds users from every company.
                for (DataSnapshot ds : dataSnapshot.getChildren()){
                    for (DataSnapshot ds1 : ds.getChildren()){
                        UsersGetSet value = ds1.getValue(UsersGetSet.class);
                        usersArrayList.add(value);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getUsers always runs in onCreate unless the activity is finishing early, so
        // usersListener normally exists here.
        UserDB.removeEventListener(usersListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The stored permission state is checked again instead of reading grantResults, so any
        // permission still missing closes the app.
        if(!permissionsClass.checkAppPermission()){
            Toast.makeText(LoginPage.this, "Sorry, you need all permissions to access this messanger",
                    Toast.LENGTH_LONG).show();
            finish();
        }

    }
}
