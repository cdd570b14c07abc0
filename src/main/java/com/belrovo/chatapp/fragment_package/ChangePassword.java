/*
 * Lets the signed-in user change their password. When the view is created it reads the company id
 * and username from shared preferences and subscribes to the users node for that company in
 * Firebase Realtime Database. It keeps only the non-deleted entries whose username matches the
 * stored one. Pressing Save checks the two fields against that list, asks for confirmation, writes
 * the new password, clears the stored session keys and opens LoginPage. The listener added in
 * onCreateView is removed in onDestroyView, so the list is only refreshed while the view exists.
 */
package com.belrovo.chatapp.fragment_package;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.LoginPage;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.util.ArrayList;

public class ChangePassword extends Fragment {

    private View view;
    /**
     * Id of the single menu item; it is added in onPrepareOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int SAVE = 1;

    private GlobalClass globalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    private GPSTracker gpsTracker;
    private String location;

    /**
     * Holds the users from the latest snapshot whose username matches the stored one and whose
     * delete flag is false.
     */
    private ArrayList<UsersGetSet> usersArrayList = new ArrayList<>();


    private DatabaseReference UserDB;
    /**
     * The listener is kept here so onDestroyView can detach the same instance that getUsers
     * attached.
     */
    private ValueEventListener usersListener;

    private AppCompatEditText oldPasswordEditText,newPasswordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_change_password, container, false);

        globalClass = new GlobalClass(getActivity());
        sharedPreferenceClass=new SharedPreferenceClass(getActivity());
        gpsTracker=new GPSTracker(getContext());
        location = gpsTracker.getLatLong();

        // Points at users/<companyid>, and keepSynced keeps a local copy of that subtree up to
        // date.
        UserDB= FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        UserDB.keepSynced(true);

        oldPasswordEditText=(AppCompatEditText)view.findViewById(R.id.oldPasswordEditText);
        newPasswordEditText=(AppCompatEditText)view.findViewById(R.id.newPasswordEditText);

        getUsers();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops onDataChange from replacing the list after the view is gone; this relies on
        // onCreateView having run, so that usersListener is set.
        UserDB.removeEventListener(usersListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first drops any items added elsewhere, so Save is the only action shown.
        menu.clear();
        menu.add(Menu.NONE, SAVE, Menu.NONE,getString(R.string.save)).setIcon(R.drawable.ic_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's menu callbacks are never called.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SAVE) {
            changePassword();
        }
        return false;
    }

    private void changePassword() {
        final String oldPasswordString=oldPasswordEditText.getText().toString();
        final String newPasswordString=newPasswordEditText.getText().toString();

        // Validation runs inside the loop, so an empty list makes Save do nothing at all, with no
        // error or toast. If two entries match, every check and dialog runs once for each entry.
        for(int i=0;i<usersArrayList.size();i++)
        {
            // The checks run in order: old password empty, new password empty, new password
            // shorter than 5 characters ("abcd" is rejected, "abcde" passes), then an exact,
            // case-sensitive comparison of the old password with the stored one.
            if(oldPasswordString.equalsIgnoreCase(""))
            {
                oldPasswordEditText.setError("Require!");
                oldPasswordEditText.requestFocus();
            }
            else if(newPasswordString.equalsIgnoreCase(""))
            {
                newPasswordEditText.setError("Require!");
                newPasswordEditText.requestFocus();
            }
            else if(newPasswordString.length()<5)
            {
                newPasswordEditText.setError("Your Password Must be at least 5 character!");
                newPasswordEditText.requestFocus();
            }
            else if(oldPasswordString.equals(usersArrayList.get(i).getPassword()))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Are you sure you want to change Your Password ?");

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Toast.makeText(getActivity(),"Cancel",Toast.LENGTH_SHORT).show();

                    }
                });

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Writes users/<companyid>/<username>/password. This must happen before
                        // the keys below are cleared, because the path is built from them. No
                        // completion listener is attached, so the logout goes ahead without
                        // waiting for the write.
                        UserDB.child(sharedPreferenceClass.get("username"))
                                .child("password")
                                .setValue(newPasswordString);


                        // Setting these keys to empty strings ends the stored session, so the user
                        // has to sign in again with the new password.
                        sharedPreferenceClass.set("username", "");
                        sharedPreferenceClass.set("email", "");
                        sharedPreferenceClass.set("mobile", "");
                        sharedPreferenceClass.set("device_token", "");
                        sharedPreferenceClass.set("profile", "");
                        sharedPreferenceClass.set("companyid", "");
                        sharedPreferenceClass.set("usertype", "");
                        startActivity(new Intent(getActivity(), LoginPage.class));
                        // Finishing the host activity keeps Back from returning to this screen
                        // after the logout.
                        getActivity().finish();
                        Toast.makeText(getActivity(), "Logout Successfully", Toast.LENGTH_SHORT).show();
                    }

                });

                AlertDialog alert = builder.create();

                alert.setTitle("Confirmation");

                alert.show();
            }
            else
            {
                Toast.makeText(getActivity(),"Your Old Password is wrong!",Toast.LENGTH_SHORT).show();
            }
        }


    }

    private void getUsers()
    {
        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A fresh list is built on each change, so entries that were deleted or no longer
                // match drop out.
                usersArrayList =new ArrayList<>();
                for(DataSnapshot snapshot:dataSnapshot.getChildren())
                {
                    UsersGetSet users=snapshot.getValue(UsersGetSet.class);
                    // The username is matched ignoring case, unlike the password check, and
                    // entries with the delete flag set are skipped.
                    if(sharedPreferenceClass.get("username").equalsIgnoreCase(users.getUsername())&&!users.isDeleteflag())
                    {
                        usersArrayList.add(users);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
