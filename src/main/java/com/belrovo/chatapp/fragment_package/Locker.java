/*
 * Shows the signed-in user's private message locker, kept in the Firebase Realtime Database at
 * locker/<companyid>/<username>, and lets the user add typed messages or uploaded attachments to
 * it. A value listener set by getMessages rebuilds two index-aligned lists, messages and selection
 * flags, and installs a fresh MessageListAdapter on each change, so every write or delete made
 * here shows up through that listener rather than by editing the list directly. Attachments flow
 * from attachmentPopUp to a picker started with a request code, then to onActivityResult: images
 * go to the DisplayImagesLocker screen, while files, audio and video go through sendAttachments,
 * which uploads to Firebase Storage and then calls sendMessage. FilePathStorage is the state
 * shared by that path: the upload sets it, and sendMessage stores it in the new record and clears
 * it. A long-press action mode and a per-row popup menu copy, delete, share, report, forward or
 * map the chosen messages.
 */
package com.belrovo.chatapp.fragment_package;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belrovo.chatapp.DisplayImagesLocker;
import com.belrovo.chatapp.ForwardMessages;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.SelectedMessages;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.PopupTableAndImage;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.FilePath;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Locker extends Fragment
{
    //View
    private View view;

    /**
     * Its adapter is replaced, not updated, each time the locker node changes; long-press
     * multi-select is configured on it by multiChoiceView.
     */
    private ListView messageListView;
    /**
     * Content Uri from the most recent file, audio or video pick; sendMessage clears it together
     * with FilePathStorage.
     */
    private Uri fileUriPath;
    private AppCompatImageView emojiImageView, attachmentImageView, sendImageView;

    //CLASS
    private GlobalClass globalClass;
    /**
     * Supplies the "lat,lng" text that sendMessage stores in each record and that the row menu
     * later parses for the map popup.
     */
    private GPSTracker gpsTracker;
    /**
     * Builds and writes the PDF reports started from the options menu and from the action mode.
     */
    private PdfGlobalClass pdfGlobalClass;
    /**
     * Read for the "username", "companyid" and "profile" keys; the company id picks both the
     * database node and the storage folder.
     */
    private SharedPreferenceClass sharedPreferenceClass;
    private EmojIconActions emoIcon;

    //LIST
    private ArrayList<MessageGetSet> messageArrayList;
    /**
     * Holds one entry per database child, in the same order as messageArrayList, so index i in one
     * list always refers to the same message as index i in the other; the action mode toggles each
     * entry's selection flag and deletes by its key.
     */
    private ArrayList<SelectedMessages> selectedMessagesArrayList;
    /**
     * Replaced by a one-element list holding the download URL string once getDownloadUrl succeeds
     * for the current upload.
     */
    private ArrayList<String> downloadedUrlArrayList;

    //STRING
    private String chatusername="Locker", username="", filepath ="";
    /**
     * Temporary JPEG created by captureImage; the camera writes into it, and onActivityResult case
     * 0 scans it and passes its absolute path on.
     */
    private File photoFile = null;
    /**
     * Upload percentage from 0 to 100, written by the upload progress listener and set to 100 when
     * an upload succeeds. Nothing in this class sets it back to 0, so it keeps the last upload's
     * value.
     */
    private double progress = 0;

    //EDIT TEXT
    private EmojiconEditText messageEditText;

    //FIREBASE
    private DatabaseReference LockerDB;
    /**
     * Storage location of the current upload, under <companyid>/<type>/<filename>; sendMessage
     * turns a non-null value into the record's filepath and resets it to null, so a later
     * text-only message carries no file.
     */
    private StorageReference FilePathStorage=null, storageReference=null;
    // The one live listener on this user's locker node; onDestroyView removes it.
    private ValueEventListener messagesListener;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Helpers must be created before the username is read, because the username and company id
        // both come from sharedPreferenceClass.
        view= inflater.inflate( R.layout.fragment_locker, container, false);

        sharedPreferenceClass=new SharedPreferenceClass( getContext() );
        globalClass=new GlobalClass( getContext() );
        gpsTracker=new GPSTracker( getContext() );
        pdfGlobalClass=new PdfGlobalClass( getContext() );

        //============================FIREBASE==============================//
        username=sharedPreferenceClass.get( "username" );

        // Root of Firebase Storage; sendAttachments derives each upload location from it.
        storageReference= FirebaseStorage.getInstance().getReference();
        // The legacy Firebase client needs an Android context before use; the newer
        // FirebaseDatabase calls below do not depend on this.
        Firebase.setAndroidContext( getActivity() );
        // One node per company; every user's locker records live beneath it under a child named by
        // the username.
        LockerDB = FirebaseDatabase.getInstance().getReference().child("locker").child( sharedPreferenceClass.get("companyid") );
        // Keeps the whole company node mirrored locally, so the listener can deliver cached data
        // while offline.
        LockerDB.keepSynced(true);

        emojiImageView=view.findViewById(R.id.emojiImageView);
        attachmentImageView=view.findViewById(R.id.attachmentImageView);
        sendImageView=view.findViewById(R.id.sendImageView);
        messageEditText=view.findViewById(R.id.messageEditText);
        messageListView=view.findViewById( R.id.messageListView );
        // Turns off scroll-container behaviour, so the list is not resized to make room when the
        // soft keyboard or emoji panel opens.
        messageListView.setScrollContainer( false );

        //EMOJI
        emoIcon = new EmojIconActions(getActivity(), view.findViewById(R.id.rootLinearLayout), messageEditText, emojiImageView);
        // The emoji helper swaps the emoji button between the keyboard and smiley icons as the
        // panel opens and closes.
        emoIcon.ShowEmojIcon();
        emoIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.smiley);

        attachmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                attachmentPopUp();
            }
        });

        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The check is on the untrimmed text, so input of "  " passes and sendMessage then
                // trims it and stores a record with an empty message.
                if( !messageEditText.getText().toString().equalsIgnoreCase("") )
                { sendMessage(); }
            }
        });

        // onStart makes both calls again. Each getMessages call replaces the previous listener,
        // which rebuilds the lists and the adapter on each change.
        multiChoiceView();
        getMessages();

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs again on each start, so returning to the fragment reattaches a listener that at
        // once delivers the current data.
        multiChoiceView();
        getMessages();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // getMessages attached the listener to the child named by the stored "username", the same
        // value read into username during onCreateView, so this removes that exact registration.
        LockerDB.child( username ).removeEventListener( messagesListener );
    }

    //MENU CREATION
    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu( true );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        inflater.inflate( R.menu.new_lookups_menu, menu );
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        int id = item.getItemId();

        switch ( id )
        {
            // The home item is consumed and does nothing here.
            case android.R.id.home:
                return true;
            case R.id.report:
                try {
                    // The report covers every message currently shown; "My Locker" and 4 are
                    // passed through to the report builder unchanged.
                    pdfGlobalClass.new GeneratePDFReports( pdfGlobalClass.pdfChat( messageArrayList ), "My Locker", 4 );
                    // The viewer opens <external storage>/<companyid>/<username>_My Locker.pdf, a
                    // name built from the same "My Locker" title given to the report above.
                    File file = new File( Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + sharedPreferenceClass.get("username") + "_" + "My Locker" + ".pdf" );
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType( Uri.fromFile( file ),"application/pdf") ;
                    // NO_HISTORY keeps the PDF viewer out of the back stack once the user leaves
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(Intent.createChooser(intent,"Open File"));
                }
                catch ( ActivityNotFoundException e )
                { }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //MENU CREATION

    private void multiChoiceView()
    {
        // MULTIPLE_MODAL makes a long press start an action mode in which further taps check or
        // uncheck rows.
        messageListView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE_MODAL );

        messageListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener(){

            public void onItemCheckedStateChanged( ActionMode mode, int position, long id, boolean checked )
            {
                // The title shows how many rows are checked, for example "3" after three taps.
                mode.setTitle(""+messageListView.getCheckedItemCount() );
                // Transcript mode is switched off so new data does not scroll the list to the
                // bottom while the user is selecting.
                messageListView.setTranscriptMode( ListView.TRANSCRIPT_MODE_DISABLED );
                // Toggles rather than sets the flag, matching the checked state as long as each
                // row is tapped an even or odd number of times in step with the list's own checked
                // state.
                selectedMessagesArrayList.get( position ).setSelectItems( !selectedMessagesArrayList.get(position).isSelectItems() );
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                mode.getMenuInflater().inflate(R.menu.message_operation_menu,menu);

                //MENU
                MenuItem archiveItem = menu.findItem(R.id.archivePopup);
                MenuItem lockerItem = menu.findItem(R.id.lockerPopup);
                // Archive and locker actions are hidden because these messages are already in the
                // locker.
                archiveItem.setVisible(false);
                lockerItem.setVisible(false);

                // All but the last two menu items are forced onto the action bar; with six items,
                // indexes 0 to 3 are shown always and the last two stay in overflow.
                for(int i=0;i < menu.size()-2; i++)
                { menu.getItem(i).setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS ); }

                return true;
            }

            public boolean onActionItemClicked( ActionMode mode, MenuItem item )
            {
                String messageText = "", filePath = "";
                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

                switch ( item.getItemId() )
                {
                    case R.id.copyMessage:
                        // Walks messageArrayList by index and reads the flag at the same index in
                        // the parallel list; each selected text is prefixed with a newline, so
                        // selecting "a" and "b" copies "\na\nb".
                        for( int iteration = 0; iteration < messageArrayList.size(); iteration++ )
                        {
                            if (selectedMessagesArrayList.get( iteration ).isSelectItems())
                            { messageText += "\n" + messageArrayList.get(iteration).getMessage(); }
                        }

                        ClipboardManager clipboardManager = ( ClipboardManager ) getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
                        ClipData clipData = ClipData.newPlainText( "label", messageText.toString() );
                        clipboardManager.setPrimaryClip( clipData );
                        Toast.makeText( getActivity(), "Copied", Toast.LENGTH_SHORT ).show();
                        // Finishing the mode triggers onDestroyActionMode, which clears every
                        // selection flag.
                        mode.finish();
                        return true;

                    case R.id.deleteMessage:
                        builder.setMessage("Do you  want to delete selected record(s)?" )
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                                        mode.finish();
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Each selected record is removed by its key under this
                                        // user's node; the listener then fires and rebuilds both
                                        // lists and the adapter, so nothing is removed from the
                                        // lists here.
                                        for( int iteration=0; iteration < selectedMessagesArrayList.size(); iteration++)
                                        {
                                            if( selectedMessagesArrayList.get( iteration ).isSelectItems() )
                                            {
                                                LockerDB.child( username ).child( selectedMessagesArrayList.get(iteration).getKey() ).getRef().removeValue();
                                            }
                                        }
                                        // The mode ends only after Yes or No; dismissing the
                                        // dialog another way leaves the action mode open.
                                        mode.finish();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.setTitle("Confirmation");
                        dialog.show();
                        return true;

                    case R.id.report:
                        //PDF Report Creation
                        ArrayList<MessageGetSet> selection = new ArrayList<>();

                        // Only messages whose parallel flag is set are put in the report, keeping
                        // their list order.
                        for( int i=0; i<messageArrayList.size(); i++ )
                        {
                            if ( selectedMessagesArrayList.get( i ).isSelectItems() )
                            { selection.add( messageArrayList.get( i ) ); }
                        }

                        try {
                            pdfGlobalClass.new GeneratePDFReports( pdfGlobalClass.pdfChat( selection ), "My Locker", 4 );
                            File file = new File( Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + username + "_" + "My Locker" + ".pdf" );
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType( Uri.fromFile( file ), "application/pdf" );
                            intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                            startActivity( Intent.createChooser( intent, "Open File" ) );
                        } catch (ActivityNotFoundException e) {
                        }
                        return true;

                    case R.id.shareMessage:
                        String message = "";

                        // A selected record with both an empty message and an empty path falls to
                        // the last branch and adds a bare newline to each string.
                        for( int iteration=0; iteration < selectedMessagesArrayList.size(); iteration++ )
                        {
                            if( selectedMessagesArrayList.get( iteration ).isSelectItems() )
                            {
                                //Text only
                                if( selectedMessagesArrayList.get( iteration ).getFilepath().equalsIgnoreCase("") && !selectedMessagesArrayList.get( iteration ).getMessage().equalsIgnoreCase("") )
                                { message+="\n"+ selectedMessagesArrayList.get( iteration ).getMessage().toString(); }
                                //File Path
                                else if( !selectedMessagesArrayList.get( iteration ).getFilepath().equalsIgnoreCase("") && selectedMessagesArrayList.get( iteration ).getMessage().equalsIgnoreCase("") )
                                { filePath+= "\n"+ selectedMessagesArrayList.get( iteration ).getFilepath().toString(); }
                                //Text and File Path
                                else
                                {
                                    message+="\n"+ selectedMessagesArrayList.get( iteration ).getMessage().toString();
                                    filePath+= "\n"+ selectedMessagesArrayList.get( iteration ).getFilepath().toString();
                                }
                            }
                        }

                        //Sharing Intent
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The shared text is all selected messages followed by all selected paths,
                        // each on its own line. For example, "\nhi" plus "\np1\np2" gives
                        // "\nhi\np1\np2".
                        intent.putExtra(Intent.EXTRA_TEXT, ""+message+filePath);
                        startActivity(Intent.createChooser(intent, "Share Using"));
                        return true;

                    // Unknown items are reported as handled and leave the action mode open.
                    default:
                        return true;
                }
            }

            public void onDestroyActionMode(ActionMode mode)
            {
                // Clearing every flag means the next action mode starts with no message marked,
                // whatever was checked before.
                for (SelectedMessages selectedMessages : selectedMessagesArrayList) selectedMessages.setSelectItems(false);
            }

            public boolean onPrepareActionMode( ActionMode mode, Menu menu)
            {
                // Returning true accepts the menu as built in onCreateActionMode without changes.
                return true;
            }
        });
    }

    /**
     * Writes one record to the user's locker node: the trimmed text, the storage path of the last
     * upload if any, the current time as text and the current location; the listener then shows
     * it.
     */
    private void sendMessage()
    {
        String message= messageEditText.getText().toString().trim();
        String thumppath = "";
        // Non-null only between a successful upload and this call, which is how an attachment gets
        // attached to the record.
        String filepath = (FilePathStorage != null) ? FilePathStorage.toString() : "";
        // push() makes a unique, time-ordered key on the device without a network round trip, so
        // records sort oldest first under the node.
        String key = LockerDB.child( username ).push().getKey();

        // The same key is passed as the first two arguments, and the username appears both as
        // sender and in a later field; the remaining arguments are stored as given.
        MessageGetSet messageGetSet =new MessageGetSet( key, key, username, chatusername, message, filepath, thumppath, String.valueOf( Calendar.getInstance().getTime() ), "", "", gpsTracker.getLatLong(), "", "", username, "", "false", "true", "false" );
        // Writing under the generated key triggers the value listener, which redraws the list with
        // this record.
        LockerDB.child( username ).child( key ).setValue( messageGetSet );

        //Resetting Path
        messageEditText.getText().clear();
        // Clearing both fields means the next typed message is sent without the attachment.
        FilePathStorage = null;
        fileUriPath = null;
    }

    /**
     * Shows a dialog listing the five attachment sources; picking one dismisses it and starts the
     * matching picker through AttachmentSelectRecyclerView.
     */
    private void attachmentPopUp()
    {
        // CUSTOM DIALOG
        Dialog dialog = new Dialog( getActivity(), R.style.SpinnerThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.attatchment_popup);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the dialog's other window settings while only
        // the width is changed.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The width comes from globalClass.getDisplayWidth with 60 passed through.
        layoutParams.width = globalClass.getDisplayWidth(getActivity(), 60);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        //ATTACHMENT TYPE LIST
        final RecyclerView recyclerView=(RecyclerView)dialog.findViewById(R.id.attachmentRecyclerView);
        recyclerView.addItemDecoration( new SimpleDividerItemDecoration(getContext()) );
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //CLOSE
        AppCompatImageView closeImageView = (AppCompatImageView) dialog.findViewById(R.id.fileCloseImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //OBJECTS
        Drawable drawable[]={ getResources().getDrawable(R.drawable.ic_attachement_camera), getResources().getDrawable(R.drawable.ic_attachment_gallery),
                getResources().getDrawable(R.drawable.ic_attachment_files), getResources().getDrawable(R.drawable.ic_attachment_audios), getResources().getDrawable(R.drawable.ic_attachment_videos) };
        String string[]={"Camera", "Gallery", "Files", "Audio", "Video"};

        ArrayList<AttachmentGetSet> attachmentGetSets=new ArrayList<>();
        // Builds one entry per label, five in all, each pairing an icon with its label.
        for ( int i =0; i<string.length; i++)
        {
            AttachmentGetSet attachmentGetSet=new AttachmentGetSet( drawable[ i ], string[ i ] );
            attachmentGetSets.add(attachmentGetSet);
        }

        AttachmentSelectRecyclerView adapter=new AttachmentSelectRecyclerView( dialog, attachmentGetSets );
        recyclerView.setAdapter( adapter );
    }

    /**
     * Asks for confirmation, then uploads the picked file and records it as a locker message once
     * the upload succeeds; a null Uri shows nothing at all.
     */
    private void sendAttachments( Uri imgFilePath, String type )
    {
        if( imgFilePath != null )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Send " + type +" to " + chatusername + "?");
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getActivity(), "Canceled", Toast.LENGTH_SHORT).show();
                }
            });
            builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Progress Dialog Show
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Uploading...");
                    progressDialog.show();
                    downloadedUrlArrayList = new ArrayList<String>();
                    // FilePath.getPath turns the content Uri into a file system path, used only to
                    // name the stored file.
                    String path = FilePath.getPath(getActivity(), imgFilePath);
                    // Keeps the text after the last "/" and removes all whitespace, so
                    // "/storage/docs/My File.pdf" becomes "MyFile.pdf"; two files with the same
                    // cleaned name and type share one storage path.
                    String filename = path.toString().substring(path.toString().lastIndexOf("/") + 1).replaceAll("\\s", "");

                    // Set before the upload starts and read by sendMessage after success, so the
                    // record points at this storage location.
                    FilePathStorage = storageReference.child(sharedPreferenceClass.get("companyid")).child(type + "/" + filename);
                    FilePathStorage.putFile(imgFilePath)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // The upload has finished here, so progress is 100 and
                                    // waitUploading goes straight on to sendMessage.
                                    progress = 100.0;
                                    waitUploading();

                                    // The dialog is dismissed after the message record has been
                                    // written.
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "File Uploaded", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure( @NonNull Exception exception ) {
                                    // On failure the storage path stays set, so the next
                                    // sendMessage call would still attach it.
                                    progressDialog.dismiss();
                                    Toast.makeText( getActivity(), exception.getMessage(), Toast.LENGTH_SHORT ).show();
                                }
                            })
                            .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onProgress( UploadTask.TaskSnapshot taskSnapshot ) {
                                    // Percentage of bytes sent; 512 of 2048 bytes gives 25.0,
                                    // shown as "25% Uploaded...".
                                    progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                    progressDialog.setMessage(((int) progress) + "% Uploaded...");
                                }
                            });

                    // Requested as soon as the upload begins; a successful result replaces
                    // downloadedUrlArrayList with a list holding just this URL.
                    FilePathStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            downloadedUrlArrayList=new ArrayList<String>();
                            downloadedUrlArrayList.add( uri.toString() );
                        }
                    });
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle("Confirmation");
            dialog.show();
        }
    }

    /**
     * Calls sendMessage once progress is at least 100; the condition is checked before any wait,
     * so a finished upload goes straight through.
     */
    private void waitUploading()
    {
        while( this.progress < 100.0 )
        {
            try { wait(); }
            catch ( InterruptedException e )
            { e.printStackTrace(); }
        }

        sendMessage();
    }

    /**
     * Attaches the single listener that keeps the screen in step with the database; removing the
     * old one first stops onCreateView and onStart from stacking duplicate listeners.
     */
    private void getMessages()
    {
        if( messagesListener != null )
        { LockerDB.child( sharedPreferenceClass.get("username") ).removeEventListener( messagesListener ); }
        // addValueEventListener returns the listener itself, which is kept so it can be removed
        // later.
        messagesListener = LockerDB.child( sharedPreferenceClass.get("username") ).addValueEventListener( new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot dataSnapshot )
            {
                // Both lists are rebuilt from scratch on each change, so they always hold exactly
                // the node's current children in the same order.
                messageArrayList=new ArrayList< MessageGetSet >();
                selectedMessagesArrayList = new ArrayList<>();

                // Children arrive ordered by key, and push keys are time-ordered, so the oldest
                // record comes first.
                for( DataSnapshot dataSnapshot1 : dataSnapshot.getChildren() )
                {
                    String key = dataSnapshot1.getKey();
                    MessageGetSet getSet = dataSnapshot1.getValue( MessageGetSet.class );
                    // The snapshot key is set on the message so delete actions can address this
                    // child.
                    getSet.setKey( key );

                    messageArrayList.add( getSet );
                    // The same child is read again as a SelectedMessages, giving index-aligned
                    // entries; their key, message and path come from the stored fields.
                    SelectedMessages selectedMessages = dataSnapshot1.getValue( SelectedMessages.class );
                    selectedMessagesArrayList.add( selectedMessages );
                }

                //Adapter
                MessageListAdapter messageListAdapter=new MessageListAdapter( getActivity(), messageArrayList );
                messageListView.setAdapter( messageListAdapter );
            }

            @Override
            public void onCancelled( @NonNull DatabaseError databaseError ) {}
        });
    }

    //Getting Real Path
    public String getRealPathFromURI(Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getBaseContext().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // With an empty cursor moveToFirst fails and getString throws; the callers in
            // onActivityResult catch that, so the image screen is not opened.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    //gpsLocationPopup
    private void gpsLocationPopup( String location )
    {
        double finalLatitude = 0.0, finalLongitude = 0.0;

        // Text without a comma leaves both values at 0.0, so the map centres on 0,0; "12.5,77.1"
        // gives latitude 12.5 and longitude 77.1.
        if( location.contains(",") )
        {
            String latLng[] = location.split(",");
            finalLatitude = Double.valueOf( latLng[0] );
            finalLongitude = Double.valueOf( latLng[1] );
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.SpinnerThemeDialog);
        View dialogView = View.inflate(getActivity(), R.layout.geolocation_layout, null);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView( dialogView );
        dialog.setCanceledOnTouchOutside( true );
        dialog.show();

        //MAP CREATION
        MapView mapView = ( MapView ) dialog.findViewById( R.id.mapView );
        // A MapView outside a fragment needs its lifecycle calls forwarded by hand; without
        // onCreate and onResume the map does not draw.
        mapView.onCreate( null );
        mapView.onResume();

        AppCompatTextView addressTextView = ( AppCompatTextView ) dialog.findViewById( R.id.addressTextView );
        // The address is looked up with the same coordinates used for the marker.
        addressTextView.setText( getLatitudeLongitudeAddress( finalLatitude, finalLongitude ) );

        AppCompatImageView closeLocationImageView = ( AppCompatImageView ) dialog.findViewById( R.id.closeLocationImageView );
        closeLocationImageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dialog.dismiss();
            }
        });

        // Copies made because the anonymous callback can only capture effectively final locals,
        // and the originals are reassigned above.
        double finalLatitude1 = finalLatitude;
        double finalLongitude1 = finalLongitude;
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                LatLng latLng = new LatLng( finalLatitude1, finalLongitude1);
                // Zoom level 10 frames roughly a city around the point.
                googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( latLng, 10f));
                googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("From Message")
                        .snippet("Long press and move the marker if needed.")
                        .draggable(true)
                        .icon( BitmapDescriptorFactory.fromResource( R.drawable.map )
                        ).draggable( true )
                );

                // Without either location permission the method returns here, after the marker is
                // placed but before UI settings and the info window are set.
                if( ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
                { return; }

                //Map UI settings
                UiSettings set = googleMap.getUiSettings();
                set.setCompassEnabled(false);
                set.setRotateGesturesEnabled(false);
                set.setScrollGesturesEnabled(true);
                set.setZoomControlsEnabled(false);
                set.setZoomGesturesEnabled(true);

                if ( googleMap != null )
                {
                    //Custom info view
                    googleMap.setInfoWindowAdapter( new GoogleMap.InfoWindowAdapter() {
                        public View getInfoWindow( Marker marker ) {
                            return null;
                        }

                        // Returning null from getInfoWindow keeps the default window frame and
                        // fills it with this view: the marker title and a fresh address lookup
                        // each time it opens.
                        public View getInfoContents( Marker marker ) {

                            View view = getLayoutInflater().inflate( R.layout.geolocation_address_layout, null );

                            AppCompatTextView localityTextView = ( AppCompatTextView ) view.findViewById( R.id.locality );
                            AppCompatTextView addressTextView = ( AppCompatTextView ) view.findViewById( R.id.address );

                            localityTextView.setText(marker.getTitle());
                            addressTextView.setText( getLatitudeLongitudeAddress( finalLatitude1, finalLongitude1 ) );

                            return view;
                        }
                    });
                }
            }
        });
    }

    /**
     * Reverse-geocodes a point to the first address line, rewritten by splitting on commas and
     * joining each part with ", ".
     */
    private String getLatitudeLongitudeAddress( Double latitude, Double longitude )
    {
        String address = "";

        try
        {
            Geocoder geocoder = new Geocoder( getContext(), Locale.getDefault() );
            LocationManager locationManager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );

            // Asks for at most one result; an I/O or argument failure is caught below and leaves
            // the address as built so far, usually "".
            List<Address> list = geocoder.getFromLocation( latitude, longitude, 1 );

            if( list != null && !list.isEmpty() )
            {
                String addressTemp = list.get( 0 ).getAddressLine( 0 );

                //ADDRESS MODIFY
                String[] addressTempArray = addressTemp.split(",");
                // The join adds ", " after every part, so "A,B" becomes "A, B, ".
                for( int i=0; i < addressTempArray.length; i++ )
                { address = address + addressTempArray[ i ] + ", "; }
            }
            else
            { address = "Sorry, No Address..."; }
        }
        catch ( Exception e )
        { e.printStackTrace(); }

        return address;
    }

    //Camera Capture
    private void captureImage()
    {
        final Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

        try
        {
            // createTempFile adds random digits between prefix and suffix, giving names like
            // Image_<millis>_<digits>.jpg in the app's own pictures folder.
            photoFile = File.createTempFile( "Image_"+ String.valueOf(System.currentTimeMillis() )+"_", ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            if( photoFile != null )
            {
                // The camera app needs a content Uri from the FileProvider rather than a file Uri
                // to write into this private file.
                Uri photoURI = FileProvider.getUriForFile( getActivity(),"com.example.admin.plumchat.fileprovider", photoFile );
                intent.putExtra( MediaStore.EXTRA_OUTPUT, photoURI );
                startActivityForResult( intent, 0 );
            }
        }
        catch ( Exception e )
        { e.printStackTrace(); }
    }

    // Request codes: 0 camera, 1 gallery, 2 files, 3 audio, 4 video
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)

    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Cancelled or failed pickers return another result code and are ignored.
        if( resultCode == android.app.Activity.RESULT_OK)
        {
            switch ( requestCode )
            {
                case 1:
                    try
                    {
                        // Multiple-selection pickers return their items in ClipData; single
                        // selections come back in getData instead.
                        ClipData clipData = data.getClipData();
                        ArrayList<String> filePathList = new ArrayList<>();
                        Intent imageIntent = new Intent( getActivity(), DisplayImagesLocker.class );

                        //message
                        imageIntent.putExtra( "message", messageEditText.getText().toString().trim() );

                        if( clipData != null )
                        {
                            // Up to ten images are accepted; eleven or more show a toast, leave
                            // the list empty, and so also show the "not valid" toast below.
                            if( clipData.getItemCount() < 11 )
                            {
                                for( int loop=0; loop < clipData.getItemCount(); loop++ )
                                {
                                    //CLIPDATA GET ITEM
                                    ClipData.Item item = clipData.getItemAt( loop );
                                    Uri uri = item.getUri();

                                    // A null from the path lookup is still added to the list.
                                    filePathList.add( getRealPathFromURI( uri ) );
                                }
                            }
                            else
                            { Toast.makeText( getActivity(), "Please select below 10 images!", Toast.LENGTH_SHORT ).show(); }
                        }
                        else
                        {
                            Uri uri = data.getData();
                            filePathList.add( getRealPathFromURI( uri ) );
                        }

                        //Intent
                        if( filePathList.size() > 0 )
                        {
                            Bundle bundle = new Bundle();
                            // The paths travel inside a Bundle under "ArrayList", which is itself
                            // put under "bundle"; these keys are what the image screen is handed.
                            bundle.putSerializable( "ArrayList", filePathList );
                            imageIntent.putExtra( "bundle", bundle );
                            imageIntent.putExtra( "chatusername", chatusername );
                            startActivity( imageIntent );
                        }
                        else
                        { Toast.makeText( getActivity(), "Your Image path is not valid", Toast.LENGTH_SHORT ).show(); }
                    }
                    catch ( Exception e )
                    { e.printStackTrace(); }
                    break;

                case 0:
                    try
                    {
                        // The media scan broadcast makes the new photo show up in gallery apps.
                        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
                        Uri contentUri = Uri.fromFile( photoFile );
                        mediaScanIntent.setData( contentUri );
                        getActivity().sendBroadcast( mediaScanIntent );

                        ArrayList<String> files = new ArrayList<>();
                        // The camera wrote the full image into photoFile, so its absolute path is
                        // the one picture passed on.
                        files.add( photoFile.getAbsolutePath() );

                        Intent imageIntent = new Intent( getActivity(), DisplayImagesLocker.class );
                        imageIntent.putExtra( "message", messageEditText.getText().toString().trim() );
                        imageIntent.putExtra( "chatusername", chatusername );

                        Bundle bundle = new Bundle();
                        bundle.putSerializable( "ArrayList", files );
                        imageIntent.putExtra( "bundle", bundle );
                        startActivity( imageIntent );
                    } catch (Exception e)
                    { e.printStackTrace(); }
                    break;

                case 2:
                    try
                    {
                        // The picker returns the one file in getData(). sendAttachments ignores it
                        // when it is null.
                        fileUriPath = data.getData();
                        sendAttachments( fileUriPath, "File" );
                    }
                    catch ( Exception e )
                    { e.printStackTrace(); }
                    break;

                case 3:
                    try
                    {
                        // Audio follows the same path as files, labelled "Audio" in the
                        // confirmation and the storage folder.
                        fileUriPath = data.getData();
                        sendAttachments( fileUriPath, "Audio" );
                    }
                    catch ( Exception e )
                    { e.printStackTrace(); }
                    break;

                case 4:
                    try
                    {
                        // Video results are uploaded under the "Video" storage folder.
                        fileUriPath = data.getData();
                        sendAttachments( fileUriPath, "Video" );
                    }
                    catch ( Exception e )
                    { e.printStackTrace(); }
                    break;
            }
        }
    }
    //Camera Capture

    //Attachment type list
    private class AttachmentSelectRecyclerView extends RecyclerView.Adapter<AttachmentSelectRecyclerView.AttachmentsSelectViewHolder>
    {
        private ArrayList< AttachmentGetSet > attachmentArrayList;
        private Dialog dialog;

        public AttachmentSelectRecyclerView( Dialog dialog, ArrayList< AttachmentGetSet > attachmentGetSets )
        {
            this.dialog=dialog;
            this.attachmentArrayList = attachmentGetSets;
        }

        @Override
        public int getItemCount(){ return attachmentArrayList.size(); }

        @Override
        public AttachmentsSelectViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.attament_select_item, parent,false );
            return new AttachmentsSelectViewHolder(itemView);
        }

        //VIEW HOLDER
        public class AttachmentsSelectViewHolder extends RecyclerView.ViewHolder
        {
            public LinearLayout clickAttachmentLinearLayout;
            public AppCompatImageView selectFileImageView;
            public AppCompatTextView selectFileTextView;

            public AttachmentsSelectViewHolder( View view )
            {
                super( view );
                clickAttachmentLinearLayout = ( LinearLayout ) view.findViewById( R.id.clickAttachmentLinearLayout );
                selectFileImageView = ( AppCompatImageView ) view.findViewById( R.id.selectFileImageView );
                selectFileTextView = ( AppCompatTextView ) view.findViewById( R.id.selectFileTextView );
            }
        }

        @Override
        public void onBindViewHolder( AttachmentsSelectViewHolder holder, final int position )
        {
            // The icon is set as the view's background rather than its image source.
            holder.selectFileImageView.setBackgroundDrawable( attachmentArrayList.get( position ).getDrawable() );
            holder.selectFileTextView.setText( attachmentArrayList.get( position ).getFileType() );
            holder.clickAttachmentLinearLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    dialog.dismiss();
                    // Dispatch is by the row's label text, matching the labels built in
                    // attachmentPopUp.
                    switch ( attachmentArrayList.get( position ).getFileType() )
                    {
                        case "Camera":
                            captureImage();
                            break;
                        case "Gallery":
                            Intent intent = new Intent( Intent.ACTION_PICK ).setType( "image/*" );
                            // Allowing multiple images means results may arrive as ClipData, which
                            // onActivityResult case 1 handles.
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            startActivityForResult( Intent.createChooser( intent, "Select Images" ), 1 );
                            break;
                        case "Files":
                            // One file per pick: onActivityResult case 2 sends the file in getData().
                            Intent intent1 = new Intent( Intent.ACTION_GET_CONTENT );
                            intent1.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                            intent1.setType( "application/*" );
                            startActivityForResult( Intent.createChooser( intent1, "Select Files" ), 2 );
                            break;
                        case "Audio":
                            // The audio picker uses request code 3, which routes the result to
                            // sendAttachments as "Audio".
                            Intent intent2 = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                            intent2.setType( "audio/*" );
                            startActivityForResult( Intent.createChooser( intent2, "Select Audio" ), 3 );
                            break;
                        case "Video":
                            Intent intent3 = new Intent();
                            intent3.setType( "video/*" );
                            intent3.setAction( Intent.ACTION_PICK );
                            // Request code 4 routes the result to sendAttachments as "Video".
                            startActivityForResult( Intent.createChooser( intent3, "Select Audio" ), 4 );
                            break;
                        default:
                            Toast.makeText( getActivity(), "Does Not Exist!", Toast.LENGTH_SHORT ).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Pairs an icon with the label shown and matched in the attachment dialog.
     */
    private class AttachmentGetSet
    {
        private Drawable drawable;
        private String fileType;

        public AttachmentGetSet( Drawable drawable, String fileType )
        {
            this.drawable = drawable;
            this.fileType = fileType;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }
    }

    /**
     * Builds each message row from the list it was given; the fragment creates a new instance for
     * every data change.
     */
    private class MessageListAdapter extends BaseAdapter
    {
        private ArrayList< MessageGetSet > messageArrayList;
        private Context context;
        private boolean commonDateFlag = false;

        //CONSTRUCTOR
        public MessageListAdapter( Context context, ArrayList<MessageGetSet> messageArrayList )
        {
            this.context = context;
            this.messageArrayList = messageArrayList;
        }

        /**
         * Counts the list passed in, which is the same list instance the fragment held when it
         * created this adapter.
         */
        public int getCount(){ return messageArrayList.size(); }

        @Override
        public Object getItem( int i ){ return messageArrayList.get( i ); }

        @Override
        public long getItemId( int i ){ return i; }

        @Override
        public boolean isEnabled( int i ){ return true; }

        @Override
        //CHILD
        @TargetApi(Build.VERSION_CODES.O)

        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            String message, filepath, thumppath;

            LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            //CHECK THE MESSAGE RIGHT SIDE OR LEFT SIDE
            if( sharedPreferenceClass.get("username").equalsIgnoreCase( messageArrayList.get(position).getFrom() ))
            { view = inflater.inflate( R.layout.message_right, null ); }
            else
            { view = inflater.inflate( R.layout.message_left, null ); }

            AppCompatImageView profileImageView = ( AppCompatImageView ) view.findViewById( R.id.profileImageView );

            BubbleLayout bubbleLayout = ( BubbleLayout ) view.findViewById( R.id.bubbleLayout );

            AppCompatTextView nameTextView = ( AppCompatTextView ) view.findViewById( R.id.nameTextView );
            AppCompatTextView dateTextView = ( AppCompatTextView ) view.findViewById( R.id.dateTextView );
            AppCompatImageView optionAppCompatImageView = ( AppCompatImageView ) view.findViewById( R.id.optionAppCompatImageView );

            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.chatMessageLinearLayout);

            LinearLayout originatorLinearLayout = (LinearLayout) view.findViewById(R.id.originatorLinearLayout);
            AppCompatTextView originatorTextView = (AppCompatTextView) view.findViewById(R.id.originatorTextView);

            LinearLayout tagsLinearLayout = (LinearLayout) view.findViewById(R.id.tagsLinearLayout);
            // Tags are always hidden in the locker.
            tagsLinearLayout.setVisibility(View.GONE);

            LinearLayout approvalLinearLayout = (LinearLayout) view.findViewById(R.id.approvalLinearLayout);
            AppCompatImageView approvalImageView = (AppCompatImageView) view.findViewById(R.id.approvalImageView);
            AppCompatTextView approvalDateTextView = (AppCompatTextView) view.findViewById(R.id.approvalDateTextView);

            LinearLayout criticalLinearLayout = (LinearLayout) view.findViewById(R.id.criticalLinearLayout);
            AppCompatImageView smsImageView = (AppCompatImageView) view.findViewById(R.id.smsImageView);
            AppCompatImageView mailImageView = (AppCompatImageView) view.findViewById(R.id.mailImageView);

            message = messageArrayList.get(position).getMessage();
            filepath = messageArrayList.get(position).getFilepath();
            thumppath = messageArrayList.get(position).getThumppath();

            //LINEAR LAYOUT
            PopupTableAndImage popupTableAndImage = new PopupTableAndImage( getActivity() );
            // PopupTableAndImage builds the body from the text, file path and thumbnail path, with
            // an empty second argument.
            View msgLinearLayout = popupTableAndImage.messageLinearLayout(message,"", filepath, thumppath);
            linearLayout.addView(msgLinearLayout);

            // USERNAME
            nameTextView.setText(messageArrayList.get(position).getFrom());

            //DATE-TIME
            dateTextView.setText( globalClass.getServerDate( messageArrayList.get( position ).getDate() ) );

            //GETTING PROFILE
            globalClass.getProfile( sharedPreferenceClass.get("profile"), username, profileImageView, position );

            //ORIGINATOR
            if( messageArrayList.get( position ).getOriginator().equalsIgnoreCase( username ) )
            { originatorTextView.setVisibility( View.GONE ); }
            else
            { originatorTextView.setText( "Originator : " + messageArrayList.get(position).getOriginator() ); }

            optionAppCompatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    // The themed context gives the popup menu the PopupMenu style.
                    final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( getActivity(), R.style.PopupMenu );
                    PopupMenu popupMenu = new PopupMenu( contextThemeWrapper, view );
                    //Inflating the Popup using xml file
                    popupMenu.getMenuInflater().inflate( R.menu.chatpage_popup_menu, popupMenu.getMenu());

                    //Force icons to show in the popup
                    try
                    {
                        // Uses reflection to reach PopupMenu's private mPopup helper and call
                        // setForceShowIcon(true) so item icons appear; if the field or method is
                        // absent, the error is caught and the menu shows without icons.
                        Field[] field;
                        field = popupMenu.getClass().getDeclaredFields();
                        for ( Field f : field )
                        {
                            if ( "mPopup".equals( f.getName() ) )
                            {
                                f.setAccessible( true );
                                Object menuPopupHelper = f.get(popupMenu);
                                Class<?> classPopupHelper = Class.forName( menuPopupHelper.getClass().getName() );
                                Method methodSetForceIcons = classPopupHelper.getMethod( "setForceShowIcon", boolean.class );
                                methodSetForceIcons.invoke( menuPopupHelper, true );
                                break;
                            }
                        }
                    }
                    catch ( Throwable e )
                    { e.printStackTrace(); }

                    // Actions that make no sense inside the locker are hidden; the handler below
                    // acts on copy, delete, forward, location and share.
                    Menu menu = popupMenu.getMenu();
                    MenuItem reply = menu.findItem( R.id.replyPopup );
                    reply.setVisible( false );

                    MenuItem archive = menu.findItem( R.id.archivePopup );
                    archive.setVisible( false );

                    MenuItem locker = menu.findItem(R.id.lockerPopup);
                    locker.setVisible(false);

                    MenuItem thread = menu.findItem(R.id.threadPopup);
                    thread.setVisible(false);

                    MenuItem parent = menu.findItem( R.id.reminderPopup );
                    parent.setVisible( false );

                    MenuItem reminderMe = menu.findItem( R.id.reminderMePopup );
                    reminderMe.setVisible( false );

                    MenuItem reminderAll = menu.findItem( R.id.reminderAllPopup );
                    reminderAll.setVisible( false );

                    //registering popup with OnMenuItemClickListener
                    popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick( MenuItem item )
                        {
                            switch ( item.getItemId() )
                            {
                                case R.id.copyPopup:
                                    ClipboardManager clipboardManager = ( ClipboardManager ) getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
                                    // Copies only this row's text, not its file path.
                                    ClipData clipData = ClipData.newPlainText( "label", messageArrayList.get( position ).getMessage() );
                                    clipboardManager.setPrimaryClip( clipData );
                                    Toast.makeText( getActivity(), "Text message copied", Toast.LENGTH_SHORT ).show();
                                    break;

                                case R.id.deletePopup:
                                    AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                                    builder.setMessage("Do you  want to delete selected record(s)?" )
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Deleting by this row's key removes the record; the
                                                    // listener then redraws the list without it.
                                                    LockerDB.child( username ).child( messageArrayList.get( position ).getKey() ).getRef().removeValue();
                                                }
                                            });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setTitle("Confirmation");
                                    alertDialog.show();
                                    break;

                                case R.id.forwardPopup:
                                    Intent intent = new Intent( getActivity(), ForwardMessages.class );
                                    // The whole message object is handed to the forward screen, so
                                    // MessageGetSet must be Serializable or Parcelable for this
                                    // putExtra to compile.
                                    intent.putExtra( "forwardMessageGetSet", messageArrayList.get( position ) );
                                    startActivity( intent );
                                    break;

                                case R.id.locationPopup:
                                    // The location is the "lat,lng" text stored by sendMessage
                                    // from gpsTracker.
                                    gpsLocationPopup( messageArrayList.get( position ).getLocation() );
                                    break;

                                case R.id.sharePopup:
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    // Shares only the message text, not the file path.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "" + messageArrayList.get(position).getMessage());
                                    startActivity( Intent.createChooser( shareIntent, "Share Using" ) );
                                    break;
                            }
                            // Returning false after every item reports the click as unhandled,
                            // which has no further effect for these items.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });

            return view;
        }
        //CHILD
    }
}
