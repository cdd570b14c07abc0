/*
 * Shows the signed-in user's archived chat messages as a list with multi-select, and lets the user
 * copy, share, report as PDF, delete or move messages to the locker. onCreateView reads the
 * username and company id from shared preferences, points references at the company's users and
 * archive branches, and registers two value listeners. One listener refreshes usersArrayList. The
 * other rebuilds messageArrayList and the parallel selectedMessagesArrayList, then sets a fresh
 * MessageListAdapter. Both lists hold the same child at the same index, so the bulk actions read
 * selection marks by index. onDestroyView removes both listeners, while per-row popup menus act on
 * one message and can open a map dialog with a geocoded address.
 */
package com.belrovo.chatapp.fragment_package;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.daasuu.bl.BubbleLayout;
import com.firebase.client.Firebase;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.belrovo.chatapp.ForwardMessages;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.SelectedMessages;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.PopupTableAndImage;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Silences lint about ignored return values and about calls to APIs marked visible only for tests.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "VisibleForTests"})
public class Archive extends Fragment {


    // Formats server dates and loads profile images for each row in getView.
    private GlobalClass globalClass;
    private SharedPreferenceClass sharedPreferenceClass;
    // Both references are scoped to the company id read in onCreateView. Callers add the username
    // as a further child of ArchiveDB, so each user has their own archive.
    private DatabaseReference UserDB, ArchiveDB;
    // storageReference is set to the storage root in onCreateView.
    private StorageReference FilePathStorage = null, storageReference = null;
    private View view;
    private ListView messageListView;
    // Starts empty, so rows built before the users snapshot arrives find no match and keep the
    // layout's default profile image.
    private ArrayList<UsersGetSet> usersArrayList = new ArrayList<>();
    // Null until the first archive snapshot arrives, and replaced as a whole on every later one.
    private ArrayList<MessageGetSet> messageArrayList;
    private ArrayList<String> downloadedUrlArrayList;
    // One entry per message, at the same index as in messageArrayList. The action-mode handlers
    // toggle and read the marks here, then look up the message with the same index.
    private ArrayList<SelectedMessages> selectedMessagesArrayList;
    private PdfGlobalClass pdfGlobalClass;
    // Read once in onCreateView and used to build the archive and locker paths.
    private String username = "", filepath = "";
    private double progress = 0;
    private Uri fileUriPath;
    private GPSTracker gpsTracker;
    // The live users and archive listeners of the shown view; onDestroyView removes them.
    private ValueEventListener usersListener, messagesListener;

    // setHasOptionsMenu makes the host call onCreateOptionsMenu and onOptionsItemSelected for this
    // fragment.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_archive, container, false);
        // The helpers are built first because the Firebase paths below need the company id from
        // preferences.
        sharedPreferenceClass = new SharedPreferenceClass(getContext());
        globalClass = new GlobalClass(getContext());
        gpsTracker = new GPSTracker(getContext());
        pdfGlobalClass = new PdfGlobalClass(getContext());
        username = sharedPreferenceClass.get("username");
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.bg_messages);

        //*************************************************************************************************************
        // Firebase database and storage reference connection statement
        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        ArchiveDB = FirebaseDatabase.getInstance().getReference().child("archive").child(sharedPreferenceClass.get("companyid"));
        // keepSynced keeps a local copy of the whole company archive up to date, even while no
        // listener is attached.
        ArchiveDB.keepSynced(true);
        // Firebase storage reference connection statement
        storageReference = FirebaseStorage.getInstance().getReference();

        // Firebase connection statement
        Firebase.setAndroidContext(getActivity());
        //*************************************************************************************************************
        messageListView = (ListView) view.findViewById(R.id.messageListView);
        // With false, this list is not treated as a scroll container when the soft keyboard opens,
        // so the window is not resized on its account.
        messageListView.setScrollContainer(false);
        // The users listener is registered before messages, because rows look up profile images in
        // usersArrayList. Until it fires the list is empty and rows show no profile image.
        getUsers();
        getMessages();
        // The multi-choice handlers index selectedMessagesArrayList, which is only assigned once
        // the archive listener delivers its first snapshot.
        multiChoiceView();
        return view;
    }

    // Detaching the listeners stops later snapshots from setting adapters on a list that belongs
    // to a destroyed view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserDB.removeEventListener(usersListener);
        // This has to name the same child path the listener was added on. Both this line and
        // getMessages use the stored username.
        ArchiveDB.child(username).removeEventListener(messagesListener);
    }

    // The report item in this menu is handled in onOptionsItemSelected.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.new_lookups_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Report exports every archived message. Home is consumed without any navigation. Other
        // ids go to the superclass.
        switch (item.getItemId()) {

            case R.id.report:
                try {
                    // Passes the full message list with the "My Archive" title. The viewer intent
                    // then opens the file at the path built next from the company id, the username
                    // and that same title.
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfChat(messageArrayList), "My Archive", 4);
                    // The result is external storage, then the company id, then "<username>_My
                    // Archive.pdf".
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + sharedPreferenceClass.get("username") + "_" + "My Archive" + ".pdf");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the
                    // user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(Intent.createChooser(intent, "Open File"));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            // Returning true consumes the home press, so nothing further happens.
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // In CHOICE_MODE_MULTIPLE_MODAL a long press starts the contextual action bar, and each later
    // tap toggles a row.
    private void multiChoiceView() {

        messageListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        messageListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The bar title shows the number of checked rows, for example "3".
                mode.setTitle(messageListView.getCheckedItemCount() + "");
                // Disabling transcript mode stops the list from jumping to the bottom while rows
                // are being picked.
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // Flips the stored mark instead of copying the checked flag. It stays in step with
                // the list only because onCreateActionMode sets every mark to false at the start.
                // Checking a row turns false into true, and unchecking it turns it back to false.
                selectedMessagesArrayList.get(position).setSelectItems(!selectedMessagesArrayList.get(position).isSelectItems());
            }

            @Override
            public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
                // The marks of an ended selection are cleared here, as the next one begins: the
                // bar closes before a confirmation is answered, and the dialog still reads them.
                for (SelectedMessages selectedMessages : selectedMessagesArrayList) selectedMessages.setSelectItems(false);
                mode.getMenuInflater().inflate(R.menu.message_operation_menu, menu);
                // The archive item is hidden in this list.
                menu.findItem(R.id.archivePopup).setVisible(false);
                // Every item except the last two is forced into the bar. With seven items, the
                // first five always show and the last two keep their menu-resource setting.
                for (int i = 0; i < menu.size() - 2; i++) {
                    menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns true without changing the menu built in onCreateActionMode.
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                // One builder per click, shared by the locker and delete confirmations.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                switch (item.getItemId()) {

                    case R.id.copyMessage:

                        String copiedMessage = "";
                        // Walks messages by index and reads the mark at the same index. Each
                        // selected text gets a leading newline, so "a" and "b" give "\na\nb".
                        for (int i = 0; i < messageArrayList.size(); i++) {
                            if (selectedMessagesArrayList.get(i).isSelectItems()) {
                                copiedMessage += "\n" + messageArrayList.get(i).getMessage();
                            }
                        }
                        ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", copiedMessage.toString()));
                        // The toast shows right after the clip is set, even when no row carried a
                        // mark.
                        Toast.makeText(getActivity(), "Copied", Toast.LENGTH_SHORT).show();

                        mode.finish();
                        break;

                    // Asks first. On Yes, each selected message is copied into the user's locker
                    // branch and then removed from the archive.
                    case R.id.lockerPopup:
                        builder
                                .setMessage("Do you  want to Move selected record(s) to Locker ?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        // Cancelling shows a toast and closes the bar.
                                        Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                                        mode.finish();
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {

                                        // Each archive removal triggers the archive listener,
                                        // which rebuilds both lists and the adapter.
                                        for (int i = 0; i < messageArrayList.size(); i++) {
                                            if (selectedMessagesArrayList.get(i).isSelectItems()) {

                                                //*************************************************************************************************************
                                                // Push message table to firebase
                                                DatabaseReference LockerDB = FirebaseDatabase.getInstance().getReference().child("locker").child(sharedPreferenceClass.get("companyid")).child(username);
                                                // push().getKey() makes a new unique key on the
                                                // client without writing anything.
                                                String messageKey = LockerDB.push().getKey();
                                                // The new key fills both of the first two arguments.
                                                // The text, file, thumbnail, date, location and
                                                // originator are copied from the archived message.
                                                MessageGetSet messageGetSet = new MessageGetSet(messageKey, messageKey, username, "Locker",
                                                        messageArrayList.get(i).getMessage(),
                                                        messageArrayList.get(i).getFilepath(),
                                                        messageArrayList.get(i).getThumppath(),
                                                        messageArrayList.get(i).getDate(),
                                                        "", "", messageArrayList.get(i).getLocation(), "", "",
                                                        messageArrayList.get(i).getOriginator(), "", "false", "true", "false");
                                                // The locker write and the archive removal below are
                                                // each sent as soon as they are called. The removal
                                                // does not wait for the write to finish.
                                                LockerDB.child(messageKey).setValue(messageGetSet);
                                                //*************************************************************************************************************
                                                //*****************************************************************************************************
                                                //Delete Messages
                                                ArchiveDB.child(username).child(messageArrayList.get(i).getKey()).getRef().removeValue();
                                                //*****************************************************************************************************
                                            }
                                        }
                                    }
                                });
                        // The break after show() leads to mode.finish at the end of this method.
                        AlertDialog reMoveAlertDialog = builder.create();
                        reMoveAlertDialog.setTitle("Confirmation");
                        reMoveAlertDialog.show();
                        break;

                    // Hides the item and returns early, so this is the one branch that leaves the
                    // bar open.
                    case R.id.archivePopup:

                        item.setVisible(false);
                        return true;

                    case R.id.shareMessage:

                        String shareMessage = "";
                        String shareFilepath = "";
                        // Retrieving selected records into Attached files and message
                        for (int i = 0; i < selectedMessagesArrayList.size(); i++) {
                            if (selectedMessagesArrayList.get(i).isSelectItems()) {

                                // Three branches. A text-only message adds only its text, a file
                                // without text only its path, and any other message both. All
                                // texts come first, then all paths, each on its own line: "hi"
                                // plus files "a.pdf" and "b.pdf" gives "\nhi" + "\na.pdf\nb.pdf".
                                if (selectedMessagesArrayList.get(i).getFilepath().equalsIgnoreCase("") && !selectedMessagesArrayList.get(i).getMessage().equalsIgnoreCase("")) {
                                    shareMessage += "\n" + selectedMessagesArrayList.get(i).getMessage().toString();
                                } else if (!selectedMessagesArrayList.get(i).getFilepath().equalsIgnoreCase("") && selectedMessagesArrayList.get(i).getMessage().equalsIgnoreCase("")) {
                                    shareFilepath += "\n" + selectedMessagesArrayList.get(i).getFilepath().toString();
                                } else {
                                    shareMessage += "\n" + selectedMessagesArrayList.get(i).getMessage().toString();
                                    shareFilepath += "\n" + selectedMessagesArrayList.get(i).getFilepath().toString();
                                }
                            }
                        }

                        // Intent for share the messages
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Everything goes as a single plain-text extra: all texts first, then all
                        // file paths.
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + shareFilepath);
                        startActivity(Intent.createChooser(shareIntent, "Share Using"));
                        mode.finish();
                        break;
                    // Builds the PDF from the selected messages only, keeping their list order. It
                    // then opens the same "My Archive" file path as the menu report.
                    case R.id.report:
                        ArrayList<MessageGetSet> messageGetSets = new ArrayList<>();
                        for (int i = 0; i < messageArrayList.size(); i++) {
                            if (selectedMessagesArrayList.get(i).isSelectItems()) {
                                messageGetSets.add(messageArrayList.get(i));
                            }
                        }
                        try {
                            pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfChat(messageGetSets), "My Archive", 4);
                            File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + username + "_" + "My Archive" + ".pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(Intent.createChooser(intent, "Open File"));

                        } catch (ActivityNotFoundException ex) {
                            // When no app can show a PDF, the error is printed and the bar still
                            // closes below.
                            ex.printStackTrace();
                        }

                        mode.finish();
                        break;

                    // Asks first. On Yes, each selected message is removed by the key that
                    // getMessages stored on it.
                    case R.id.deleteMessage:

                        // For Alert Dialog Start //
                        builder
                                .setMessage("Do you  want to delete selected record(s)?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {

                                        // Removals are keyed by archive key, not by position, so
                                        // index shifts caused by listener rebuilds do not change
                                        // which child is removed.
                                        for (int i = 0; i < messageArrayList.size(); i++) {

                                            if (selectedMessagesArrayList.get(i).isSelectItems()) {

                                                //*****************************************************************************************************
                                                //Delete Messages
                                                ArchiveDB.child(username).child(messageArrayList.get(i).getKey()).getRef().removeValue();
                                                //*****************************************************************************************************
                                            }
                                        }
                                        mode.finish();
                                    }
                                });

                        AlertDialog deleteAlertDialog = builder.create();
                        deleteAlertDialog.setTitle("Confirmation");
                        deleteAlertDialog.show();
                        break;
                }
                // Every case except the archive item ends the action mode here.
                mode.finish();
                return true;
            }

            // Leaves the marks as they are when the bar closes.
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

    }

    public void getUsers() {
        // A listener for as long as the view lives. The user list is replaced as a whole on every
        // change under the company's users branch.
        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list replaces the old one. Rows read the field when they are built, so
                // rows built after this point see the new users.
                usersArrayList = new ArrayList<>();
                for (DataSnapshot users : dataSnapshot.getChildren()) {
                    // Each child under the company's users branch is mapped onto UsersGetSet by
                    // field name.
                    UsersGetSet usersGetSet = users.getValue(UsersGetSet.class);
                    usersArrayList.add(usersGetSet);
                }
            }

            // On a cancelled read the current user list is kept.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Listens to archive/<companyid>/<username> for as long as the view lives. Every change
    // rebuilds both lists from the full snapshot.
    private void getMessages() {

        messagesListener = ArchiveDB.child(sharedPreferenceClass.get("username")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                messageArrayList = new ArrayList<>();
                // Both lists are built in one loop over the same children, so they always have the
                // same size and order.
                selectedMessagesArrayList = new ArrayList<>();
                for (DataSnapshot messages : dataSnapshot.getChildren()) {
                    String messageKey = messages.getKey();
                    MessageGetSet messageTable = messages.getValue(MessageGetSet.class);
                    // The child key is stored on the message because the delete and locker actions
                    // build their removal paths from it.
                    messageTable.setKey(messageKey);
                    messageArrayList.add(messageTable);
                    // The same child is mapped a second time as a SelectedMessages. This gives the
                    // share action each message's text and file path at the matching index.
                    SelectedMessages selectedMessages = messages.getValue(SelectedMessages.class);
                    selectedMessagesArrayList.add(selectedMessages);
                }
                // A new adapter is set on every snapshot. It gets the list just built, not a
                // shared one.
                messageListView.setAdapter(new MessageListAdapter(getActivity(), messageArrayList));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Inside this class, messageArrayList means the adapter's own field, which shadows the
    // fragment's field. Row actions therefore act on the snapshot this adapter was built with.
    private class MessageListAdapter extends BaseAdapter {

        /**
         * The list passed in by getMessages for one snapshot.
         */
        private ArrayList<MessageGetSet> messageArrayList;
        private Context context;
        private boolean commonDateFlag = false;

        public MessageListAdapter(Context context, ArrayList<MessageGetSet> messageArrayList) {
            this.context = context;
            this.messageArrayList = messageArrayList;
        }

        @Override
        public int getCount() {
            return messageArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return messageArrayList.get(i);
        }

        /**
         * The annotation only silences lint about API level and has no effect at run time.
         */
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public View getView(final int position, View currentView, ViewGroup parent) {

            // Inflates a new row on every call and ignores currentView, so no views or listeners
            // carry over between rows.
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view;
            // Messages sent by the signed-in user use the right-hand bubble, and all others use
            // the left. The match ignores case, so "Alice" and "alice" both go right.
            if (sharedPreferenceClass.get("username").equalsIgnoreCase(messageArrayList.get(position).getFrom())) {
                view = inflater.inflate(R.layout.message_right, null);
            } else {
                view = inflater.inflate(R.layout.message_left, null);
            }
            final AppCompatImageView profileImageView = (AppCompatImageView) view.findViewById(R.id.profileImageView);
            BubbleLayout bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);
            AppCompatTextView nameTextView = (AppCompatTextView) view.findViewById(R.id.nameTextView);
            final AppCompatTextView dateTextView = (AppCompatTextView) view.findViewById(R.id.dateTextView);
            AppCompatImageView optionImageView = (AppCompatImageView) view.findViewById(R.id.optionAppCompatImageView);
            LinearLayout chatMessageLinearLayout = (LinearLayout) view.findViewById(R.id.chatMessageLinearLayout);
            LinearLayout originatorLinearLayout = (LinearLayout) view.findViewById(R.id.originatorLinearLayout);
            AppCompatTextView originatorTextView = (AppCompatTextView) view.findViewById(R.id.originatorTextView);
            LinearLayout tagsLinearLayout = (LinearLayout) view.findViewById(R.id.tagsLinearLayout);
            // Tags are never shown in this list.
            tagsLinearLayout.setVisibility(View.GONE);

            LinearLayout approvalLinearLayout = (LinearLayout) view.findViewById(R.id.approvalLinearLayout);
            AppCompatImageView approvalImageView = (AppCompatImageView) view.findViewById(R.id.approvalImageView);
            AppCompatTextView approvalDateTextView = (AppCompatTextView) view.findViewById(R.id.approvalDateTextView);
            LinearLayout criticalLinearLayout = (LinearLayout) view.findViewById(R.id.criticalLinearLayout);
            AppCompatImageView smsImageView = (AppCompatImageView) view.findViewById(R.id.smsImageView);
            AppCompatImageView mailImageView = (AppCompatImageView) view.findViewById(R.id.mailImageView);


            // Kept final so the popup's copy action can capture it.
            final String MessageText = messageArrayList.get(position).getMessage();
            final String FilePath = messageArrayList.get(position).getFilepath();
            String ThumpPath = messageArrayList.get(position).getThumppath();

            // This statement for attach layout for chat table
            PopupTableAndImage popupTableAndImage = new PopupTableAndImage(getActivity());
            // The message body, with text, attachment and thumbnail, is built by
            // PopupTableAndImage and added to the row's container.
            View ll = popupTableAndImage.messageLinearLayout(MessageText, "", FilePath, ThumpPath);
            chatMessageLinearLayout.addView(ll);

            nameTextView.setText(messageArrayList.get(position).getFrom());
            dateTextView.setText(globalClass.getServerDate(messageArrayList.get(position).getDate()));

            // Every user whose name matches the sender, ignoring case, gets a getProfile call on
            // this row's image view. With no match the layout's default image stays.
            for (int i = 0; i < usersArrayList.size(); i++) {
                if (messageArrayList.get(position).getFrom().equalsIgnoreCase(usersArrayList.get(i).getUsername())) {

                    globalClass.getProfile(usersArrayList.get(i).getProfile(), usersArrayList.get(i).getUsername(), profileImageView, i);
                }
            }
            // The originator line is hidden when the original sender is the signed-in user.
            // Otherwise it shows as "Originator : <name>".
            if (messageArrayList.get(position).getOriginator().equalsIgnoreCase(username)) {
                originatorLinearLayout.setVisibility(View.GONE);
            } else {
                originatorTextView.setText("Originator : " + messageArrayList.get(position).getOriginator());
            }

            optionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View optionView) {
                    // The themed wrapper gives the popup the PopupMenu style.
                    ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(ctw, optionView);
                    popup.getMenuInflater().inflate(R.menu.chatpage_popup_menu, popup.getMenu());
                    // Force the popup menu to show its icons
                    try {
                        // Uses reflection to find the popup's private mPopup helper and call
                        // setForceShowIcon(true) on it, so menu icons are drawn. If any step
                        // fails, the error is printed and the menu shows without icons.
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                // Looks up the helper's own runtime class, so getMethod searches
                                // that class's public methods, inherited ones included.
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method method = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                method.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The reply, archive, reminder and thread items are hidden for archived
                    // messages.
                    Menu menu = popup.getMenu();
                    menu.findItem(R.id.replyPopup).setVisible(false);
                    menu.findItem(R.id.archivePopup).setVisible(false);
                    menu.findItem(R.id.reminderPopup).setVisible(false);
                    menu.findItem(R.id.reminderMePopup).setVisible(false);
                    menu.findItem(R.id.reminderAllPopup).setVisible(false);
                    menu.findItem(R.id.threadPopup).setVisible(false);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            switch (item.getItemId()) {

                                // Copies only the message text, not its file path.
                                case R.id.copyPopup:

                                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("label", MessageText);
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(getActivity(), "Text message copied", Toast.LENGTH_SHORT).show();
                                    break;

                                case R.id.forwardPopup:

                                    Intent intent = new Intent(getActivity(), ForwardMessages.class);
                                    // The whole MessageGetSet goes as an extra, so it must be
                                    // Serializable or Parcelable for this call to compile.
                                    intent.putExtra("forwardMessageGetSet", messageArrayList.get(position));
                                    startActivity(intent);
                                    break;

                                case R.id.sharePopup:

                                    Intent intentForShare = new Intent(Intent.ACTION_SEND);
                                    intentForShare.setType("text/plain");
                                    // The empty-string prefix makes the extra a String. A null
                                    // message becomes "null".
                                    intentForShare.putExtra(Intent.EXTRA_TEXT, "" + messageArrayList.get(position).getMessage());
                                    startActivity(Intent.createChooser(intentForShare, "Share Using"));
                                    break;
                                case R.id.locationPopup:
                                    // The stored location is expected as "latitude,longitude".
                                    gpsLocationPopup(messageArrayList.get(position).getLocation());
                                    break;


                                // Unlike the bulk action, this moves the message to the locker at
                                // once, with no confirmation. It uses the same copy-then-remove
                                // steps.
                                case R.id.lockerPopup:

                                    //*************************************************************************************************************
                                    // Push message table to firebase
                                    DatabaseReference LockerDB = FirebaseDatabase.getInstance().getReference().child("locker").child(sharedPreferenceClass.get("companyid")).child(username);
                                    String messageKey = LockerDB.push().getKey();
                                    MessageGetSet messageGetSet = new MessageGetSet(messageKey, messageKey, username, "Locker",
                                            messageArrayList.get(position).getMessage(),
                                            messageArrayList.get(position).getFilepath(),
                                            messageArrayList.get(position).getThumppath(),
                                            messageArrayList.get(position).getDate(),
                                            "", "", messageArrayList.get(position).getLocation(), "", "",
                                            messageArrayList.get(position).getOriginator(), "", "false", "true", "false");
                                    LockerDB.child(messageKey).setValue(messageGetSet);
                                    //*************************************************************************************************************
                                    //*****************************************************************************************************
                                    //Delete Messages
                                    ArchiveDB.child(username).child(messageArrayList.get(position).getKey()).getRef().removeValue();
                                    //*****************************************************************************************************

                                    Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
                                    break;

                                // Deletes only this row's message, once the user confirms.
                                case R.id.deletePopup:

                                    // For Alert Dialog Start //
                                    builder
                                            .setMessage("Do you  want to delete selected record(s)?")
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int id) {
                                                    Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int id) {


                                                    //*****************************************************************************************************
                                                    //Delete Messages
                                                    ArchiveDB.child(username).child(messageArrayList.get(position).getKey()).getRef().removeValue();
                                                    //*****************************************************************************************************
                                                }
                                            });

                                    AlertDialog reMoveAlertDialog = builder.create();
                                    reMoveAlertDialog.setTitle("Confirmation");
                                    reMoveAlertDialog.show();
                                    break;
                            }
                            // Returns false whichever item was picked.
                            return false;
                        }
                    });
                    popup.show();
                }
            });

            return view;
        }

        /**
         * The id is the row position, so ids change when the list is rebuilt.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Every row is enabled, so every row can be checked in the multi-choice mode.
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    // Splits the location on commas and parses the first two parts. "12.97,77.59" gives latitude
    // 12.97 and longitude 77.59. Text without a comma leaves both at 0.0. A part that is not a
    // number makes Double.valueOf throw NumberFormatException, which this method does not catch.
    private void gpsLocationPopup(String location) {

        double latitude = 0.0, longitude = 0.0;
        if (location.contains(",")) {
            String[] splitedLocation = location.split(",");
            latitude = Double.valueOf(splitedLocation[0]);
            longitude = Double.valueOf(splitedLocation[1]);
        }

        // The dialog is shown before the map is set up. The map then draws into the visible
        // dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.SpinnerThemeDialog);
        View view = View.inflate(getActivity(), R.layout.geolocation_layout, null);
        // A transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


        MapView mapView = (MapView) dialog.findViewById(R.id.mapView);
        // A MapView outside a map fragment must get its lifecycle calls forwarded. onCreate and
        // onResume are passed on here so the map starts drawing.
        mapView.onCreate(null);
        mapView.onResume();
        AppCompatTextView addressTextView = (AppCompatTextView) dialog.findViewById(R.id.addressTextView);
        // The address is looked up right away through getLatitudeLongitudeAddress, using the
        // parsed coordinates.
        addressTextView.setText(getLatitudeLongitudeAddress(latitude, longitude));
        AppCompatImageView closeLocationImageView = (AppCompatImageView) dialog.findViewById(R.id.closeLocationImageView);
        closeLocationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Final copies are needed because the map callbacks below capture them.
        final double finalLatitude = latitude;
        final double finalLongitude = longitude;
        // The callback runs once the map is ready.
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                LatLng latLng = new LatLng(finalLatitude, finalLongitude);
                // Zoom 10 centres the camera on the parsed point at roughly city scale.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f));
                googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("From Message")
                        .snippet("Long press and move the marker if needed.")
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map))
                        .draggable(true));

                // If neither location permission is granted, the method stops here. The camera
                // move and marker are already applied, but the UI settings and info window adapter
                // are not.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Rotation, compass and zoom buttons are turned off. Scroll and pinch-zoom
                // gestures stay on.
                UiSettings mUiSettings = googleMap.getUiSettings();
                mUiSettings.setCompassEnabled(false);
                mUiSettings.setRotateGesturesEnabled(false);
                mUiSettings.setScrollGesturesEnabled(true);
                mUiSettings.setZoomControlsEnabled(false);
                mUiSettings.setZoomGesturesEnabled(true);

                if (googleMap != null) {
                    // getInfoWindow returns null, so the map keeps its default frame and fills it
                    // with the view from getInfoContents.
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            // The info window shows the marker title and the address of the parsed
                            // coordinates. It does not use the marker's current position.
                            View view = getLayoutInflater().inflate(R.layout.geolocation_address_layout, null);
                            AppCompatTextView localityTextView = (AppCompatTextView) view.findViewById(R.id.locality);
                            AppCompatTextView addressTextView = (AppCompatTextView) view.findViewById(R.id.address);
                            localityTextView.setText(marker.getTitle());
                            addressTextView.setText(getLatitudeLongitudeAddress(finalLatitude, finalLongitude));
                            return view;
                        }

                    });
                }
            }
        });
    }

    // Asks Geocoder for one address and takes its first address line. getFromLocation blocks until
    // the geocoder answers.
    private String getLatitudeLongitudeAddress(Double latitude, Double longitude) {
        String address = "";
        try {


            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            LocationManager manager =(LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            // A null or empty result gives "Sorry, No Address...".
            if (addressList != null && !addressList.isEmpty()) {
                String addressTemp = addressList.get(0).getAddressLine(0);

                // Each comma-separated part is rejoined with ", ", so the result always ends in ",
                // ". For example, "1 Main St, Springfield" becomes "1 Main St,  Springfield, ",
                // keeping the space that followed the comma.
                String[] addressTempArray = addressTemp.split(",");
                for (int i = 0; i < addressTempArray.length; i++) {
                    address = address + addressTempArray[i] + ", ";                 //concatenation of address
                }
            } else {
                address = "Sorry, No Address...";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }


}
