/*
 * Shows the signed-in user's to-do tasks from a Firebase node keyed by company id and username,
 * lets the user add, edit, complete and delete them, and can schedule a reminder alarm for a new
 * task. onCreateView resolves the three database references and wires the inputs, then
 * taskListMethod attaches a value listener whose every firing rebuilds taskArrayList and hands it
 * to a fresh taskListViewAdapter through taskListSort. The adapter and the multi-choice mode both
 * change that same list and the database. Completing a task assigned by another user or a group
 * also sends a completion message to the messages or groupmessages tree. setReadFlag marks unread
 * tasks as read whenever the fragment starts, stops or is destroyed, and onDestroyView detaches
 * the list listener.
 */
package com.belrovo.chatapp.fragment_package;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.TaskGetSet;
import com.belrovo.chatapp.getset_package.UsernameDateGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.task_package.AlarmRecever;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Task extends Fragment{

    private EditText taskEditText;
    private View view;
    /**
     * Points at task/<companyid>/<username>; each child is one task under a push key, and that key
     * is copied into TaskGetSet with setKey so later writes can target the same child.
     */
    private DatabaseReference TaskDB;
    // The one live listener behind the list; onDestroyView removes it.
    private ValueEventListener taskListener;
    /**
     * Conversation root messages/<companyid>; the completion notice for a user-assigned task is
     * written under the assigner's node here.
     */
    private DatabaseReference MessageDB;
    /**
     * Group root groupmessages/<companyid>; completion notices for group tasks fan out to each
     * member under the group name here.
     */
    private DatabaseReference GroupMessageDB;
    private SharedPreferenceClass sharedPreferenceClass;
    private ListView taskListView;
    private ImageView savetask;
    private String username;
    /**
     * Replaced, not cleared, on every snapshot. The adapter receives this same list object, so its
     * removals and status changes show up here too, and the menu report and the multi-choice
     * handlers read the delete marks from it.
     */
    private ArrayList<TaskGetSet> taskArrayList;
    private PdfGlobalClass pdfGlobalClass;
    private Spinner getTime;
    private  EditText timeInNumb;
    private String timetemp="";
    private GlobalClass globalClass;
    private SwipeRefreshLayout taskSwipeRefreshLayout;
    private GPSTracker gpsTracker;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public Task(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_task, container, false);
        sharedPreferenceClass = new SharedPreferenceClass(getContext());
        globalClass = new GlobalClass(getContext());
        gpsTracker = new GPSTracker(getContext());
        pdfGlobalClass = new PdfGlobalClass(getContext());
        // The username from preferences is both the last path segment of TaskDB and the sender
        // name on outgoing completion messages.
        username = sharedPreferenceClass.get("username");
        TaskDB = FirebaseDatabase.getInstance().getReference().child("task").child(sharedPreferenceClass.get("companyid")).child(username);
        MessageDB= FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        GroupMessageDB = FirebaseDatabase.getInstance().getReference().child("groupmessages").child(sharedPreferenceClass.get("companyid"));
        taskListView=(ListView)view.findViewById(R.id.taskListView);
        taskSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.taskSwipeRefreshLayout);
        // A pull-to-refresh re-runs taskListMethod, which swaps in a new listener; the Firebase
        // client then delivers the current data to it, and that callback is what stops the
        // spinner.
        taskSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                taskListMethod();
            }
        });
        taskEditText = (EditText) view.findViewById(R.id.taskEditText);
        getTime = (Spinner) view.findViewById(R.id.spinner);
        timeInNumb = (EditText) view.findViewById(R.id.taskTime);
        // The watcher toggles the clock background of the count field as its text goes between
        // empty and non-empty.
        if (timeInNumb.getText().toString().trim() != null) {
            timetemp = timeInNumb.getText().toString();
            timeInNumb.addTextChangedListener(new CustomTextWatcher(timetemp));
        } else{
            timetemp = "0";
        }

        savetask = (ImageView) view.findViewById(R.id.taskSave);
        savetask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A task needs at least two non-blank characters; shorter input only shows a toast
                // and saves nothing.
                if(taskEditText.getText().toString().trim().length()>=2) {

                    // The spinner's unit text picks the multiplier to milliseconds, and an alarm
                    // is scheduled only when the count field is not empty; with no matching unit
                    // or an empty count, the task is still saved, just without a reminder.
                    if(getTime.getSelectedItem().toString().matches("Days") && !timeInNumb.getText().toString().matches("")) {
                        long notificationTime1 = Integer.parseInt(timeInNumb.getText().toString());
                        // Example: a count of 2 with "Days" gives 2 × 86,400,000 = 172,800,000 ms.
                        // The parsed int is widened to long before the multiply, so large counts
                        // do not wrap.
                        long day = 24 * 60 * 60 * 1000;
                        notificationTime1 *= day;
                        scheduleNotification(notificationTime1, taskEditText.getText().toString(), "High");
                    }
                    else if(getTime.getSelectedItem().toString().matches("Minutes") && !timeInNumb.getText().toString().matches("")) {
                        long notificationTime1 = Integer.parseInt(timeInNumb.getText().toString());
                        // Example: 15 "Minutes" gives 15 × 60,000 = 900,000 ms from now.
                        long minit = 60 * 1000;
                        notificationTime1 *= minit;
                        scheduleNotification(notificationTime1, taskEditText.getText().toString(), "High");
                    }
                    else if(getTime.getSelectedItem().toString().matches("Hours") && !timeInNumb.getText().toString().matches(""))
                    {
                        long notificationTime1 = Integer.parseInt(timeInNumb.getText().toString());
                        // Example: 3 "Hours" gives 3 × 3,600,000 = 10,800,000 ms from now.
                        long hour = 60 * 60 * 1000;
                        notificationTime1 *= hour;
                        scheduleNotification(notificationTime1, taskEditText.getText().toString(), "High");
                    }

                    // The record is built with the literals "High" and "Incomplete", the trimmed
                    // text, the current time as a string, the GPS location, and the raw count and
                    // unit text, so the unit is stored even when no alarm was set.
                    TaskGetSet taskGetSet = new TaskGetSet("true", "", "", "", taskEditText.getText().toString().trim(), String.valueOf(Calendar.getInstance().getTime()), gpsTracker.getLatLong(), "High", "Incomplete", "false",timeInNumb.getText().toString(),getTime.getSelectedItem().toString());
                    // push() stores the task under a new unique child key, and the following
                    // taskListMethod call swaps in a fresh listener that rebuilds the list with it
                    // included.
                    TaskDB.push().setValue(taskGetSet);
                    taskListMethod();
                    // Inputs are cleared only after their values have gone into the record and the
                    // alarm.
                    taskEditText.getText().clear();
                    timeInNumb.getText().clear();
                }
                else
                {
                    Toast.makeText(getContext(),"Please enter To Do Task",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Attaches the live task listener, then turns on multi-select for the same ListView.
        taskListMethod();
        multiChoiceView();



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unread tasks are marked read each time the fragment becomes visible, again when it
        // stops, and once more when it is destroyed; each call is a separate one-time read of
        // TaskDB.
        setReadFlag();
    }

    @Override
    public void onStop() {
        super.onStop();
        setReadFlag();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener must go with the view because its callback touches this view's ListView and
        // SwipeRefreshLayout; onCreateView always calls taskListMethod, so taskListener is set by
        // now.
        TaskDB.removeEventListener(taskListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setReadFlag();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the report item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pdf_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.report:
                try {

                    // The report covers every task in the current list; the viewer intent then
                    // opens <companyid>/<username>_Task.pdf under external storage, the same path
                    // the multi-select report uses.
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfTask(taskArrayList),"Task",3);
                        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" +username+"_"+ "Task.pdf");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // A chooser lets the user pick the PDF app, and NO_HISTORY keeps that
                        // viewer out of the back stack once the user leaves it. When no app can
                        // take the intent, the ActivityNotFoundException is caught and the tap
                        // shows nothing.
                        Intent intent2 = Intent.createChooser(intent, "Open File");
                        startActivity(intent2);
                }catch(ActivityNotFoundException e){

                }
                return true;
            case android.R.id.home:
                // The home (up) button closes the whole hosting activity, not just this fragment.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Sets a one-shot alarm delay ms from now that broadcasts to AlarmRecever with the task title,
     * the priority and an id. The id is the current millisecond time cut to int and also serves as
     * the PendingIntent request code, so alarms set at different moments get separate
     * PendingIntents instead of replacing one another.
     */
    public void scheduleNotification(long delay,String title,String prority) {

        Calendar c = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(getActivity(), AlarmRecever.class);
        intent.putExtra("TaskTitle",title);
        intent.putExtra("TaskPrority",prority);
        intent.putExtra("id",id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getActivity(), id, intent, PendingIntent.FLAG_ONE_SHOT);
        // AlarmManager.RTC uses wall-clock time and does not wake the device; an alarm that comes
        // due while the device sleeps is delivered at the next wake-up.
        alarmManager.set(AlarmManager.RTC, c.getTimeInMillis() + delay,pendingIntent);

    }

    /**
     * A blank count field, whitespace-only included, shows the clock drawable as its background
     * like a placeholder icon; any other text removes it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void checkPreviousMessages(String inputText)
    {
        if (inputText.trim().equalsIgnoreCase(""))
        {
            timeInNumb.setBackground(getResources().getDrawable(R.drawable.clock));
        }
        else {
            timeInNumb.setBackground(null);
        }

    }


    private void taskListMethod() {

        // Each call replaces the previous value listener. It stays attached until onDestroyView and
        // fires for every change under TaskDB. Each firing rebuilds the whole list from the
        // snapshot and installs a fresh adapter.
        if (taskListener != null) TaskDB.removeEventListener(taskListener);
        taskListener = TaskDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The spinner shows while the snapshot is turned into the list and hides once the
                // adapter is set; both happen within this one callback.
                taskSwipeRefreshLayout.setRefreshing(true);
                taskArrayList = new ArrayList<TaskGetSet>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Each child maps to a TaskGetSet. The push key is not part of the stored
                    // value, so it is copied in with setKey for later updates and deletes.
                    TaskGetSet taskGetSet = data.getValue(TaskGetSet.class);
                    taskGetSet.setKey(data.getKey());
                    taskArrayList.add(taskGetSet);
                }
                // The list keeps snapshot order, which is key order; for keys made by push() that
                // is creation order.
                taskListSort(taskArrayList);
                taskSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void taskListSort(ArrayList<TaskGetSet> taskArrayList) {

        // Each call creates a new adapter over the given list and selects the last row, so the
        // newest task is scrolled into view.
        taskListView.setAdapter(new taskListViewAdapter(taskArrayList));
        taskListView.setSelection(taskListView.getCount() - 1);
    }

    private void updatePush(){
        TaskDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot data:dataSnapshot.getChildren()) {
                    for(DataSnapshot map : data.getChildren()) {
                        String key = map.getKey();
                        TaskDB.child(data.getKey()).child(key).child("readStatus").setValue("true");
                        TaskDB.child(data.getKey()).child(key).child("taskType").setValue("");
                        TaskDB.child(data.getKey()).child(key).child("sendername").setValue("");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Binds each TaskGetSet to a fragment_task_list row and handles the row's two buttons: the
     * status icon completes or deletes the task, and the edit icon opens a dialog. Every change is
     * written to TaskDB and mirrored in the shared list before notifyDataSetChanged redraws.
     */
    private class taskListViewAdapter extends BaseAdapter {

        private ArrayList<TaskGetSet> taskGetSetArrayList;

        public taskListViewAdapter(ArrayList<TaskGetSet> taskGetSetArrayList) {
            this.taskGetSetArrayList = taskGetSetArrayList;
        }

        @Override
        public int getCount() {
            return taskGetSetArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return taskGetSetArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id, so ids do not stay the same across rebuilds or removals.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // When the ListView passes back an old row, only inflation is skipped; text, icons and
            // every listener below are set again for the new position.
            if(view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.fragment_task_list, viewGroup, false);
            }

            TextView taskTextView = (TextView) view.findViewById(R.id.taskDetails);
            ImageView taskStatus = (ImageView) view.findViewById(R.id.taskStatusImageView);
             ImageView taskalarm = (ImageView) view.findViewById(R.id.taskalaram);
             ImageButton taskedit = (ImageButton) view.findViewById(R.id.taskedit);



            taskTextView.setText(taskGetSetArrayList.get(position).getTask());

            // The bell icon is set only for tasks whose getBell() value is non-empty.
            if(!taskGetSetArrayList.get(position).getBell().equalsIgnoreCase("")){
                taskalarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_notifications));
            }

            // Incomplete tasks show the complete icon with plain text; any other status shows the
            // delete icon and strikes the text through. ANDing with the inverted flag clears only
            // the strike bit and ORing sets it, so the other paint flags stay as they were.
            if(taskGetSetArrayList.get(position).getTaskstatus().equalsIgnoreCase("Incomplete")) {
                taskStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_noun_complete_svg));
                taskTextView.setPaintFlags(taskTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            else{
                taskStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_delete_svg));
                taskTextView.setPaintFlags(taskTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            taskStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same icon acts in two steps: a tap marks an Incomplete task Complete,
                    // and a tap on a Complete task asks to delete it; any other status does
                    // nothing.
                    if(taskGetSetArrayList.get(position).getTaskstatus().equalsIgnoreCase("Incomplete")) {
                        String currentDate = String.valueOf(Calendar.getInstance().getTime());

                        // The completion notice holds a server-formatted date from GlobalClass,
                        // the user's name and the task text.
                        String message = "Task completed" + "\n" +"Date:" + globalClass.getServerDate(currentDate) + "\n" + "Name:" + username + "\n" + "Message:" + taskGetSetArrayList.get(position).getTask() + " \ud83d\u2705";

                        // A notice goes back only for a task of type "User" whose sender is set
                        // and is someone else, so tasks a user made for themselves send nothing.
                        if (!taskGetSetArrayList.get(position).getSendername().equalsIgnoreCase("") && !taskGetSetArrayList.get(position).getSendername().equalsIgnoreCase(username) && taskGetSetArrayList.get(position).getTaskType().equalsIgnoreCase("User")) {
                            // push().getKey() only makes a unique key under the user's own side of
                            // the conversation without writing there; the message itself is stored
                            // under sendername/sendername_username, with that key as its child
                            // name.
                            String key = MessageDB.child(username).child(username + "_" + taskGetSetArrayList.get(position).getSendername()).push().getKey();
                            MessageGetSet messageGetSet = new MessageGetSet(key, key, username,
                                    taskGetSetArrayList.get(position).getSendername(),
                                    message,
                                    "",
                                    "",
                                    currentDate,
                                    "",
                                    "",
                                    gpsTracker.getLatLong(),
                                    "",
                                    "",
                                    username,
                                    "",
                                    "false",
                                    "false",
                                    "false");
                            MessageDB.child(taskGetSetArrayList.get(position).getSendername()).child(taskGetSetArrayList.get(position).getSendername() + "_" + username).child(key).setValue(messageGetSet);

                        }
                        else if (!taskGetSetArrayList.get(position).getGroupname().equalsIgnoreCase("") && taskGetSetArrayList.get(position).getTaskType().equalsIgnoreCase("Group")) {
                            // For group tasks, GlobalClass splits the sender string into the
                            // member list; a single key is made and reused, so every member's copy
                            // under groupname/<member> has the same child key.
                            ArrayList<UsernameDateGetSet> usernameDateGetSets = globalClass.getSplitUserDate(taskGetSetArrayList.get(position).getSendername());
                            String key = GroupMessageDB.child(username).push().getKey();
                            for (int i=0;i<usernameDateGetSets.size();i++){
                                MessageGetSet messageGetSet = new MessageGetSet(key, key, username,
                                        usernameDateGetSets.get(i).getUsername(),
                                        message,
                                        "",
                                        "",
                                        currentDate,
                                        "",
                                        "",
                                        gpsTracker.getLatLong(),
                                        "",
                                        "",
                                        username,
                                        "",
                                        "false",
                                        "false",
                                        "false");
                                GroupMessageDB.child(taskGetSetArrayList.get(position).getGroupname()).child(usernameDateGetSets.get(i).getUsername()).child(key).setValue(messageGetSet);

                            }

                        }

                        // The status is written to the database and also set locally so the row
                        // redraws at once; the live listener rebuilds the list again when it sees
                        // the change.
                        TaskDB.child(taskGetSetArrayList.get(position).getKey()).child("taskstatus").setValue("Complete");
                        taskGetSetArrayList.get(position).setTaskstatus("Complete");
                        notifyDataSetChanged();

                    }
                    else if(taskGetSetArrayList.get(position).getTaskstatus().equalsIgnoreCase("Complete")){
                        // Deletion needs a confirmation that cannot be dismissed by tapping
                        // outside; "No" only shows a toast.
                        AlertDialog.Builder mainDialog = new AlertDialog.Builder(getActivity());
                        mainDialog.setTitle("Confirmation!");
                        mainDialog.setMessage("Do you want to delete selected record(S)?");
                        mainDialog.setCancelable(false);
                        mainDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The database child and the list entry are both removed using the
                                // position captured when this row was bound.
                                TaskDB.child(taskGetSetArrayList.get(position).getKey()).getRef().removeValue();
                                taskGetSetArrayList.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                        mainDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(getActivity(),"Cancel",Toast.LENGTH_SHORT).show();
                            }
                        });
                        mainDialog.show();
                    }

                }
            });

            taskedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment's view field is reached through Task.this because this
                    // listener's own view parameter shadows it.
                    final Dialog tempdialog = new Dialog(Task.this.view.getContext());
                    tempdialog.setContentView(R.layout.custom_dailog);
                    tempdialog.show();
                    final EditText edittaskDetails = (EditText) tempdialog.findViewById(R.id.input_task_notes);
                    final CheckBox checkbox = (CheckBox) tempdialog.findViewById(R.id.checkbox);
                    final Button btn_save = (Button) tempdialog.findViewById(R.id.btn_save);
                    final Button btn_cancel = (Button) tempdialog.findViewById(R.id.btn_cancel);

                    edittaskDetails.setText(taskGetSetArrayList.get(position).getTask());
                    // The checkbox starts checked only for a Complete task, so saving it untouched
                    // keeps the current state.
                    if(taskGetSetArrayList.get(position).getTaskstatus().equalsIgnoreCase("Complete")){
                        checkbox.setChecked(true);
                    }
                    else
                    {
                        checkbox.setChecked(false);
                    }
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tempdialog.dismiss();
                        }
                    });
                    btn_save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String token = edittaskDetails.getText().toString().trim();
                            // Only text of at least two trimmed characters is saved. The text and
                            // the checkbox status are written to the task's task and taskstatus
                            // children rather than replacing the record, so its other fields stay.
                            if(token.length()>=2) {
                                taskGetSetArrayList.get(position).setTask(token);
                                DatabaseReference getTaskKey = TaskDB.child(taskGetSetArrayList.get(position).getKey());
                                getTaskKey.child("task").setValue(edittaskDetails.getText().toString());
                                if(checkbox.isChecked()) {
                                    getTaskKey.child("taskstatus").setValue("Complete");
                                    taskGetSetArrayList.get(position).setTaskstatus("Complete");
                                }
                                else
                                {
                                    getTaskKey.child("taskstatus").setValue("Incomplete");
                                    taskGetSetArrayList.get(position).setTaskstatus("Incomplete");
                                }

                            }else
                            {
                                Toast.makeText(view.getContext(), "Please enter To Do Task", Toast.LENGTH_SHORT).show();
                            }
                            // The list redraws and the dialog closes even when the text was too
                            // short, so the user must reopen the dialog to try again.
                            notifyDataSetChanged();
                            tempdialog.dismiss();
                        }
                    });
                }
            });


            return view;
        }
    }

    /**
     * A long-press starts a contextual selection mode. Each row's check change is mirrored into
     * the task's delete flag, and the action bar's delete and report items work on the flagged
     * tasks.
     */
    private void multiChoiceView(){
        taskListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        taskListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean checked) {
                actionMode.setTitle(taskListView.getCheckedItemCount() + " Selected");
                // Turning transcript mode off stops the list from jumping to the bottom while rows
                // are being picked.
                taskListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // The flag flips on every check change, so checking then unchecking a row returns
                // it to "false".
                if(taskArrayList.get(i).getDelete().equalsIgnoreCase("true"))
                    taskArrayList.get(i).setDelete("false");
                else
                    taskArrayList.get(i).setDelete("true");
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // The marks of an ended selection are cleared here, as the next one begins: the
                // bar closes before a confirmation is answered, and the dialog still reads them.
                for (TaskGetSet task : taskArrayList) task.setDelete("false");
                actionMode.getMenuInflater().inflate(R.menu.multiselect_menu,menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                AlertDialog.Builder mainDialogImage = new AlertDialog.Builder(getActivity());
                switch (menuItem.getItemId()){

                    case R.id.delete:
                        mainDialogImage.setMessage("Do you  want to delete selected record(s)?");
                        mainDialogImage.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                        mainDialogImage.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deleting walks the current list, removing each flagged task from
                                // the database and the list, then re-attaches the listener so the
                                // view is rebuilt from what remains.
                                for (int j=0;j<taskArrayList.size();j++){
                                    if(taskArrayList.get(j).getDelete().equalsIgnoreCase("true")){
                                        TaskDB.child(taskArrayList.get(j).getKey()).getRef().removeValue();
                                        taskArrayList.remove(j);
                                        // the next item has shifted into index j
                                        j--;
                                    }
                                }
                                taskListMethod();
                            }
                        });
                        AlertDialog alertDialog = mainDialogImage.create();
                        alertDialog.setTitle("Confirmation");
                        alertDialog.show();
                        break;
                    case R.id.report:
                        // The report takes only the flagged tasks, in list order; with none
                        // flagged, pdfTask receives an empty list.
                        ArrayList<TaskGetSet> noteTakingArrayList1 = new ArrayList<TaskGetSet>();
                        for(int j=0;j<taskArrayList.size();j++){
                            if(taskArrayList.get(j).getDelete().equalsIgnoreCase("true"))
                                noteTakingArrayList1.add(taskArrayList.get(j));
                        }
                        try {
                            pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfTask(noteTakingArrayList1),"Task",3);
                            // Same file path and viewer flow as the options-menu report.
                            File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" +username+"_"+ "Task.pdf");
                           Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            Intent intent2 = Intent.createChooser(intent, "Open File");
                            startActivity(intent2);
                        }catch (ActivityNotFoundException e){

                        }
                        break;
                }
                // Both actions end the selection mode right away, while any confirmation dialog
                // stays open on its own.
                actionMode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
    }

    /**
     * beforeTextChanged sees the old text and afterTextChanged sees the new one, so after each
     * edit the clock background matches the final content.
     */
    private class CustomTextWatcher implements TextWatcher {
        private String message;

        public CustomTextWatcher(String message) {
            this.message = message;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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

    /**
     * Reads TaskDB once and marks every task whose readStatus is "false" as read.
     */
    private void setReadFlag(){
        // A single-value listener fires once and detaches itself, so repeated lifecycle calls do
        // not pile up listeners on TaskDB.
        TaskDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<TaskGetSet> taskGetSets = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    TaskGetSet taskGetSet = data.getValue(TaskGetSet.class);
                    // The key is needed because the readStatus write below is addressed by each
                    // task's push key, and only that one field is changed.
                    taskGetSet.setKey(data.getKey());
                    taskGetSets.add(taskGetSet);
                }
                for (int i=0;i<taskGetSets.size();i++){
                    // Only "false" values are rewritten.
                    if(taskGetSets.get(i).getReadStatus().equalsIgnoreCase("false")){
                        TaskDB.child(taskGetSets.get(i).getKey()).child("readStatus").setValue("true");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
