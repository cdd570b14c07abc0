/*
 * Shows the signed-in user's email and mobile and lets the user change them from a Save menu
 * action. onCreateView points a Firebase reference at the company's users node using the stored
 * company id. getUsers then attaches a live listener that refills usersArrayList and the two
 * fields from the matching record. onDestroyView detaches that listener. On Save,
 * changeAccountSetting validates the fields and compares them with that list. After the user
 * confirms, it writes both values, blanks the stored session keys and opens the login page.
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
import com.belrovo.chatapp.ProfileActivity;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.util.ArrayList;

public class AccountSettings extends Fragment {

    /**
     * Item ids given to the added menu items and matched again in onOptionsItemSelected.
     */
    private static final int PROFILE_EDIT = 1;
    private static final int SAVE = 2;

    private GlobalClass globalClass;
    private View view;
    private SharedPreferenceClass sharedPreferenceClass;
    private AppCompatEditText emailEditText, mobileEditText;
    private DatabaseReference UserDB;
    private ValueEventListener usersListener;
    /**
     * Replaced on every data change. It holds only records whose username matches the stored one
     * and that are not flagged deleted, so it normally has zero or one entry.
     */
    private ArrayList<UsersGetSet> usersArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_account_settings, container, false);

        globalClass = new GlobalClass(getActivity());
        sharedPreferenceClass = new SharedPreferenceClass(getActivity());

        // Path is users/<companyid>, so the companyid preference must already be set when this
        // fragment is created.
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        UserDB.keepSynced(true);

        // The listener's callback writes into emailEditText and mobileEditText, so those fields
        // must be assigned before it first delivers data.
        getUsers();

        emailEditText = view.findViewById(R.id.emailEditText);
        mobileEditText = view.findViewById(R.id.mobileEditText);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener registered in getUsers, so later database changes no longer touch
        // this fragment's destroyed views.
        UserDB.removeEventListener(usersListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Clearing first drops items added by the host activity or other fragments, so only
        // Profile and Save are shown.
        menu.clear();

        MenuItem profile = menu.add(Menu.NONE, PROFILE_EDIT, Menu.NONE, getString(R.string.profile));
        {
            profile.setIcon(R.drawable.profile);
            profile.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem save = menu.add(Menu.NONE, SAVE, Menu.NONE, getString(R.string.save));
        {
            save.setIcon(R.drawable.ic_send);
            save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the framework does not invoke onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case PROFILE_EDIT:

                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);

                break;

            case SAVE:

                changeAccountSetting();

                break;

        }

        // Reports the selection as not consumed, even for the two ids handled above.
        return false;
    }

    private void changeAccountSetting() {

        String email = emailEditText.getText().toString();
        String mobile = mobileEditText.getText().toString();

        // Validation and the dialog run once per entry in usersArrayList. With an empty list, as
        // before the first snapshot or when no record matches, Save does nothing.
        for (int j = 0; j < usersArrayList.size(); j++) {

            if (email.equalsIgnoreCase("")) {

                emailEditText.setError("Require!");
                emailEditText.requestFocus();

            } else if (!globalClass.isValidEmail(email)) {

                emailEditText.setError("Not Valid!");
                emailEditText.requestFocus();

            } else if (mobile.equalsIgnoreCase("")) {

                mobileEditText.setError("Require!");
                mobileEditText.requestFocus();

            } else if ((mobile.length() < 10) || (mobile.length() > 15)) {

                mobileEditText.setError("Between 10 to 15 Digits!");
                mobileEditText.requestFocus();

            } else {

                // The comparison ignores case. For example, the same email in different letter
                // case plus the same mobile shows the toast and writes nothing.
                if (email.equalsIgnoreCase(usersArrayList.get(j).getEmail()) && mobile.equalsIgnoreCase(usersArrayList.get(j).getMobile())) {

                    Toast.makeText(getContext(), "You already have the same data!", Toast.LENGTH_SHORT).show();

                } else {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                    alertDialog.setMessage("Are you sure you want to change Your Email & Mobile ?");

                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Toast.makeText(getActivity(), "Cancel", Toast.LENGTH_SHORT).show();
                        }
                    });

                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Both writes go to users/<companyid>/<username> and read the username
                            // preference, so they must run before it is blanked below.
                            UserDB.child(sharedPreferenceClass.get("username")).child("email").setValue(email);
                            UserDB.child(sharedPreferenceClass.get("username")).child("mobile").setValue(mobile);

                            // Blanking these keys ends the session stored in preferences, so the
                            // login page starts with no saved user.
                            sharedPreferenceClass.set("username", "");
                            sharedPreferenceClass.set("email", "");
                            sharedPreferenceClass.set("mobile", "");
                            sharedPreferenceClass.set("device_token", "");
                            sharedPreferenceClass.set("profile", "");
                            sharedPreferenceClass.set("companyid", "");
                            sharedPreferenceClass.set("usertype", "");

                            Intent intent = new Intent(getActivity(), LoginPage.class);
                            startActivity(intent);
                            // Finishing the host activity keeps Back from returning to these
                            // settings after logout.
                            getActivity().finish();

                            Toast.makeText(getActivity(), "Logout Successfully", Toast.LENGTH_SHORT).show();

                        }
                    });

                    AlertDialog alertDialog1 = alertDialog.create();

                    alertDialog1.setTitle("Confirmation");

                    alertDialog1.show();
                }
            }
        }
    }

    private void getUsers() {

        usersListener = UserDB.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A fresh list per snapshot keeps records from an earlier snapshot from lingering.
                usersArrayList = new ArrayList<>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    UsersGetSet usersGetSet = snapshot.getValue(UsersGetSet.class);

                    // The username compare ignores case, and deleted records are skipped. If
                    // several records match, each overwrites the fields, so the last one is shown.
                    if (sharedPreferenceClass.get("username").equalsIgnoreCase(usersGetSet.getUsername()) && !usersGetSet.isDeleteflag()) {

                        emailEditText.setText(usersGetSet.getEmail().toString());
                        mobileEditText.setText(usersGetSet.getMobile().toString());
                        usersArrayList.add(usersGetSet);
                    }
                }
            }

            // Errors are ignored; the fields and the list keep their last values.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
