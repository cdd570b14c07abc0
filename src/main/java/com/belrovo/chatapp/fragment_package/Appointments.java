/*
 * Lets the user add, list, edit, complete, delete and export dated appointment notes kept in
 * Firebase under appointment/<companyid>/<username>/<push key>. commentsListMethod keeps one value
 * listener on the company node. On each change it rebuilds the current user's entries whose delete
 * field is "true", sorts them by date and binds a fresh adapter. Saves, edits and deletes write
 * straight to the database, and that listener then redraws the list. During multi-select the same
 * delete field marks the checked rows. The "appoinmentdate" preference carries a just-saved date
 * to the next sort so that row gets selected.
 */
package com.belrovo.chatapp.fragment_package;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.AppointmentGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class Appointments extends Fragment {


    /**
     * User details are read from preferences in onCreateView and copied into every new entry; date
     * holds the saved date read during sorting; dates holds the date label's text when the view
     * was built.
     */
    private String username = "", senderemail = "", date = "", senderphno = "",dates = "";
    private EditText attendanceEditText;
    /**
     * Replaced by a new list on every data change; the current adapter holds this same list
     * object, so the adapter and the multi-select callbacks act on the same items.
     */
    private ArrayList<AppointmentGetSet> appointmentArrayList;
    /**
     * Points at appointment/<companyid>; each user's entries sit one level below, keyed by push
     * ids.
     */
    private DatabaseReference attendanceDB;
    // The one live listener behind the list; onDestroyView removes it.
    private ValueEventListener appointmentListener;
    private ImageView saveattendance;
    private GlobalClass globalClass;
    private ListView recyclerView;
    private AppointmentListAdapter adapter;
    private SharedPreferenceClass sharedPreferenceClass;
    private GPSTracker gpsTracker;
    private PdfGlobalClass pdfGlobalClass;
    private SwipeRefreshLayout appointmentswipeRefreshLayout;
    /**
     * Root of the inflated layout, kept so the edit dialog can take its context from it.
     */
    private View view;
    private TextView attendancedate;

    /**
     * Builds the screen, wires the save button, the date picker, the swipe refresh and
     * multi-select, then makes the first load; every user action ends up in commentsListMethod or
     * a direct database write.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_remote_attendance, container, false);
        sharedPreferenceClass = new SharedPreferenceClass(getContext());
        globalClass = new GlobalClass(getContext());
        gpsTracker = new GPSTracker(getContext());
        pdfGlobalClass = new PdfGlobalClass(getContext());

        // These preference values become the sender fields of new entries; username also names
        // this user's node and filters the list.
        username = sharedPreferenceClass.get("username");
        senderemail = sharedPreferenceClass.get("email");
        senderphno = sharedPreferenceClass.get("mobile");

        recyclerView = (ListView) view.findViewById(R.id.recycler_view_s);
        appointmentswipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.appointmentswipeRefreshLayout);

        // A pull to refresh re-attaches the listener, which fires again with current data;
        // onDataChange turns the spinner off.
        appointmentswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                commentsListMethod();
                appointmentswipeRefreshLayout.setRefreshing(true);

            }
        });

        attendanceEditText = (EditText) view.findViewById(R.id.attendanceEditText);

        attendancedate = (TextView) view.findViewById(R.id.attendancedate);

        attendancedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, whatever the label already shows.
                final Calendar myCalendar = Calendar.getInstance();
                final DatePickerDialog.OnDateSetListener datePickerdates = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Gives a two-digit day, the locale's short month name and a four-digit
                        // year; the comparator parses dates with this same pattern and locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        attendancedate.setText(sdf.format(myCalendar.getTime()));
                    }
                };
                new DatePickerDialog(getActivity(), datePickerdates, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Registers the watcher that swaps the calendar icon in and out as the date text changes.
        if(attendancedate.getText().toString() != null){
            dates = attendancedate.getText().toString();
            attendancedate.addTextChangedListener(new CustomTextWatcher(dates));
        }else {
            dates = "00-00-0000";
        }

        // keepSynced(true) tells Firebase to keep a local copy of this node current even with no
        // active listener.
        attendanceDB = FirebaseDatabase.getInstance().getReference().child("appointment").child(sharedPreferenceClass.get("companyid"));
        attendanceDB.keepSynced(true);

        saveattendance = (ImageView) view.findViewById(R.id.saveattendance);

        saveattendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least two characters after trimming plus a non-empty date. A comment of
                // " a " trims to length 1 and only shows the toast.
                if (attendanceEditText.getText().toString().trim().length() >= 2 && !attendancedate.getText().toString().equalsIgnoreCase("")) {
                    // The last two arguments are the literals "true" and "Incomplete", the values
                    // the list filter and the status icon test for.
                    AppointmentGetSet appointmentGetSet = new AppointmentGetSet(username, senderemail, senderphno, attendanceEditText.getText().toString(), gpsTracker.getLatLong(), attendancedate.getText().toString(), "true", "Incomplete");
                    // push() makes a new unique child key under the user's node; onDataChange
                    // later stores that key on the object so edits and deletes can address it.
                    attendanceDB.child(username).push().setValue(appointmentGetSet);
                    // Also hands the same object to GlobalClass's postAppointmentToServer with the
                    // label "Appointment" and runs the resulting SendServer task.
                    globalClass.new SendServer(globalClass.postAppointmentToServer(appointmentGetSet, "Appointment")).execute();
                    // Remembered so the next sort can select the row with this date;
                    // appointmentListSort clears it again afterwards.
                    sharedPreferenceClass.set("appoinmentdate", attendancedate.getText().toString());
                    commentsListMethod();
                    attendanceEditText.getText().clear();
                    // Clearing the label fires CustomTextWatcher, which brings the calendar icon
                    // back.
                    attendancedate.setText("");

                } else {
                    Toast.makeText(getContext(), "Please enter Comments and Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A long press starts a contextual action mode in which rows can be checked one by one.
        recyclerView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        recyclerView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // With three rows checked, for example, the title reads "3 Selected".
                mode.setTitle(recyclerView.getCheckedItemCount() + " " + "Selected");
                // Transcript mode is disabled, so the list does not scroll on its own while rows
                // are being checked.
                recyclerView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // "false" marks an item as selected
                if (appointmentArrayList.get(position).getDelete().equalsIgnoreCase("true")) {
                    appointmentArrayList.get(position).setDelete("false");
                } else {
                    appointmentArrayList.get(position).setDelete("true");
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the action mode start with the delete and report items.
                mode.getMenuInflater().inflate(R.menu.multiselect_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false reports that the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                switch (item.getItemId()) {
                    case R.id.delete:
                        builder.setMessage("Do you  want to delete selected record(s)?");
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Removes each checked entry's node using the key saved in
                                // onDataChange; the local flag is not what removes it from the
                                // list, the rebuilt snapshot is.
                                for (int j = 0; j < appointmentArrayList.size(); j++) {
                                    if (appointmentArrayList.get(j).getDelete().equalsIgnoreCase("false")) {
                                        appointmentArrayList.get(j).setDelete("false");
                                        attendanceDB.child(username).child(appointmentArrayList.get(j).getKey()).getRef().removeValue();
                                    }

                                }
                                // Re-attaching makes the list redraw from the database;
                                // mode.finish() then runs onDestroyActionMode, which resets every
                                // flag.
                                commentsListMethod();
                                mode.finish();
                            }
                        });

                        AlertDialog myAlertDialog = builder.create();
                        myAlertDialog.setTitle("Confirmation");
                        myAlertDialog.show();
                        break;

                    case R.id.report:
                        // Collects only the checked rows, so the report covers the selection, not
                        // the whole list.
                        ArrayList<AppointmentGetSet> array = new ArrayList<>();

                        for(int i=0; i<appointmentArrayList.size(); i++){
                            if(appointmentArrayList.get(i).getDelete().equalsIgnoreCase("false")){
                                array.add(appointmentArrayList.get(i));
                            }
                        }
                        try {
                            // The report is built from the selected entries; the viewer is then
                            // pointed at <external
                            // storage>/<companyid>/<username>_Appointment.pdf.
                            pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfAppointment(array), "Appointment",3);
                            File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + username + "_Appointment.pdf");
                            Intent target = new Intent(Intent.ACTION_VIEW);
                            target.setDataAndType(Uri.fromFile(file), "application/pdf");
                            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once
                            // the user leaves it.
                            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            // The chooser lets the user pick which installed app opens the PDF.
                            Intent intent = Intent.createChooser(target, "Open File");
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            // No app available to open the PDF
                        }
                        break;
                }
                // Every action item counts as handled, including ids the switch does not match.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode by any path puts every row back to "true", so no row still
                // counts as selected next time.
                for (AppointmentGetSet appointment : appointmentArrayList) appointment.setDelete("true");
            }

        });

        // First load; this also sets appointmentListener, which onDestroyView later removes.
        commentsListMethod();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops snapshot callbacks, which touch this fragment's views, once those views are gone.
        attendanceDB.removeEventListener(appointmentListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the PDF menu does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pdf_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Up button closes the whole host activity rather than popping the fragment.
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.report:
                try {
                    // Unlike the action-mode report, this one covers every listed appointment.
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfAppointment(appointmentArrayList), "Appointment",3);
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + username + "_Appointment.pdf");
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.fromFile(file), "application/pdf");
                    target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    Intent intent = Intent.createChooser(target, "Open File");
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // No app available to open the PDF
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Attaches a listener, in place of the previous one, that rebuilds, sorts and redisplays the
     * user's visible appointments on every change under the company node.
     */
    private void commentsListMethod() {
        // Keeps exactly one listener attached; without the removal, each refresh or save would add
        // another and every change would rebuild the list several times.
        if (appointmentListener != null) attendanceDB.removeEventListener(appointmentListener);
        // A value listener gets the whole company node once on attach and again after any change
        // below it, including this fragment's own writes.
        appointmentListener = attendanceDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                appointmentArrayList = new ArrayList<>();
                // The first level holds one node per user, the second that user's entries; every
                // user's entries are read and then filtered here.
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    String username1 = dataSnapshot1.getKey();
                    for (DataSnapshot dataSnapshot2 : dataSnapshot1.getChildren()) {
                        String key = dataSnapshot2.getKey();
                        AppointmentGetSet appointmentGetSet = dataSnapshot2.getValue(AppointmentGetSet.class);
                        // The push key is not part of the stored value, so it is put on the object
                        // here for later writes and deletes.
                        appointmentGetSet.setKey(key);
                        // The name match ignores case, so a node named "Alice" is shown to user
                        // "alice"; only entries whose delete field is "true" are listed.
                        if (username.equalsIgnoreCase(username1) && appointmentGetSet.getDelete().equalsIgnoreCase("true")) {
                            appointmentArrayList.add(appointmentGetSet);
                        }
                    }
                }
                appointmentListSort(appointmentArrayList);
                // Ends the spinner that a pull to refresh turned on.
                appointmentswipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Sorts the list in place, then binds it, scrolls to the end and selects the row whose date
     * was just saved, if there is one.
     */
    private void appointmentListSort(ArrayList<AppointmentGetSet> appointmentArrayList) {
        Collections.sort(appointmentArrayList, new Comparator<AppointmentGetSet>() {
            @Override
            public int compare(AppointmentGetSet appointmentGetSet2, AppointmentGetSet appointmentGetSet1) {
                // The first argument is compared with the second, so the list ends in ascending
                // date order and the newest appointment is last. Each stored date string is parsed
                // into a Date for the comparison, in the form and locale the date pickers write.
                SimpleDateFormat stored = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                return stored.parse(appointmentGetSet2.getDate(), new ParsePosition(0)).compareTo(stored.parse(appointmentGetSet1.getDate(), new ParsePosition(0)));
            }
        });

        // Stays 0, the first row, when no row has the saved date.
        int next = 0;

        // The preference is set on save and cleared below, so it normally holds a value only
        // during the reload that follows a save.
        date = sharedPreferenceClass.get("appoinmentdate");
        if (date == null) {
            date = "";
        }

        // Position of the last saved appointment's date, to select after reload
        for (int i = 0; i < appointmentArrayList.size(); i = i + 1) {
            if (date.equalsIgnoreCase(appointmentArrayList.get(i).getDate())) {
                next = i;
            }
        }

        // A new adapter is built for each reload around the freshly built list.
        adapter = new AppointmentListAdapter(getContext(), appointmentArrayList);
        recyclerView.setAdapter(adapter);
        // The scroll target is the last row, the latest date after the ascending sort;
        // setSelection(next) follows it.
        recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getCount() - 1);
        recyclerView.setSelection(next);

        // Clearing it stops later reloads, such as ones set off by edits, from jumping to that row
        // again.
        sharedPreferenceClass.set("appoinmentdate", "");
    }

    /**
     * Draws one row per appointment and handles the row's status icon and edit button, writing
     * changes to the database by each item's stored key.
     */
    private class AppointmentListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AppointmentGetSet> appointmentGetSetArrayList;

        public AppointmentListAdapter(Context context, ArrayList<AppointmentGetSet> appointmentGetSetArrayList) {
            this.context = context;
            this.appointmentGetSetArrayList = appointmentGetSetArrayList;
        }


        @Override
        public int getCount() {
            return appointmentGetSetArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return appointmentGetSetArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id; rows have no stable id of their own.
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_remote_attendance_list, null);
            final TextView datetv = (TextView) view.findViewById(R.id.datetv);
            TextView commentstv = (TextView) view.findViewById(R.id.commentstv);
            ImageView closeImageView = (ImageView) view.findViewById(R.id.taskStatusImageView);

            ImageButton imageViewEdit = (ImageButton) view.findViewById(R.id.imageViewEdit);

            commentstv.setText(appointmentGetSetArrayList.get(position).getAppointments());
            // The stored date goes through GlobalClass.getServerDate before it is shown.
            datetv.setText(globalClass.getServerDate(appointmentGetSetArrayList.get(position).getDate()));

            // Only the exact status "Incomplete", ignoring case, gets the complete icon and plain
            // text; any other status gets the delete icon and struck-through date.
            if (appointmentGetSetArrayList.get(position).getStatus().equalsIgnoreCase("Incomplete")) {
                closeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_noun_complete_svg));
                datetv.setPaintFlags(datetv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                closeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_delete_svg));
                datetv.setPaintFlags(datetv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }

            // Completed items are deleted on click; incomplete ones are marked complete
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appointmentGetSetArrayList.get(position).getStatus().equalsIgnoreCase("Complete")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle("Confirmation!");
                        builder.setMessage("Do you want to delete selected record(S)?");

                        // The dialog cannot be dismissed by back or an outside tap; the user must
                        // choose Yes or No.
                        builder.setCancelable(false);

                        builder.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes the database node first, then drops the row
                                        // locally so it disappears at once; the listener then
                                        // rebuilds the list from the database.
                                        attendanceDB.child(username).child(appointmentGetSetArrayList.get(position).getKey()).getRef().removeValue();
                                        appointmentGetSetArrayList.remove(position);
                                        notifyDataSetChanged();
                                    }
                                });

                        builder.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Toast.makeText(getActivity(), "Cancel", Toast.LENGTH_SHORT).show();
                                    }
                                });

                        builder.show();
                    } else if (appointmentGetSetArrayList.get(position).getStatus().equalsIgnoreCase("Incomplete")) {
                        // Marks the entry done in the database and locally, and strikes through
                        // the date at once without waiting for the reload.
                        attendanceDB.child(username).child(appointmentGetSetArrayList.get(position).getKey()).child("status").setValue("Complete");
                        appointmentGetSetArrayList.get(position).setStatus("Complete");
                        datetv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    }
                }
            });

            imageViewEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog takes its context from the fragment's root view.
                    final Dialog dialog = new Dialog(Appointments.this.view.getContext());
                    dialog.setContentView(R.layout.custom_dialog_attendance);
                    dialog.show();


                    final EditText commentsEditText = (EditText) dialog.findViewById(R.id.input_comments);
                    final TextView dateTextView = (TextView) dialog.findViewById(R.id.dateTextView);
                    final TextView appointmentTextView = (TextView) dialog.findViewById(R.id.appointmentTextView);

                    final CheckBox completeCheckBox = (CheckBox) dialog.findViewById(R.id.commets_checkbox);

                    // matches() treats "Complete" as a pattern for the whole string, so only that
                    // exact, case-sensitive status pre-checks the box.
                    if (appointmentArrayList.get(position).getStatus().matches("Complete")) {
                        completeCheckBox.setChecked(true);
                    }

                    // The dialog starts filled with the entry's current comment and stored date.
                    commentsEditText.setText(appointmentArrayList.get(position).getAppointments());
                    dateTextView.setText(appointmentArrayList.get(position).getDate());
                    appointmentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // As with the main picker, this one opens on today, not on the entry's
                            // date.
                            final Calendar myCalendar = Calendar.getInstance();
                            final DatePickerDialog.OnDateSetListener datePickerClose = new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    myCalendar.set(Calendar.YEAR, year);
                                    myCalendar.set(Calendar.MONTH, monthOfYear);
                                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    String myFormat = "dd-MMM-yyyy";
                                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                                    dateTextView.setText(sdf.format(myCalendar.getTime()));
                                }
                            };
                            new DatePickerDialog(getActivity(), datePickerClose, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

                        }
                    });
                    Button done = (Button) dialog.findViewById(R.id.btn_save);
                    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // These look up the same views as the outer references through the
                            // dialog again.
                            EditText commentsEditText = (EditText) dialog.findViewById(R.id.input_comments);
                            CheckBox completeCheckBox = (CheckBox) dialog.findViewById(R.id.commets_checkbox);

                            // This length check does not trim, so "a " passes here although the
                            // save button would reject it.
                            if (commentsEditText.getText().length() >= 2) {

                                // Only the appointments, date and status children are overwritten.
                                // Other fields of the entry stay as they are.
                                attendanceDB.child(username).child(appointmentArrayList.get(position).getKey()).child("appointments").setValue(commentsEditText.getText().toString());
                                attendanceDB.child(username).child(appointmentArrayList.get(position).getKey()).child("date").setValue(dateTextView.getText().toString());

                                // The checkbox alone decides the new status, so unchecking it
                                // turns a completed entry back to "Incomplete".
                                if (completeCheckBox.isChecked()) {
                                    attendanceDB.child(username).child(appointmentArrayList.get(position).getKey()).child("status").setValue("Complete");
                                    appointmentArrayList.get(position).setStatus("Complete");
                                    completeCheckBox.setChecked(false);
                                } else {
                                    attendanceDB.child(username).child(appointmentArrayList.get(position).getKey()).child("status").setValue("Incomplete");
                                    appointmentArrayList.get(position).setStatus("Incomplete");

                                }
                                appointmentArrayList.get(position).setAppointments(commentsEditText.getText().toString().trim());
                                appointmentArrayList.get(position).setDate(dateTextView.getText().toString().trim());
                            } else {
                                Toast.makeText(view.getContext(), "Please enter Comments", Toast.LENGTH_SHORT).show();
                            }
                            // Both run in either branch, so the dialog also closes after the
                            // "Please enter Comments" toast.
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                }
            });

            return view;
        }
    }

    /**
     * Keeps the date label's background in step with its text by running the same check before and
     * after each change.
     */
    private class CustomTextWatcher implements TextWatcher {

        private String message = "";

        public CustomTextWatcher(String message){
            this.message = message;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Sees the old text; afterTextChanged then runs on the new text, so the final
            // background follows the new value.
            checkPreviousMessages(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPreviousMessages(s.toString());
        }

    }

    // Shows the calendar icon only while no date is set
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void checkPreviousMessages(String original) {
        // Blank or whitespace-only text counts as no date and shows the calendar icon; any other
        // text removes the background.
        if (original.toString().trim().equalsIgnoreCase("")){
            attendancedate.setBackground(getResources().getDrawable(R.drawable.ic_noun_calender_svg));
        }else {
            attendancedate.setBackground(null);
        }
    }

    private String spanned(String message){
        return String.valueOf(Html.fromHtml("<font color=\"#fac3a5\"><b>"+message+"</font></b>"));
    }
}
