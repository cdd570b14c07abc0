/*
 * Main screen after login: it shows one fragment at a time in a frame and switches between them
 * from a navigation drawer. Live Firebase listeners do four jobs: they watch this user's
 * deleteflag to force a logout, count incomplete tasks for a drawer badge, show the company name
 * and follow the profile picture. All database paths are built from the companyid and username
 * stored in preferences. The listeners are registered during onCreate and detached in onDestroy.
 * Logout, by menu or by flag, clears the stored device token and the preferences, then opens the
 * login page.
 */
package com.belrovo.chatapp;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.fragment_package.AccountSettings;
import com.belrovo.chatapp.fragment_package.Activity;
import com.belrovo.chatapp.fragment_package.AdminTab;
import com.belrovo.chatapp.fragment_package.Appointments;
import com.belrovo.chatapp.fragment_package.Archive;
import com.belrovo.chatapp.fragment_package.ChangePassword;
import com.belrovo.chatapp.fragment_package.ChatsTab;
import com.belrovo.chatapp.fragment_package.Dooble;
import com.belrovo.chatapp.fragment_package.Locker;
import com.belrovo.chatapp.fragment_package.Task;
import com.belrovo.chatapp.fragment_package.Words;
import com.belrovo.chatapp.getset_package.TaskGetSet;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.util.ArrayList;
import java.util.List;

public class MainPage extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Badge text view taken from the task menu item's action view and filled by the task listener.
     */
    private TextView taskCountTextView;
    private TextView chatCountTextView;
    /**
     * Each reference is built once in onCreate from the companyid stored in preferences; TaskDB
     * also adds the username, so it points only at this user's tasks.
     */
    private DatabaseReference CompanyDB,UserDB,TaskDB, MessageDB, GroupMessageDB, deleteFlagRef, profileRef;
    /**
     * Kept as fields so onDestroy can detach the same listener objects that were registered;
     * profileListener stays null when no profile picture is stored.
     */
    private ValueEventListener deleteFlagListener, taskListener, companyNameListener, profileListener;
    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_messages);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted as soon as the main screen opens.
        manager.cancelAll();

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass=new GlobalClass(getApplicationContext());
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        CompanyDB = FirebaseDatabase.getInstance().getReference().child("company").child(sharedPreferenceClass.get("companyid"));
        TaskDB = FirebaseDatabase.getInstance().getReference().child("task").child(sharedPreferenceClass.get("companyid")).child(sharedPreferenceClass.get("username"));
        MessageDB = FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        GroupMessageDB = FirebaseDatabase.getInstance().getReference().child("groupmessages").child(sharedPreferenceClass.get("companyid"));
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //hamburger icon
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        MenuItem nav_groups = menu.findItem(R.id.nav_groups);
        MenuItem nav_words = menu.findItem(R.id.nav_words);
        // Groups and Words stay visible only when usertype equals Admin in any letter case; for
        // example "admin" keeps them, while "Staff" hides both.
        if (!sharedPreferenceClass.get("usertype").equalsIgnoreCase("Admin")) {
            nav_groups.setVisible(false);
            nav_words.setVisible(false);
        }

        // The task item's action view acts as the badge; it must be found before
        // initializeCountDrawer, which styles and fills it.
        taskCountTextView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_task));
        // Both calls register live listeners on the references set above, so they must run after
        // those assignments.
        initializeCountDrawer();
        setHeader();

        // This listener fires on every change to deleteflag while this screen lives; onDestroy
        // removes it. A true value logs the user out. A false value replaces the content with the
        // chat list again, so the first callback reloads ChatsTab after the one shown at the end
        // of onCreate.
        deleteFlagRef = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"))
                .child(sharedPreferenceClass.get("username"))
                .child("deleteflag");
        deleteFlagListener = deleteFlagRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Boolean.valueOf is true only for the text "true" in any case; for example "TRUE"
                // logs the user out, while "false" or "1" reloads the chat list.
                if(Boolean.valueOf(dataSnapshot.getValue().toString())){
                    // The token is cleared while the username preference still holds the name,
                    // because the name forms the path; clearing the preferences first would write
                    // under an empty key.
                    UserDB.child(sharedPreferenceClass.get("username")).child("device_token").setValue("");
                    sharedPreferenceClass.set("username", "");
                    sharedPreferenceClass.set("email", "");
                    sharedPreferenceClass.set("mobile", "");
                    sharedPreferenceClass.set("device_token", "");
                    sharedPreferenceClass.set("profile", "");
                    sharedPreferenceClass.set("companyid", "");
                    sharedPreferenceClass.set("usertype", "");

                    // Opening the login page and then finishing leaves no main screen to return to
                    // with back.
                    startActivity(new Intent(MainPage.this, LoginPage.class));
                    finish();
                    Toast.makeText(MainPage.this, "You are Inactivated Please contact the Admin...!", Toast.LENGTH_SHORT).show();
                }else {
                    navigatePage(new ChatsTab(), "Chat List");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Starting page; the first deleteflag callback with a false value will replace it with a
        // new ChatsTab.
        navigatePage(new ChatsTab(), "Chat List");
    }

    /**
     * Styles the task badge and keeps it equal to the number of tasks whose taskstatus is
     * "Incomplete", case ignored. The count is redone on every change until onDestroy. Example:
     * statuses Incomplete, Complete, INCOMPLETE give "2". No tasks give "0".
     */
    private void initializeCountDrawer() {
        // Centred, bold text in the primary colour makes the number read as a badge beside the
        // menu title.
        taskCountTextView.setGravity(Gravity.CENTER_VERTICAL);
        taskCountTextView.setTypeface(null, Typeface.BOLD);
        taskCountTextView.setTextColor(getResources().getColor(R.color.colorPrimary));

        taskListener = TaskDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<TaskGetSet> myDataList = new ArrayList<>();
                // The whole list is rebuilt from the full snapshot on every change, so the count
                // reflects the current data rather than a running total.
                for (DataSnapshot issue : dataSnapshot.getChildren()) {
                    TaskGetSet todo = issue.getValue(TaskGetSet.class);
                    myDataList.add(todo);
                }
                int count = 0;
                for (int i = 0; i < myDataList.size(); i++) {
                    if (myDataList.get(i).getTaskstatus().equalsIgnoreCase("Incomplete")) {
                        count++;
                    }
                }
                // Concatenating with "" passes a String; passing a bare int to setText would be
                // treated as a string resource id.
                taskCountTextView.setText("" + count);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    @Override
    public void onBackPressed() {
        // The drawer is looked up again from the layout before its state is checked.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the default back
        // action run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners from onCreate, initializeCountDrawer and setHeader so that their
        // callbacks stop updating this finished screen; the company name listener is removed
        // through a new reference to the same path.
        deleteFlagRef.removeEventListener(deleteFlagListener);
        TaskDB.removeEventListener(taskListener);
        CompanyDB.child("companyname").removeEventListener(companyNameListener);
        // The profile listener exists only when a profile value was stored at startup, hence the
        // null check.
        if (profileListener != null) profileRef.removeEventListener(profileListener);
    }

    /**
     * Writes nothing into the bundle and skips the super call, so no view or fragment state is
     * stored here; the annotation silences the lint warning about that.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * No items are inflated; returning true still lets the options menu be created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the soft keyboard from whichever view has focus, so that opening the drawer from a
        // text field does not leave the keyboard over it.
        View v = getCurrentFocus();
        if (v != null) { //for keyboard hide
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // The framework handler runs first; only if it declines the item does the drawer toggle
        // get it, which is how the hamburger icon opens and closes the drawer.
        boolean result = super.onOptionsItemSelected(item);
        if (result) return true;
        return toggle.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each choice builds a new fragment and uses the menu title as the screen title; profile,
        // change password and logout need a network connection and otherwise only show a toast.
        switch (item.getItemId()) {
            case R.id.nav_chats:
                navigatePage(new ChatsTab(), item.getTitle().toString());
                break;
            case R.id.nav_task:
                navigatePage(new Task(), item.getTitle().toString());
                break;
            case R.id.nav_dooble:
                navigatePage(new Dooble(), item.getTitle().toString());
                break;
            case R.id.nav_archive:
                navigatePage(new Archive(), item.getTitle().toString());
                break;
            case R.id.nav_attendance:
                navigatePage(new Appointments(), item.getTitle().toString());
                break;
            case R.id.nav_words:
                navigatePage(new Words(), item.getTitle().toString());
                break;
            case R.id.nav_locker:
                navigatePage(new Locker(), item.getTitle().toString());
                break;
            case R.id.nav_activity:
                navigatePage(new Activity(), item.getTitle().toString());
                break;
            case R.id.nav_profile:
                if(globalClass.isNetworkConnection()) {
                    navigatePage(new AccountSettings(), item.getTitle().toString());
                } else {
                    Toast.makeText(this, "No Internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nav_change_password:
                if(globalClass.isNetworkConnection()) {
                    navigatePage(new ChangePassword(), item.getTitle().toString());
                } else {
                    Toast.makeText(this, "No Internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nav_groups:
                navigatePage(new AdminTab(), item.getTitle().toString());
                break;
            case R.id.nav_logout:
                if(globalClass.isNetworkConnection()) {
                    // Same order as the deleteflag logout: the token is cleared under the
                    // still-stored username before the preferences are wiped.
                    UserDB.child(sharedPreferenceClass.get("username")).child("device_token").setValue("");
                    sharedPreferenceClass.set("username", "");
                    sharedPreferenceClass.set("email", "");
                    sharedPreferenceClass.set("mobile", "");
                    sharedPreferenceClass.set("device_token", "");
                    sharedPreferenceClass.set("profile", "");
                    sharedPreferenceClass.set("companyid", "");
                    sharedPreferenceClass.set("usertype", "");
                    startActivity(new Intent(MainPage.this, LoginPage.class));
                    finish();
                    Toast.makeText(this, "Logout Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "No Internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // An unknown item id falls back to the chat list, titled with that item's own
                // title.
                navigatePage(new ChatsTab(), item.getTitle().toString());
        }
        // The drawer closes after every choice, including refused offline ones; returning true
        // marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void navigatePage(Fragment fragment, String title) {
        // replace drops whatever fragment is in frameLayout. commitAllowingStateLoss lets the
        // commit go through after the activity state has been saved, for example when the
        // deleteflag listener fires while the screen is in the background, instead of throwing
        // IllegalStateException.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, fragment);
        setTitle(title);
        ft.commitAllowingStateLoss();
    }

    /**
     * Name and mail are set once from preferences. The company name and the profile picture follow
     * live database values and update on each change while this screen lives; onDestroy removes
     * their listeners.
     */
    private void setHeader() {
        // The drawer header is the first and only header view, so index 0 is used.
        View header = navigationView.getHeaderView(0);
        AppCompatTextView username = (AppCompatTextView) header.findViewById(R.id.usernameTextView);
        AppCompatTextView mail = (AppCompatTextView) header.findViewById(R.id.mailTextView);
        AppCompatImageView profile = (AppCompatImageView) header.findViewById(R.id.profile);
        AppCompatTextView companyNameTextView = (AppCompatTextView) header.findViewById(R.id.companyNameTextView);

        username.setText(sharedPreferenceClass.get("username"));
        mail.setText(sharedPreferenceClass.get("email"));


        companyNameListener = CompanyDB.child("companyname").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The company name shown always matches the current database value, because each
                // change replaces the text.
                companyNameTextView.setText(dataSnapshot.getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // An empty stored profile means no picture: a text drawable built from the displayed
        // username is shown, and no listener is registered, which leaves profileListener null for
        // onDestroy.
        if (sharedPreferenceClass.get("profile").equalsIgnoreCase("")) {
            profile.setImageDrawable(globalClass.getTextDrawer(username.getText().toString(), 0));
        } else {
            profileRef = UserDB.child(sharedPreferenceClass.get("username")).child("profile");
            profileListener = profileRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each new value of the profile field is passed to globalClass.getProfile
                    // together with the header image view, so a picture changed elsewhere shows
                    // here without a restart.
                    globalClass.getProfile(dataSnapshot.getValue().toString(),
                            sharedPreferenceClass.get("username"), profile, 0);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

}
