package com.belrovo.chatapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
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
import android.widget.DatePicker;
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
import com.belrovo.chatapp.getset_package.AppointmentGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.PictionaryGetSet;
import com.belrovo.chatapp.getset_package.SelectedMessages;
import com.belrovo.chatapp.getset_package.TagsGetSet;
import com.belrovo.chatapp.getset_package.TaskGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.PopupTableAndImage;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.FilePath;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class Chatpage extends AppCompatActivity
{
    /**
     * The reply bar: replyLinearLayout is shown once a reply target is picked,
     * replyMessageLinearLayout holds a preview rebuilt from the target's text and files, and the
     * replay text views hold the target's sender, text and formatted date, which sendMessage joins
     * into the stored reply string.
     */
    private LinearLayout replyLinearLayout;
    private LinearLayout replyMessageLinearLayout;
    private AppCompatTextView replayUserNameTextView;
    private AppCompatTextView replayMessageTextView;
    private AppCompatTextView replayDateTextView;
    private AppCompatImageView replayCloseImageView;
    /**
     * File and thumbnail paths of the message being replied to; sendMessage puts them in the third
     * and fourth fields of the reply string. The close button resets them to empty, and
     * sendMessage ignores them whenever the reply name view is empty.
     */
    private String replyFiles="";
    private String replyThump="";
    private LinearLayout userInactiveLinearLayout;
    private AppCompatTextView userInactiveTextView;
    private LinearLayout messageRootLinearLayout;
    private RecyclerView tagRecyclerView;
    /**
     * Selectable tags shown in the horizontal strip; globalClass.getSelectedTags reads their flags
     * when sending, and the list is reloaded after each send so a selection does not carry over to
     * the next message.
     */
    private ArrayList<TagsGetSet> tagsArrayList;
    private AppCompatImageView emojiImageView;
    private AppCompatImageView attachmentImageView;
    private AppCompatImageView sendImageView;
    private EmojiconEditText messageEditText;
    private EmojIconActions emoIcon;
    private AppCompatImageView browserImageView;
    private GPSTracker gpsTracker;
    private ListView messageListView;
    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    private PdfGlobalClass pdfGlobalClass;
    /**
     * MessageDB points at messages/companyid; a conversation sits under username/username_peer, so
     * each participant owns a separate copy of every message. WordsDB points at
     * words/companyid/pictionary.
     */
    private DatabaseReference MessageDB;
    private DatabaseReference WordsDB;
    /**
     * Handles returned by the three addValueEventListener calls, kept so onDestroy can detach
     * them; each is assigned when its registering method runs in onCreate.
     */
    private ValueEventListener messagesListener, inactiveUserListener, pictionaryListener;
    /**
     * Download URLs of the latest upload; sendAttachments replaces the list with an empty one when
     * a send is confirmed and it holds at most one URL afterwards.
     */
    private ArrayList<String> downloadedUrlArrayList;
    /**
     * Word list from the company's pictionary node, rebuilt on every change by getPictionary and
     * passed to globalClass.pictionaryEmoji in sendMessage; it stays null until the first snapshot
     * arrives.
     */
    private ArrayList<PictionaryGetSet> pictionaryArrayList;
    /**
     * Holds the peer's name while this screen is in front and is set to empty in onStop and
     * onDestroy; being static, it can be read without an instance of this activity.
     */
    public static String isAppRunning="";
    /**
     * Parallel lists rebuilt together in getMessages: entry i of selectedMessagesArrayList comes
     * from the same database child as entry i of messageArrayList and carries that row's selection
     * flag, so code that walks one list by index reads the other at the same index.
     */
    private ArrayList<MessageGetSet> messageArrayList;
    private ArrayList<SelectedMessages> selectedMessagesArrayList;
    /**
     * The message being replied to; sendMessage takes its thread key so the reply joins that
     * thread. Only the reply close button sets it back to null.
     */
    private MessageGetSet threadMessageGetSet=null;
    /**
     * Storage location of the last uploaded attachment. sendAttachments sets it, sendMessage turns
     * it into the file path of both database copies and then sets it to null, so only the first
     * message after an upload carries the file.
     */
    private StorageReference FilePathStorage=null;
    private StorageReference storageReference = null;
    private String chatusername="";
    private String username="";
    private String profile="";
    private String usertype="";
    private String companyid="";
    private String chatuseremail="";
    private String chatusermobile="";
    /**
     * Upload percentage from 0.0 to 100.0, written by the progress listener and forced to 100.0 in
     * the success listener before waitUploading runs.
     */
    private double progress=0.0;
    /**
     * Content URI of a file, audio or video picked in onActivityResult; sendMessage sets it back
     * to null after each send.
     */
    private Uri fileUriPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatpage);

        // Helpers are built once per screen with the application context; the three identity
        // strings read next come from shared preferences, where the login screen stores them.
        sharedPreferenceClass=new SharedPreferenceClass(getApplicationContext());
        globalClass=new GlobalClass(getApplicationContext());
        gpsTracker=new GPSTracker(getApplicationContext());
        pdfGlobalClass=new PdfGlobalClass(getApplicationContext());

        username=sharedPreferenceClass.get("username");
        usertype=sharedPreferenceClass.get("usertype");
        companyid=sharedPreferenceClass.get("companyid");
        // Peer details come from the launching intent; getStringExtra yields null for a missing
        // extra, and chatusername is used below in database paths and string calls without a
        // check.
        chatusername=getIntent().getStringExtra("chatusername");
        chatuseremail=getIntent().getStringExtra("chatuseremail");
        chatusermobile=getIntent().getStringExtra("chatusermobile");
        profile=getIntent().getStringExtra("profile");
        // Marks which conversation is open before any listener is attached; onStop and onDestroy
        // clear it again.
        isAppRunning=chatusername;

        // actionbar,toolbar name
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, where
        // it finishes the activity.
        getSupportActionBar().setTitle(chatusername);

        // firebase storage
        storageReference= FirebaseStorage.getInstance().getReference();

        //firebase
        Firebase.setAndroidContext(this);
        // Both roots are scoped by company id, so users of different companies never share message
        // or word nodes; keepSynced keeps these subtrees cached locally and refreshed, so the
        // listeners below can answer from the cache.
        MessageDB = FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        WordsDB = FirebaseDatabase.getInstance().getReference().child("words").child(sharedPreferenceClass.get("companyid")).child("pictionary");
        MessageDB.keepSynced(true);
        WordsDB.keepSynced(true);

        // Reply bar views; the bar starts hidden with empty texts, and sendMessage's reply branch
        // runs only when replayUserNameTextView holds text, so emptying that view is what cancels
        // a reply.
        replyLinearLayout=(LinearLayout)findViewById(R.id.replyLinearLayout);
        replyMessageLinearLayout=(LinearLayout)findViewById(R.id.replyMessageLinearLayout);
        replayUserNameTextView=(AppCompatTextView)findViewById(R.id.replayUserNameTextView);
        replayMessageTextView=(AppCompatTextView)findViewById(R.id.replayMessageTextView);
        replayDateTextView=(AppCompatTextView)findViewById(R.id.replayDateTextView);
        replayCloseImageView=(AppCompatImageView)findViewById(R.id.replayCloseImageView);
        userInactiveTextView=(AppCompatTextView)findViewById(R.id.userInactiveTextView);

        replyLinearLayout.setVisibility(View.GONE);
        replayMessageTextView.setText("");
        replayUserNameTextView.setText("");

        replayCloseImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancels the pending reply: hiding the bar and clearing every piece of reply
                // state means the next send goes out as a plain message that starts its own
                // thread.
                replyLinearLayout.setVisibility(View.GONE);
                replayMessageTextView.setText("");
                replayUserNameTextView.setText("");
                replayDateTextView.setText("");
                replyFiles="";
                replyThump="";
                threadMessageGetSet=null;
            }
        });

        // The input row and the tag strip are the views checkInactiveUser hides when either
        // participant is inactive.
        messageRootLinearLayout =(LinearLayout)findViewById(R.id.messageRootLinearLayout);
        userInactiveLinearLayout =(LinearLayout)findViewById(R.id.userInactiveLinearLayout);
        emojiImageView=(AppCompatImageView)findViewById(R.id.emojiImageView);
        attachmentImageView=(AppCompatImageView)findViewById(R.id.attachmentImageView);
        sendImageView=(AppCompatImageView)findViewById(R.id.sendImageView);
        messageEditText=(EmojiconEditText) findViewById(R.id.messageEditText);
        messageListView=(ListView)findViewById(R.id.messageListView);

        //Recyclerview View
        tagRecyclerView=(RecyclerView)findViewById(R.id.tagRecyclerView);
        // Tags scroll horizontally; TagsRecyclerView reads the field tagsArrayList directly, so
        // the field is assigned before the adapter is set.
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagsArrayList=globalClass.loadTags();
        tagRecyclerView.setAdapter(new TagsRecyclerView());

        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        emoIcon = new EmojIconActions(this,findViewById(R.id.rootLinearLayout), messageEditText, emojiImageView);
        // ShowEmojIcon wires the smiley button to switch between the emoji panel and the keyboard,
        // and setIconsIds picks the two drawables the button alternates between.
        emoIcon.ShowEmojIcon();

        //set icons
        emoIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.smiley);

        // browser send chat user name ,type...
        browserImageView=(AppCompatImageView)findViewById(R.id.browserImageView);
        browserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The browser screen needs the peer's user type from the database, so the click is
                // refused with a toast when GlobalClass reports no connection.
                if(globalClass.isNetworkConnection())
                {
                    webViewBrowser();
                }
                else
                {
                    Toast.makeText(Chatpage.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // show dialog capture device photo & get external device all files,audios & video select user want send..
        attachmentImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                attachmentPopUp();
            }
        });

        // All type messages send for chat user..
        sendImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Whitespace-only input counts as empty and shows an error on the field instead of
                // sending; messages sent after an upload do not pass through this check, since the
                // upload path calls sendMessage directly.
                if(!messageEditText.getText().toString().trim().equalsIgnoreCase(""))
                {
                    sendMessage();
                }
                else
                {
                    messageEditText.setError("Required");
                }
            }
        });

        // get special texts showing based admin card words..
        getPictionary();
        // if chat user name inactivated..
        checkInactiveUser();
        // mutli choice listview
        multiChoiceView();
        // get messages..
        getMessages();
    }

    // top menu function main call ...
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the toolbar menu whose home, sms, mail, call, report and search items are
        // handled in onOptionsItemSelected; other ids fall through to the superclass.
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.new_chat_page_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    // top menu option selected  button
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Contact actions read the peer's record at users/companyid/peer once and launch an
        // external app only after the value arrives; returning true marks the item handled at
        // once, before that read completes, and a cancelled read does nothing.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.sms:
                DatabaseReference getSms=FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid")).child(chatusername).child("mobile");
                getSms.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        // Opens the messaging app addressed to the peer's stored mobile number
                        // with an empty body.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address",dataSnapshot.getValue().toString());
                        intent.putExtra("sms_body", "");

                        startActivity(intent);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {

                    }
                });
                return true;

            case R.id.mail:
                DatabaseReference getMail=FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid")).child(chatusername).child("email");
                getMail.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // A mailto URI built from the peer's stored email lets any mail app
                        // compose a message to it.
                        startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.fromParts(
                                "mailto", dataSnapshot.getValue().toString(),null)));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {

                    }
                });
                return true;

            case R.id.call:
                DatabaseReference getCall=FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid")).child(chatusername).child("mobile");
                getCall.addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only fills the dialer with the number and the user still
                        // places the call, so no call permission is needed here.
                        callIntent.setData(Uri.parse("tel:" +dataSnapshot.getValue()));
                        startActivity(callIntent);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                return true;

            case R.id.report:

                try
                {
                    // Builds a PDF from messageArrayList through pdfGlobalClass.pdfChat and
                    // GeneratePDFReports, then opens the resulting file with any app that handles
                    // application/pdf.
                    ArrayList<MessageGetSet> selectedItemsArraList=new ArrayList<>();

                    for(int i=0;i<messageArrayList.size();i++)
                    {
                        if(selectedMessagesArrayList.get(i).isSelectItems())
                        {
                            selectedItemsArraList.add(messageArrayList.get(i));
                        }
                    }
                    // send array list pdf class..
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfChat(messageArrayList),"Messages",4);

                    // view pdf & send to another application for view..
                    File pdfFile = new File(Environment.getExternalStorageDirectory()+"/"+sharedPreferenceClass.get("companyid")+"/"+username+"_Messages.pdf");
                    // The viewer is pointed at external storage, then the company id folder, then
                    // username_Messages.pdf; NO_HISTORY keeps the viewer out of the back stack
                    // once the user leaves it, and any exception is only printed.
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Intent intent = Intent.createChooser(pdfIntent, "Open File");
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;

            case R.id.search:
                // The search item's action view is a SearchView; it is set back on the item and
                // given a listener each time the item is selected.
                SearchView searchView = (SearchView)MenuItemCompat.getActionView(item);
                MenuItemCompat.setActionView(item, searchView);
                // Both submit and every keystroke filter the loaded messages with the text trimmed
                // and lowercased; returning false lets the SearchView also apply its default
                // handling.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    public boolean onQueryTextSubmit(String query)
                    {
                        messageSearch(query.trim().toLowerCase());
                        return false;
                    }

                    public boolean onQueryTextChange(String newText)
                    {
                        messageSearch(newText.trim().toLowerCase());
                        return false;
                    }
                });
                // return false if you have not consumed the event and true if you have
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop()
    {
        // Leaving the screen marks this conversation's unread copies as read and clears the
        // open-chat flag; onDestroy repeats both, and setReadFlag writes only messages it still
        // finds flagged false.
        super.onStop();
        setReadFlag();
        isAppRunning="";
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        setReadFlag();
        isAppRunning="";
        // Each listener is removed from the same reference it was added to: messagesListener from
        // the own conversation path, inactiveUserListener from users/companyid and
        // pictionaryListener from WordsDB; removing it from a different path would leave it firing
        // after the screen is gone.
        MessageDB.child(username).child(username+"_"+chatusername).removeEventListener(messagesListener);
        FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid")).removeEventListener(inactiveUserListener);
        WordsDB.removeEventListener(pictionaryListener);
    }

    @Override
    public void onBackPressed()
    {
        // Marks messages read before the default back handling finishes the activity.
        setReadFlag();
        super.onBackPressed();
    }

    // Image Bitmap convert..
    public static File saveBitmap(Bitmap bitmap) throws Exception
    {
        // Compresses at JPEG quality 100 into memory, then writes the bytes to testimage.jpg at
        // the external storage root; the file name is fixed, so each call overwrites the previous
        // image, and any I/O failure reaches the caller through throws Exception.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "testimage.jpg");
        file.createNewFile();
        FileOutputStream fOut = new FileOutputStream(file);
        fOut.write(stream.toByteArray());
        fOut.close();
        return file;
    }

    // if already inactivated another user or same user name
    private void checkInactiveUser()
    {
        // Watches every user record of the company; on each change it looks for the peer or the
        // signed-in user with deleteflag set and, on the first match, shows who is inactive, hides
        // the input row and tag strip and stops scanning.
        inactiveUserListener=FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                boolean inactiveUser=false;
                for(DataSnapshot ds:dataSnapshot.getChildren())
                {
                    UsersGetSet usersGetSet=ds.getValue(UsersGetSet.class);

                    // The if/else checks the peer name first, so a record whose name matches the
                    // peer is never tested against the own name; the comparison ignores case in
                    // both branches.
                    if(usersGetSet.getUsername().equalsIgnoreCase(chatusername))
                    {
                        if(usersGetSet.isDeleteflag())
                        {
                            inactiveUser=true;
                            userInactiveTextView.setText(chatusername+" is Inactivated");
                            messageRootLinearLayout.setVisibility(View.GONE);
                            tagRecyclerView.setVisibility(View.GONE);
                            break;
                        }
                    }
                    else if(usersGetSet.getUsername().equalsIgnoreCase(username))
                    {
                        if(usersGetSet.isDeleteflag())
                        {
                            inactiveUser=true;
                            userInactiveTextView.setText(username+" is Inactivated");
                            messageRootLinearLayout.setVisibility(View.GONE);
                            tagRecyclerView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                // Without a match the banner row is hidden; with one it stays visible with the
                // text set above.
                if(!inactiveUser)
                {
                    userInactiveLinearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        });
    }

    // lister view long press based multi select listview with top operation menu
    private void multiChoiceView()
    {
        // MULTIPLE_MODAL starts a contextual action mode on long press; the listener keeps its own
        // selection flags in selectedMessagesArrayList, and every action reads those flags rather
        // than the list's checked positions.
        messageListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        messageListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
        {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                mode.setTitle("" + messageListView.getCheckedItemCount());
                // Turning off transcript mode stops the list from jumping to the bottom when the
                // data changes while the user is selecting rows.
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

                // Toggles rather than sets the flag. Flags reset when the selection ends and
                // whenever getMessages rebuilds the lists.
                SelectedMessages shownMessage=selectedMessagesArrayList.get(messageArrayList.indexOf(messageListView.getItemAtPosition(position)));
                shownMessage.setSelectItems(!shownMessage.isSelectItems());

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.message_operation_menu, menu);

                // actionview option list
                for(int i=0;i<menu.size()-2;i++)
                {
                    menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // One builder serves whichever branch needs a confirmation dialog; the copy, share
                // and report branches never show it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Chatpage.this);
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId())
                {
                    case R.id.copyMessage:
                        String copiedMessage="";
                        // Selected texts are joined, each preceded by a newline, so selecting A
                        // and then B yields a newline, A, a newline, B; the loop runs over
                        // messageArrayList indices, which line up with selectedMessagesArrayList.
                        for(int position=0;position<messageArrayList.size();position++)
                        {
                            if(selectedMessagesArrayList.get(position).isSelectItems())
                            {
                                copiedMessage+="\n"+messageArrayList.get(position).getMessage();
                            }
                        }

                        ClipboardManager myClipboard=(ClipboardManager)Chatpage.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("label",copiedMessage.toString());
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(Chatpage.this, "Copied", Toast.LENGTH_SHORT).show();
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // selection flags.
                        mode.finish(); // Action picked, so close the CAB
                        break;

                    case R.id.shareMessage:

                        String sendMessage="";
                        String sendImages="";
                        // Each selected entry takes one branch: text with no file path adds the
                        // text on a new line; any file path adds the path alone; the last branch
                        // is reached only when path and text are both empty. Paths are appended
                        // with no separator, then everything goes out as one text/plain share,
                        // texts first and paths after.
                        for(int position=0;position<selectedMessagesArrayList.size();position++)
                        {
                            if(selectedMessagesArrayList.get(position).isSelectItems())
                            {
                                if(selectedMessagesArrayList.get(position).getFilepath().equalsIgnoreCase("") && !selectedMessagesArrayList.get(position).getMessage().equalsIgnoreCase(""))
                                {
                                    sendMessage+="\n"+selectedMessagesArrayList.get(position).getMessage().toString();
                                }
                                else if(!selectedMessagesArrayList.get(position).getFilepath().equalsIgnoreCase(""))
                                {
                                    sendImages+=selectedMessagesArrayList.get(position).getFilepath().toString();
                                }
                                else
                                {
                                    sendMessage+="\n"+selectedMessagesArrayList.get(position).getMessage().toString();
                                    sendImages+=selectedMessagesArrayList.get(position).getFilepath().toString();
                                }
                            }
                        }

                        Intent intent=new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT,sendMessage+sendImages);
                        startActivity(Intent.createChooser(intent,"Share Using"));
                        mode.finish(); // Action picked, so close the CAB
                        break;

                    case R.id.deleteMessage:
                        // Only the signed-in user's copy of each selected message is removed; the
                        // peer's copy under the peer's own path stays. Choosing No ends the action
                        // mode without deleting.
                        builder.setMessage("Do you  want to delete selected record(s)?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Toast.makeText(Chatpage.this, "Canceled!", Toast.LENGTH_SHORT).show();
                                        mode.finish();
                                    }
                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {

                                for(int i=0;i<selectedMessagesArrayList.size();i++)
                                {
                                    if(selectedMessagesArrayList.get(i).isSelectItems())
                                    {
                                        // removeValue on the own conversation path fires
                                        // messagesListener, which rebuilds both lists from the
                                        // remaining messages.
                                        MessageDB.child(username).child(username+"_"+chatusername).child(selectedMessagesArrayList.get(i).getKey()).removeValue();
                                    }
                                }

                                mode.finish();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Confirmation");
                        alert.show();
                        break;

                    case R.id.archivePopup:

                        // Archiving copies each selected message to archive/companyid/username
                        // under a fresh push key, used as both its key and thread key, with
                        // Archive in the receiver slot and approval, tags and reply emptied while
                        // text, files, date, location and originator are kept; then the
                        // conversation copy is removed.
                        builder.setMessage("Do you  want to Archive selected record(s)?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Toast.makeText(Chatpage.this, "Canceled!", Toast.LENGTH_SHORT).show();
                                        mode.finish();
                                    }
                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                int click=0;
                                for(int i=0;i<messageArrayList.size();i++)
                                {
                                    if(selectedMessagesArrayList.get(i).isSelectItems())
                                    {
                                        DatabaseReference archiveRef=FirebaseDatabase.getInstance().getReference().child("archive").child(sharedPreferenceClass.get("companyid")).child(username);
                                        String archiveKey=archiveRef.push().getKey();
                                        MessageGetSet messageGetSet=new MessageGetSet(archiveKey,archiveKey,username,"Archive",messageArrayList.get(i).getMessage(),messageArrayList.get(i).getFilepath(),messageArrayList.get(i).getThumppath(),messageArrayList.get(i).getDate(),"","",messageArrayList.get(i).getLocation(),"","",messageArrayList.get(i).getOriginator(),"","false","true","false");
                                        archiveRef.child(archiveKey).setValue(messageGetSet);
                                        MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(i).getKey()).getRef().removeValue();
                                        click=1;
                                    }

                                }
                                // The toast and closing of the action mode happen only when at
                                // least one message was moved; with nothing selected the mode
                                // stays open.
                                if(click==1)
                                {
                                    Toast.makeText(Chatpage.this, "Done", Toast.LENGTH_SHORT).show();
                                    mode.finish();
                                }

                            }
                        });
                        AlertDialog alert1 = builder.create();
                        alert1.setTitle("Confirmation");
                        alert1.show();
                        break;

                    case R.id.lockerPopup:
                        // Same move as archive, into locker/companyid/username with Locker in the
                        // receiver slot, also keeping the original originator.
                        builder.setMessage("Do you  want to Move selected record(s) to Locker ?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Toast.makeText(Chatpage.this, "Canceled!", Toast.LENGTH_SHORT).show();
                                        mode.finish();
                                    }
                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                int click=0;
                                for(int i=0;i<messageArrayList.size();i++)
                                {
                                    if(selectedMessagesArrayList.get(i).isSelectItems())
                                    {
                                        DatabaseReference lockerRef=FirebaseDatabase.getInstance().getReference().child("locker").child(sharedPreferenceClass.get("companyid")).child(username);
                                        String lockerKey=lockerRef.push().getKey();
                                        MessageGetSet messageGetSet=new MessageGetSet(lockerKey,lockerKey,username,"Locker",messageArrayList.get(i).getMessage(),messageArrayList.get(i).getFilepath(),messageArrayList.get(i).getThumppath(),messageArrayList.get(i).getDate(),"","",messageArrayList.get(i).getLocation(),"","",messageArrayList.get(i).getOriginator(),"","false","true","false");
                                        lockerRef.child(lockerKey).setValue(messageGetSet);
                                        MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(i).getKey()).getRef().removeValue();
                                        click=1;
                                    }

                                }
                                if(click==1)
                                {
                                    Toast.makeText(Chatpage.this, "Done", Toast.LENGTH_SHORT).show();
                                    mode.finish();
                                }

                            }
                        });
                        AlertDialog alert2 = builder.create();
                        alert2.setTitle("Confirmation");
                        alert2.show();

                        break;

                    case R.id.report:
                        try
                        {
                            // Only the selected messages are passed to pdfChat here; the PDF path
                            // and viewer launch match the toolbar report.
                            ArrayList<MessageGetSet> selectedItemsArraList=new ArrayList<>();

                            for(int i=0;i<messageArrayList.size();i++)
                            {
                                if(selectedMessagesArrayList.get(i).isSelectItems())
                                {
                                    selectedItemsArraList.add(messageArrayList.get(i));
                                }
                            }
                            // send array list pdf class..
                            pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfChat(selectedItemsArraList),"Messages",4);

                            // view pdf & send to another application for view..
                            File pdfFile = new File(Environment.getExternalStorageDirectory()+"/"+sharedPreferenceClass.get("companyid")+"/"+username+"_Messages.pdf");
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
                            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            Intent chooserIntent = Intent.createChooser(pdfIntent, "Open File");
                            startActivity(chooserIntent);
                        }
                        catch (Exception e)
                        {

                        }
                        // The action mode closes even when PDF generation or the viewer launch
                        // throws, since the exception is swallowed above.
                        mode.finish();
                        break;

                    default:
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                for(SelectedMessages selectedMessages:selectedMessagesArrayList) selectedMessages.setSelectItems(false);
            }

        });
    }

    /**
     * Reads the peer's usertype once and opens BrowserActivity with the peer's name and that type;
     * the local usertype shadows the field holding the signed-in user's own type.
     */
    private void webViewBrowser()
    {
        //chat user name & type get this way
        FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid")).child(chatusername).child("usertype").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                String usertype=dataSnapshot.getValue().toString();
                Intent intent=new Intent(Chatpage.this,BrowserActivity.class);
                intent.putExtra("toUserName",chatusername);
                intent.putExtra("toUserType",usertype);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // load pictionary words..
    private void getPictionary()
    {
        // Each change replaces the whole list rather than patching it, so deleted words disappear
        // from the next send; a cancelled read leaves the previous list in place.
        pictionaryListener=WordsDB.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                pictionaryArrayList=new ArrayList<>();
                for(DataSnapshot ds:dataSnapshot.getChildren())
                {
                    PictionaryGetSet pictionaryGetSet=ds.getValue(PictionaryGetSet.class);
                    // The word's child key is copied into each entry from the snapshot.
                    pictionaryGetSet.setKey(ds.getKey().toString());
                    pictionaryArrayList.add(pictionaryGetSet);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        });
    }
    // Chat Message Send button click ..
    private void sendMessage()
    {
        // Builds one message from the edit text, selected tags, reply state and any uploaded file,
        // writes it to both participants' copies, posts it to the server and resets the input; the
        // Calendar time string taken below serves as the message date and as the approval date.
        final String replayMessage;
        //////////////////////// get reply message contains For Send..
        String getReplyMessageValue="";
        String getThreadkey="";
        String getCurrentDate=String.valueOf(Calendar.getInstance().getTime());
        // Reply fields are joined with the separator ~`~ in the order sender, text, file paths,
        // thumbnail paths, formatted date; a text-only reply target from userA saying hi yields
        // userA~`~hi~`~~`~~`~ followed by the date. The thread key comes from threadMessageGetSet,
        // which the reply button and the reply popup both set together with the name view.
        if(!replayUserNameTextView.getText().toString().equalsIgnoreCase(""))
        {
            getReplyMessageValue=replayUserNameTextView.getText().toString()+"~`~"+replayMessageTextView.getText().toString()+"~`~"+replyFiles+"~`~"+replyThump+"~`~"+replayDateTextView.getText().toString();
            getThreadkey=threadMessageGetSet.getThreadkey();
        }
        replayMessage=getReplyMessageValue;
        //////////////////////// get reply message contains For Send..
        final String finalMessage=globalClass.pictionaryEmoji(pictionaryArrayList,messageEditText.getText().toString());
        final String tags=globalClass.getSelectedTags(tagsArrayList);
        final String date=getCurrentDate;
        //////////////////////// approval message based..
        String approval="";
        String approval1="";
        String approvalDate="";
        // An Approval tag stores send||date on the own copy and receive||date on the peer's copy,
        // which decides the icon and click behaviour in getView; the server copy gets send||
        // followed by the server-formatted date instead of the raw one.
        if(tags.contains("Approval"))
        {
            approval="send"+"||"+date;
            approval1="receive"+"||"+date;
            approvalDate="send"+"||"+globalClass.getServerDate(getCurrentDate);
        }
        final String finalDateApproval=approvalDate;
        //////////////////////// task message based..
        if(tags.contains("Task"))
        {
            // A Task tag also files a task record under each participant in task/companyid, both
            // built from identical arguments, whose text reads at date By sender To peer followed
            // by the message on a new line.
            String taskMessage="@ "+globalClass.getDate(date)+" By "+username+" To "+chatusername+"\nMessage: "+finalMessage;
            TaskGetSet taskGetSet=new TaskGetSet("false","User",username,"",taskMessage,String.valueOf(Calendar.getInstance().getTime()),gpsTracker.getLatLong(),"High","Incomplete","false","","None");
            FirebaseDatabase.getInstance().getReference().child("task").child(sharedPreferenceClass.get("companyid")).child(username).push().setValue(taskGetSet);
            TaskGetSet taskGetSet2=new TaskGetSet("false","User",username,"",taskMessage,String.valueOf(Calendar.getInstance().getTime()),gpsTracker.getLatLong(),"High","Incomplete","false","","None");
            FirebaseDatabase.getInstance().getReference().child("task").child(sharedPreferenceClass.get("companyid")).child(chatusername).push().setValue(taskGetSet2);
        }
        ///////////////////////////// upload files in firebase get storage path..
        String uriText="";
        // The reference string of the last upload becomes the file path of both database copies;
        // the server copy waits for a download URL instead.
        if(FilePathStorage!=null)
        {
            uriText=FilePathStorage.toString();
        }
        ///////////////////////////// From user send to message arraylist database..
        String messageKey=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
        MessageGetSet senderMessageGetSet=new MessageGetSet(messageKey,getThreadkey=="" ? messageKey:getThreadkey,username,chatusername,finalMessage,uriText,"",date,"","",gpsTracker.getLatLong(),approval,tags,username,replayMessage,"false","true","false");
        MessageDB.child(username).child(username+"_"+chatusername).child(messageKey).setValue(senderMessageGetSet);
        ///////////////////////////// To chat user send to message arraylist database..
        String messageKey2=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
        MessageGetSet receiverMessageGetSet=new MessageGetSet(messageKey2,getThreadkey=="" ? messageKey:getThreadkey,username,chatusername,finalMessage,uriText,"",date,"","",gpsTracker.getLatLong(),approval1,tags,username,replayMessage,"false","false","false");
        MessageDB.child(chatusername).child(chatusername+"_"+username).child(messageKey2).setValue(receiverMessageGetSet);
        ////////////////////////////message save send server..
        if(FilePathStorage!=null)
        {
            FilePathStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    MessageGetSet getSet=new MessageGetSet("","",username,chatusername,finalMessage,uri.toString(),"",date,"","",gpsTracker.getLatLong(),finalDateApproval,tags,username,replayMessage,"false","true","false");
                    globalClass.new SendServer(globalClass.postOneToOneMessageToServer(getSet,"AddMessage",chatuseremail,chatusermobile)).execute();
                }
            });
        }
        else
        {
            MessageGetSet getSet=new MessageGetSet("","",username,chatusername,finalMessage,"","",date,"","",gpsTracker.getLatLong(),finalDateApproval,tags,username,replayMessage,"false","true","false");
            globalClass.new SendServer(globalClass.postOneToOneMessageToServer(getSet,"AddMessage",chatuseremail,chatusermobile)).execute();
        }
        // Reloading the tags and setting a fresh adapter resets the strip for the next message.
        tagsArrayList=globalClass.loadTags();
        tagRecyclerView.setAdapter(new TagsRecyclerView());
        messageEditText.getText().clear();
        //////////////////////////// if image contains clear view text variables..
        FilePathStorage=null;
        fileUriPath = null;
        replyLinearLayout.setVisibility(View.GONE);
        replayUserNameTextView.setText("");
        replayMessageTextView.setText("");
        replayDateTextView.setText("");
    }
    // attachments pop up;
    private void attachmentPopUp()
    {
        // Builds a borderless dialog listing the attachment sources, sized by
        // globalClass.getDisplayWidth with 60, with a transparent background and dismissed by
        // tapping outside or on the close icon.
        final Dialog applyDialog=new Dialog(Chatpage.this,R.style.SpinnerThemeDialog);
        applyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyDialog.setContentView(R.layout.attatchment_popup);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(applyDialog.getWindow().getAttributes());
        int getWidth=globalClass.getDisplayWidth(Chatpage.this,60);
        lp.width = getWidth;
        applyDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        applyDialog.getWindow().setAttributes(lp);
        applyDialog.setCanceledOnTouchOutside(true);
        applyDialog.show();

        // The list lives inside the dialog's layout, so it is looked up on the dialog after show
        // rather than on the activity.
        RecyclerView attachmentRecyclerView=(RecyclerView)applyDialog.findViewById(R.id.attachmentRecyclerView);
        attachmentRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        attachmentRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        AppCompatImageView fileCloseImageView=(AppCompatImageView)applyDialog.findViewById(R.id.fileCloseImageView);
        fileCloseImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applyDialog.dismiss();
            }
        });

        // Icons and labels are paired by index, drawable i with attachmentsKey[i], so reordering
        // one array without the other mislabels rows; the adapter switches on the label text, so
        // labels must match its case strings exactly.
        Drawable[] attachmentsDrawable=new Drawable[5];
        attachmentsDrawable[0]=getResources().getDrawable(R.drawable.ic_attachement_camera);
        attachmentsDrawable[1]=getResources().getDrawable(R.drawable.ic_attachment_gallery);
        attachmentsDrawable[2]=getResources().getDrawable(R.drawable.ic_attachment_files);
        attachmentsDrawable[3]=getResources().getDrawable(R.drawable.ic_attachment_audios);
        attachmentsDrawable[4]=getResources().getDrawable(R.drawable.ic_attachment_videos);


        String[] attachmentsKey={"Camera","Gallery","Files","Audio","Video",};

        ArrayList<AttachmentGetSet> attachmentArraList=new ArrayList<>();

        for(int i=0;i<attachmentsKey.length;i++)
        {
            AttachmentGetSet attachmentGetSet=new AttachmentGetSet(attachmentsDrawable[i],attachmentsKey[i]);
            attachmentArraList.add(attachmentGetSet);
        }
        attachmentRecyclerView.setAdapter(new AttachmentSelectRecyclerView(applyDialog,attachmentArraList));
    }

    /**
     * Each row dismisses the dialog and starts the picker for its label, with request codes 0 to 4
     * for camera, gallery, files, audio and video, which onActivityResult maps back to their
     * handling.
     */
    private class AttachmentSelectRecyclerView extends RecyclerView.Adapter<AttachmentSelectRecyclerView.AttachmentsSelectViewHolder>
    {
        private Dialog dialog;
        private ArrayList<AttachmentGetSet> attachmentArrayList;
        public AttachmentSelectRecyclerView(Dialog dialog,ArrayList<AttachmentGetSet> attachmentArrayList)
        {
            this.dialog=dialog;
            this.attachmentArrayList=attachmentArrayList;
        }
        @Override
        public int getItemCount()
        {
            return attachmentArrayList.size();
        }
        @Override
        public AttachmentsSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attament_select_item, parent, false);
            return new AttachmentsSelectViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(AttachmentsSelectViewHolder holder, final int position)
        {
            // The row shows the icon as a background drawable and the label as text; position is
            // captured as final for the click listener.
            holder.selectFileImageView.setBackgroundDrawable(attachmentArrayList.get(position).getDrawable());
            holder.selectFileTextView.setText(attachmentArrayList.get(position).getFileType());

            holder.clickAttachmentLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                    switch (attachmentArrayList.get(position).getFileType())
                    {
                        case "Camera":
                            captureImage();
                            break;

                        case "Gallery":
                            // Gallery allows several images; onActivityResult case 1 reads them
                            // from getClipData and falls back to getData for a single pick.
                            Intent pictureIntent=new Intent(Intent.ACTION_PICK).setType("image/*");
                            pictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            startActivityForResult(Intent.createChooser(pictureIntent,"Select Images"),1);
                            break;

                        case "Files":
                            // One file per pick: onActivityResult case 2 sends the file in getData().
                            Intent doc = new Intent(Intent.ACTION_GET_CONTENT);
                            doc.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                            doc.setType("application/*");
                            startActivityForResult(Intent.createChooser(doc, "Select Files"), 2);
                            break;

                        case "Audio":
                            Intent galleryAudio = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            galleryAudio.setType("audio/*");
                            startActivityForResult(Intent.createChooser(galleryAudio, "Select Audio"),3);
                            break;

                        case "Video":
                            Intent videoIntent = new Intent();
                            videoIntent.setType("video/*");
                            videoIntent.setAction(Intent.ACTION_PICK);
                            startActivityForResult(Intent.createChooser(videoIntent,"Select Audio"),4);
                            break;

                        default:
                            Toast.makeText(Chatpage.this, "Does Not Exist!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }

        public class AttachmentsSelectViewHolder extends RecyclerView.ViewHolder
        {
            public LinearLayout clickAttachmentLinearLayout;
            public AppCompatImageView selectFileImageView;
            public AppCompatTextView selectFileTextView;

            public AttachmentsSelectViewHolder(View itemView) {
                super(itemView);
                clickAttachmentLinearLayout=(LinearLayout)itemView.findViewById(R.id.clickAttachmentLinearLayout);
                selectFileImageView = (AppCompatImageView)itemView.findViewById(R.id.selectFileImageView);
                selectFileTextView = (AppCompatTextView)itemView.findViewById(R.id.selectFileTextView);
            }
        }
    }
    // Open Camera..
    private File photoFile = null;
    /**
     * Creates a uniquely named JPEG in the app's external pictures folder, shares it with the
     * camera through a FileProvider URI so the camera can write into it, and starts capture with
     * request code 0; photoFile keeps the file for onActivityResult. The authority must match a
     * provider declared for the app, otherwise getUriForFile throws and the exception is only
     * printed.
     */
    private void captureImage()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try
        {
            photoFile = File.createTempFile("Image_" + String.valueOf(System.currentTimeMillis()) + "_", ".jpg",
                    this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            if (photoFile != null)
            {
                Uri photoURI=FileProvider.getUriForFile(Chatpage.this,"com.example.admin.plumchat.fileprovider",photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent,0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    // Upload files function..
    private void sendAttachments(final Uri fileUriPath, final String fileType)
    {
        // Nothing happens when the picker returned no URI; otherwise the user confirms in a
        // dialog, naming the type and the peer, before the upload starts.
        if(fileUriPath!=null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Send "+fileType+" to " + chatusername + "?");
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(Chatpage.this, "Canceled", Toast.LENGTH_SHORT).show();
                }
            }).setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    final ProgressDialog progressDialog=new ProgressDialog(Chatpage.this);
                    progressDialog.setTitle("Uploading...");
                    progressDialog.show();
                    downloadedUrlArrayList=new ArrayList<>();
                    // FilePath.getPath turns the content URI into a file path; the storage name is
                    // its last path segment with all whitespace removed, so /storage/docs/Q1
                    // Report.pdf becomes Q1Report.pdf under companyid/File/, and a later file with
                    // the same name and type replaces it in Storage.
                    String filePath=FilePath.getPath(Chatpage.this,fileUriPath);
                    String getFileName=filePath.toString().substring((filePath.toString().lastIndexOf("/"))+1).replaceAll("\\s","");
                    FilePathStorage=storageReference.child(sharedPreferenceClass.get("companyid")).child(""+fileType+"/"+getFileName);
                    FilePathStorage.putFile(fileUriPath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                        {
                            // The upload has finished, so waitUploading finds it complete.
                            progress = 100.0;
                            waitUploading();

                            progressDialog.dismiss();
                            Toast.makeText(Chatpage.this, "File Uploaded", Toast.LENGTH_SHORT).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the dialog closes with the error text; FilePathStorage
                            // keeps its value and will be attached to the next message sent.
                            progressDialog.dismiss();
                            Toast.makeText(Chatpage.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes sent, for example 512 of 2048 gives 25.0, shown
                            // as 25% Uploaded... after the int cast.
                            progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage((int)progress + "% Uploaded...");
                        }
                    });

                    // Asks for the download URL right after the upload starts, separately from the
                    // upload listeners; on success the list is replaced with one holding just that
                    // URL.
                    FilePathStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri)
                        {
                            downloadedUrlArrayList=new ArrayList<>();
                            downloadedUrlArrayList.add(uri.toString());
                        }
                    });
                }
            });
            AlertDialog alert = builder.create();
            alert.setTitle("Confirmation");
            alert.show();
        }
    }

    /**
     * Runs from the upload success listener after progress is set to 100.0, so the loop condition
     * is false at once and control goes straight to sendMessage, which puts FilePathStorage into
     * the new message.
     */
    private void waitUploading()
    {
        while (progress < 100.0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        sendMessage();
    }

    private void getMessages()
    {
        // Cancels every notification of this app, not only those for this peer, before attaching
        // the conversation listener.
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Fires on every change to the signed-in user's copy of this conversation, until
        // onDestroy, and rebuilds both lists from scratch.
        messagesListener=MessageDB.child(username).child(username+"_"+chatusername).addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                messageArrayList=new ArrayList<>();
                selectedMessagesArrayList=new ArrayList<>();

                for(DataSnapshot ds:dataSnapshot.getChildren())
                {
                    MessageGetSet messageGetSet=ds.getValue(MessageGetSet.class);
                    // Only messages whose deleteflag is "false" are shown.
                    // selectedMessagesArrayList gets an entry for each of them, in the same order.
                    if(messageGetSet.getDeleteflag().equalsIgnoreCase("false"))
                    {
                        messageArrayList.add(messageGetSet);
                        // The same child is read a second time as SelectedMessages, which gives
                        // the row a selection-flag holder alongside its message fields.
                        SelectedMessages selectedMessages=ds.getValue(SelectedMessages.class);
                        selectedMessagesArrayList.add(selectedMessages);
                    }
                }
                // displayMessages gets the full list, replacing any search filter the user had
                // applied.
                displayMessages(messageArrayList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    // Message search..
    private void messageSearch(String query)
    {
        // Keeps messages whose lowercased text contains the query or whose file path equals it
        // ignoring case; the caller trims and lowercases, so an empty query matches every message
        // and restores the full list. Before the first snapshot messageArrayList is null and the
        // list is left as it is.
        ArrayList<MessageGetSet> getSetArrayList=new ArrayList<>();

        if(messageArrayList!=null)
        {
            for(int i=0;i<messageArrayList.size();i++)
            {
                if(messageArrayList.get(i).getMessage().toLowerCase().contains(query) || messageArrayList.get(i).getFilepath().toLowerCase().equalsIgnoreCase(query))
                {
                    getSetArrayList.add(messageArrayList.get(i));
                }
            }
            displayMessages(getSetArrayList);
        }
    }
    // display listview using this adapter
    private void displayMessages(ArrayList<MessageGetSet> messageGetSetArrayList)
    {
        // A new adapter replaces the old one on each call, so every row is rebuilt from the given
        // list.
        MessageListAdapter messageListAdapter=new MessageListAdapter(Chatpage.this,messageGetSetArrayList);
        messageListView.setAdapter(messageListAdapter);
    }

    /**
     * Its own messageArrayList field shadows the activity's, so getCount, getItem and every use
     * inside getView work on the list passed in, which may be a search subset, and position
     * indexes that subset.
     */
    private class MessageListAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<MessageGetSet> messageArrayList;
        public MessageListAdapter(Context context,ArrayList<MessageGetSet> messageArrayList)
        {
            this.context=context;
            this.messageArrayList=messageArrayList;
        }

        @Override
        public int getCount()
        {
            return messageArrayList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return messageArrayList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The row position doubles as its id, so ids change whenever the list is rebuilt or
            // filtered.
            return i;
        }
        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public View getView(final int position, View v, ViewGroup viewGroup)
        {
            // Each call inflates a new row and ignores the recycled view v, so added child views
            // and listeners never carry over from another message.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Own messages, found by comparing the sender with the stored username ignoring case,
            // use the right-hand layout; all others use the left-hand one.
            if (sharedPreferenceClass.get("username").equalsIgnoreCase(messageArrayList.get(position).getFrom()))
            {
                v = inflater.inflate(R.layout.message_right, null);
            }
            else
            {
                v = inflater.inflate(R.layout.message_left, null);
            }
            AppCompatImageView profileImageView = (AppCompatImageView) v.findViewById(R.id.profileImageView);
            BubbleLayout bubbleLayout = (BubbleLayout) v.findViewById(R.id.bubbleLayout);
            final AppCompatTextView nameTextView = (AppCompatTextView) v.findViewById(R.id.nameTextView);
            final AppCompatTextView dateTextView = (AppCompatTextView) v.findViewById(R.id.dateTextView);
            final AppCompatImageView optionImageView = (AppCompatImageView) v.findViewById(R.id.optionAppCompatImageView);
            final AppCompatImageView replayImageView = (AppCompatImageView) v.findViewById(R.id.replayImageView);
            final LinearLayout chatMessageLayout = (LinearLayout) v.findViewById(R.id.chatMessageLinearLayout);
            LinearLayout originatorLinearLayout = (LinearLayout) v.findViewById(R.id.originatorLinearLayout);
            AppCompatTextView originatorTextView = (AppCompatTextView) v.findViewById(R.id.originatorTextView);
            LinearLayout tagsLinearLayout = (LinearLayout) v.findViewById(R.id.tagsLinearLayout);
            LinearLayout approvalLinearLayout = (LinearLayout) v.findViewById(R.id.approvalLinearLayout);
            AppCompatImageView approvalImageView = (AppCompatImageView)v.findViewById(R.id.approvalImageView);
            AppCompatTextView approvalDateTextView = (AppCompatTextView) v.findViewById(R.id.approvalDateTextView);
            LinearLayout criticalLinearLayout = (LinearLayout) v.findViewById(R.id.criticalLinearLayout);
            AppCompatImageView smsImageView = (AppCompatImageView) v.findViewById(R.id.smsImageView);
            AppCompatImageView mailImageView = (AppCompatImageView) v.findViewById(R.id.mailImageView);


            // task based tags then show task background color
            if(messageArrayList.get(position).getTags().contains("Task"))
            {
                // A Task tag anywhere in the tags string recolours the bubble; getColor on the
                // activity needs API 23, which the method's TargetApi marks.
                bubbleLayout.setBubbleColor(getColor(R.color.TaskBackground));
            }
            // get messages values..
            String messageText = messageArrayList.get(position).getMessage();
            String replayText = messageArrayList.get(position).getReplay();
            String filesPaths = messageArrayList.get(position).getFilepath();
            String thumpPaths = messageArrayList.get(position).getThumppath();
            // message display based on file paths..
            chatMessageLayout.addView(new PopupTableAndImage(Chatpage.this).messageLinearLayout(messageText,replayText,filesPaths,thumpPaths));


            // Replying is wired only on messages from the other side; on own messages the button
            // has no listener.
            if (!sharedPreferenceClass.get("username").equalsIgnoreCase(messageArrayList.get(position).getFrom()))
            {
                replayImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        replayUserNameTextView.setText(messageArrayList.get(position).getFrom());
                        replayMessageTextView.setText(messageText);
                        replayDateTextView.setText(globalClass.getServerDate(messageArrayList.get(position).getDate()));
                        replyFiles=filesPaths;
                        replyThump=thumpPaths;
                        replyMessageLinearLayout.removeAllViews();
                        replyMessageLinearLayout.addView(new PopupTableAndImage(Chatpage.this).messageLinearLayout(messageText,"",filesPaths,thumpPaths));

                        replayMessageTextView.setEllipsize(TextUtils.TruncateAt.END);
                        replayMessageTextView.setMaxLines(4);
                        replyLinearLayout.setVisibility(View.VISIBLE);

                        // Storing the row's message lets sendMessage take its thread key; the
                        // texts set above fill the reply preview that sendMessage joins into the
                        // reply string.
                        threadMessageGetSet=messageArrayList.get(position);
                    }
                });
            }

            // Set Values
            nameTextView.setText(messageArrayList.get(position).getFrom());
            dateTextView.setText(globalClass.getServerDate(messageArrayList.get(position).getDate()));
            // Profile pictures are loaded only for others' messages, through
            // globalClass.getProfile with the profile extra and the row position.
            if (!messageArrayList.get(position).getFrom().equalsIgnoreCase(username))
            {
                globalClass.getProfile(profile, messageArrayList.get(position).getFrom(), profileImageView, position);
            }

            // The originator line shows only when the stored originator is neither participant;
            // otherwise it is hidden.
            if(messageArrayList.get(position).getOriginator().equalsIgnoreCase(username) || messageArrayList.get(position).getOriginator().equalsIgnoreCase(chatusername))
            {
                originatorLinearLayout.setVisibility(View.GONE);
            }
            else
            {
                originatorTextView.setText("Originator : " + messageArrayList.get(position).getOriginator());
            }

            // A Mail/SMS tag shows the critical row with its sms and mail icons.
            if(!messageArrayList.get(position).getTags().contains("Mail/SMS"))
            {
                criticalLinearLayout.setVisibility(View.GONE);
            }
            else
            {
                criticalLinearLayout.setVisibility(View.VISIBLE);
            }

            // Approval strings look like flag||date. StringTokenizer treats each | as a delimiter
            // and skips empty tokens, so receive||D yields flag receive and date D; the loop reads
            // tokens in pairs and keeps the last pair. A value without || or with an unknown flag
            // clears the approval views.
            if(!messageArrayList.get(position).getApproval().equalsIgnoreCase(""))
            {
                String approvalvalues=messageArrayList.get(position).getApproval();
                if(approvalvalues.contains("||"))
                {
                    StringTokenizer approvalTokenizer=new StringTokenizer(approvalvalues,"||");
                    String approvalFlag="";
                    String approvalDate="";
                    while (approvalTokenizer.hasMoreTokens())
                    {
                        approvalFlag=approvalTokenizer.nextToken();
                        approvalDate=approvalTokenizer.nextToken();
                    }
                    approvalDateTextView.setText(globalClass.getServerDate(approvalDate));

                    // send shows the pending icon with no click handling; receive shows it and
                    // lets this side approve; done shows the approved icon.
                    if(approvalFlag.equalsIgnoreCase("send"))
                    {
                        approvalImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_approval_pending));
                    }
                    else if(approvalFlag.equalsIgnoreCase("receive"))
                    {
                        approvalImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_approval_pending));
                        approvalImageView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Approving writes an acknowledgement message to both copies in
                                // the original's thread, tagged Approval with approval done||time,
                                // then marks the original itself done.
                                String currentDate=String.valueOf(Calendar.getInstance().getTime());
                                String remindermessage="Your below message is approved " +
                                        "\nName: " + messageArrayList.get(position).getTo() +
                                        "\nDate: " + globalClass.getServerDate(currentDate) +
                                        "\nMessage: " + messageArrayList.get(position).getMessage();
                                String messageKey=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
                                MessageGetSet senderMessageGetSet=new MessageGetSet(messageKey,messageArrayList.get(position).getThreadkey(),username,chatusername,remindermessage,messageArrayList.get(position).getFilepath(),"",currentDate,"","",gpsTracker.getLatLong(),"done"+"||"+Calendar.getInstance().getTime(),"Approval",username,"","false","true","false");
                                MessageDB.child(username).child(username+"_"+chatusername).child(messageKey).setValue(senderMessageGetSet);

                                String messageKey2=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
                                MessageGetSet receiverMessageGetSet2=new MessageGetSet(messageKey2,messageArrayList.get(position).getThreadkey(),username,chatusername,remindermessage,messageArrayList.get(position).getFilepath(),"",currentDate,"","",gpsTracker.getLatLong(),"done"+"||"+Calendar.getInstance().getTime(),"Approval",username,"","false","false","false");
                                MessageDB.child(chatusername).child(chatusername+"_"+username).child(messageKey2).setValue(receiverMessageGetSet2);

                                // Reads the whole company message tree once. It scans every
                                // conversation the peer has, not just this one, for messages whose
                                // text matches the approved one.
                                MessageDB.addListenerForSingleValueEvent(new ValueEventListener()
                                {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                    {
                                        // Matching runs in two passes: first by text, ignoring
                                        // case, across all the peer's conversations; then each
                                        // match that also has the same date string marks both the
                                        // own copy and that peer copy done.
                                        boolean updated=false;

                                        ArrayList<MessageGetSet> matchedMessages=new ArrayList<>();

                                        for(DataSnapshot ds:dataSnapshot.getChildren())
                                        {
                                            if(ds.getKey().equalsIgnoreCase(chatusername))
                                            {
                                                for(DataSnapshot ds2:ds.getChildren())
                                                {
                                                    for(DataSnapshot ds3:ds2.getChildren())
                                                    {
                                                        MessageGetSet messageGetSet=ds3.getValue(MessageGetSet.class);
                                                        messageGetSet.setKey(ds3.getKey());
                                                        if(messageGetSet.getMessage().equalsIgnoreCase(messageArrayList.get(position).getMessage()))
                                                        {
                                                            matchedMessages.add(messageGetSet);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        for(int i=0;i<matchedMessages.size();i++)
                                        {
                                            if(messageArrayList.get(position).getDate().equalsIgnoreCase(matchedMessages.get(i).getDate()) && messageArrayList.get(position).getMessage().equalsIgnoreCase(matchedMessages.get(i).getMessage()))
                                            {
                                                MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(position).getKey()).child("approval").setValue("done"+"||"+Calendar.getInstance().getTime());
                                                MessageDB.child(chatusername).child(chatusername+"_"+username).child(matchedMessages.get(i).getKey()).child("approval").setValue("done"+"||"+Calendar.getInstance().getTime());
                                                updated=true;
                                            }
                                        }

                                        // When no peer copy passed both tests, only the own copy
                                        // becomes done.
                                        if(!updated)
                                        {
                                            MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(position).getKey()).child("approval").setValue("done"+"||"+Calendar.getInstance().getTime());
                                        }
                                        // Transcript mode is turned off so the list rebuild caused
                                        // by these writes does not scroll to the bottom.
                                        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError)
                                    {

                                    }
                                });
                            }
                        });
                    }
                    else if(approvalFlag.equalsIgnoreCase("done"))
                    {
                        approvalImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_approval_done));
                    }
                    else
                    {
                        approvalDateTextView.setText(null);
                        approvalImageView.setBackgroundDrawable(null);
                    }
                }
                else
                {
                    approvalDateTextView.setText(null);
                    approvalImageView.setBackgroundDrawable(null);
                }
            }
            else
            {
                approvalDateTextView.setText(null);
                approvalImageView.setBackgroundDrawable(null);
            }


            // Empty tags hide the tag row; non-empty tags leave it as the layout defines it.
            if (messageArrayList.get(position).getTags().equalsIgnoreCase(""))
            {
                tagsLinearLayout.setVisibility(View.GONE);
            }

            optionImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Context wrapper = new ContextThemeWrapper(Chatpage.this, R.style.PopupMenu);
                    PopupMenu menu = new PopupMenu(wrapper,view);
                    menu.getMenuInflater().inflate(R.menu.chatpage_popup_menu, menu.getMenu());

                    // force the popup menu to show its icons
                    try
                    {
                        // Reflection reaches PopupMenu's private mPopup helper and calls its
                        // setForceShowIcon(true) so item icons appear; if the field or method is
                        // missing, the Throwable is printed and the menu opens without icons.
                        Field[] fields = menu.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(menu);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    Menu getMenu=menu.getMenu();

                    // Own messages lose the reply item, matching the reply button, which is wired
                    // only for others' messages.
                    if (sharedPreferenceClass.get("username").equalsIgnoreCase(messageArrayList.get(position).getFrom()))
                    {
                        MenuItem replyItem=getMenu.findItem(R.id.replyPopup);
                        replyItem.setVisible(false);
                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            String getCurrentDate=String.valueOf(Calendar.getInstance().getTime());
                            final Calendar myCalendar = Calendar.getInstance();

                            // Every action, including local ones such as copy and share, is
                            // refused with a toast when offline; returning false afterwards
                            // reports the click as not consumed.
                            if (globalClass.isNetworkConnection())
                            {
                                switch (menuItem.getItemId()) {

                                    case R.id.reminderPopup:
                                        // The reminder text is the HTML string resource rendered
                                        // to plain characters, framed by fixed symbols and
                                        // followed by the original's formatted date and text; it
                                        // goes to both copies in the original's thread and to the
                                        // server through postMessageToServer rather than the
                                        // one-to-one variant.
                                        String reminderMessage = "\ud83d\udd34 "+Html.fromHtml(getString(R.string.message_html))+" \ud83d\udd14 \n" +
                                                "\nDate: " + globalClass.getServerDate(messageArrayList.get(position).getDate())+
                                                "\nMessage: "+messageText;


                                        String messageKey=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
                                        MessageGetSet senderMessageGetSet=new MessageGetSet(messageKey,messageArrayList.get(position).getThreadkey(),username,chatusername,reminderMessage,"","",getCurrentDate,"","",gpsTracker.getLatLong(),"","",username,"","false","true","false");
                                        MessageDB.child(username).child(username+"_"+chatusername).child(messageKey).setValue(senderMessageGetSet);

                                        String messageKey2=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
                                        MessageGetSet receiverMessageGetSet=new MessageGetSet(messageKey2,messageArrayList.get(position).getThreadkey(),username,chatusername,reminderMessage,"","",getCurrentDate,"","",gpsTracker.getLatLong(),"","",username,"","false","false","false");
                                        MessageDB.child(chatusername).child(chatusername+"_"+username).child(messageKey2).setValue(receiverMessageGetSet);

                                        MessageGetSet getSet=new MessageGetSet("","",username,chatusername,reminderMessage,"","",getCurrentDate,"","",gpsTracker.getLatLong(),"","",username,"","false","true","false");
                                        globalClass.new SendServer(globalClass.postMessageToServer(getSet,"AddMessage")).execute();
                                        break;

                                    case R.id.archivePopup:
                                        // Single-message archive and locker copy and remove like
                                        // the action-mode versions but without a confirmation
                                        // dialog.
                                        DatabaseReference archiveRef=FirebaseDatabase.getInstance().getReference().child("archive").child(sharedPreferenceClass.get("companyid")).child(username);
                                        String archiveKey=archiveRef.push().getKey();
                                        MessageGetSet messageGetSet=new MessageGetSet(archiveKey,archiveKey,username,"Archive",messageArrayList.get(position).getMessage(),messageArrayList.get(position).getFilepath(),messageArrayList.get(position).getThumppath(),messageArrayList.get(position).getDate(),"","",messageArrayList.get(position).getLocation(),"","",messageArrayList.get(position).getOriginator(),"","false","true","false");
                                        archiveRef.child(archiveKey).setValue(messageGetSet);
                                        MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(position).getKey()).getRef().removeValue();
                                        Toast.makeText(Chatpage.this, "Done", Toast.LENGTH_SHORT).show();
                                        break;

                                    case R.id.lockerPopup:
                                        DatabaseReference lockerRef=FirebaseDatabase.getInstance().getReference().child("locker").child(sharedPreferenceClass.get("companyid")).child(username);
                                        String lockerKey=lockerRef.push().getKey();
                                        MessageGetSet lockMessageGetSet=new MessageGetSet(lockerKey,lockerKey,username,"Locker",messageArrayList.get(position).getMessage(),messageArrayList.get(position).getFilepath(),messageArrayList.get(position).getThumppath(),messageArrayList.get(position).getDate(),"","",messageArrayList.get(position).getLocation(),"","",messageArrayList.get(position).getOriginator(),"","false","true","false");
                                        lockerRef.child(lockerKey).setValue(lockMessageGetSet);
                                        MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(position).getKey()).getRef().removeValue();
                                        Toast.makeText(Chatpage.this, "Done", Toast.LENGTH_SHORT).show();
                                        break;

                                    case R.id.reminderMePopup:

                                        // The picker starts at today; monthOfYear is zero-based
                                        // like Calendar.MONTH, so it is set directly. The day is
                                        // formatted as dd-MMM-yyyy in the default locale, so day 7
                                        // of month index 0 gives 07-Jan- followed by the year in
                                        // an English locale.
                                        final DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener()
                                        {
                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                                            {
                                                myCalendar.set(Calendar.YEAR, year);
                                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

                                                String formattedDate = sdf.format(myCalendar.getTime()).toString();

                                                if (!formattedDate.equalsIgnoreCase(""))
                                                {
                                                    // Remind me writes the appointment message only to
                                                    // the own copy and files one appointment under the
                                                    // own user; the appointment record's text leaves out
                                                    // the date line because the record holds the
                                                    // formatted date separately.
                                                    String appointmentMessage = "@ " + globalClass.getDate(messageArrayList.get(position).getDate()) + " By " + messageArrayList.get(position).getFrom() + "\nAppointment Date: " + globalClass.getServerDate(formattedDate) + "\nMessage: " + messageArrayList.get(position).getMessage() + " \u23f0  \ud83d\udd14";
                                                    String appointmentMessage2 = "@ " + globalClass.getDate(messageArrayList.get(position).getDate()) + " By " + messageArrayList.get(position).getFrom() + "\nMessage: " + messageArrayList.get(position).getMessage() + " \u23f0  \ud83d\udd14";
                                                    String messageKey=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
                                                    MessageGetSet senderMessageGetSet=new MessageGetSet(messageKey,messageArrayList.get(position).getThreadkey(),username,chatusername,appointmentMessage,"","",getCurrentDate,"","",gpsTracker.getLatLong(),"","",username,"","false","true","false");
                                                    MessageDB.child(username).child(username+"_"+chatusername).child(messageKey).setValue(senderMessageGetSet);

                                                    DatabaseReference appoinRefrence = FirebaseDatabase.getInstance().getReference().child("appointment").child(sharedPreferenceClass.get("companyid")).child(username);
                                                    String getAppointmentKey = appoinRefrence.push().getKey();
                                                    AppointmentGetSet appointmentGetSet = new AppointmentGetSet(username, sharedPreferenceClass.get("email"), sharedPreferenceClass.get("mobile"), appointmentMessage2,gpsTracker.getLatLong(), formattedDate, "true","Incomplete");
                                                    appoinRefrence.child(getAppointmentKey).setValue(appointmentGetSet);
                                                }
                                            }
                                        };

                                        new DatePickerDialog(Chatpage.this, startDate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                                        break;

                                    case R.id.reminderAllPopup:
                                        // Remind all does the same for both sides: both message
                                        // copies plus appointment records under both users, each
                                        // built with the signed-in user's email and mobile from
                                        // shared preferences.
                                        final DatePickerDialog.OnDateSetListener startDate2 = new DatePickerDialog.OnDateSetListener()
                                        {
                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                                            {
                                                myCalendar.set(Calendar.YEAR, year);
                                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

                                                String formattedDate = sdf.format(myCalendar.getTime()).toString();

                                                if (!formattedDate.equalsIgnoreCase(""))
                                                {
                                                    String appointmentMessage = "@ " + globalClass.getDate(messageArrayList.get(position).getDate()) + " By " + messageArrayList.get(position).getFrom() + "\nAppointment Date: " + globalClass.getServerDate(formattedDate) + "\nMessage: " + messageArrayList.get(position).getMessage() + " \u23f0  \ud83d\udd14";
                                                    String appointmentMessage2 = "@ " + globalClass.getDate(messageArrayList.get(position).getDate()) + " By " + messageArrayList.get(position).getFrom() + "\nMessage: " + messageArrayList.get(position).getMessage() + " \u23f0  \ud83d\udd14";
                                                    String messageKey=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
                                                    MessageGetSet senderMessageGetSet=new MessageGetSet(messageKey,messageArrayList.get(position).getThreadkey(),username,chatusername,appointmentMessage,"","",getCurrentDate,"","",gpsTracker.getLatLong(),"","",username,"","false","true","false");
                                                    MessageDB.child(username).child(username+"_"+chatusername).child(messageKey).setValue(senderMessageGetSet);

                                                    String messageKey2=MessageDB.child(username).child(username+"_"+chatusername).push().getKey();
                                                    MessageGetSet receiverMessageGetSet=new MessageGetSet(messageKey2,messageArrayList.get(position).getThreadkey(),username,chatusername,appointmentMessage,"","",getCurrentDate,"","",gpsTracker.getLatLong(),"","",username,"","false","false","false");
                                                    MessageDB.child(chatusername).child(chatusername+"_"+username).child(messageKey2).setValue(receiverMessageGetSet);

                                                    DatabaseReference appoinRefrence = FirebaseDatabase.getInstance().getReference().child("appointment").child(sharedPreferenceClass.get("companyid")).child(username);
                                                    String getAppointmentKey = appoinRefrence.push().getKey();
                                                    AppointmentGetSet appointmentGetSet = new AppointmentGetSet(username, sharedPreferenceClass.get("email"), sharedPreferenceClass.get("mobile"), appointmentMessage2,gpsTracker.getLatLong(), formattedDate, "true","Incomplete");
                                                    appoinRefrence.child(getAppointmentKey).setValue(appointmentGetSet);

                                                    DatabaseReference appoinRefrence2 = FirebaseDatabase.getInstance().getReference().child("appointment").child(sharedPreferenceClass.get("companyid")).child(chatusername);
                                                    String getAppointmentKey2 = appoinRefrence2.push().getKey();
                                                    AppointmentGetSet appointmentGetSet2 = new AppointmentGetSet(chatusername, sharedPreferenceClass.get("email"), sharedPreferenceClass.get("mobile"), appointmentMessage2,gpsTracker.getLatLong(), formattedDate, "true","Incomplete");
                                                    appoinRefrence2.child(getAppointmentKey2).setValue(appointmentGetSet2);
                                                }
                                            }
                                        };
                                        new DatePickerDialog(Chatpage.this, startDate2, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                                        break;

                                    case R.id.threadPopup:
                                        // ThreadPage receives the thread key and the message's
                                        // date to show that thread.
                                        Intent threadIntent = new Intent(Chatpage.this, ThreadPage.class);
                                        threadIntent.putExtra("threadMessageKey", messageArrayList.get(position).getThreadkey());
                                        threadIntent.putExtra("threadMessageDate", messageArrayList.get(position).getDate());
                                        startActivity(threadIntent);
                                        break;

                                    case R.id.locationPopup:
                                        // The stored location string of the message is passed to
                                        // the map dialog for parsing.
                                        gpsLocationPopup(messageArrayList.get(position).getLocation());
                                        break;

                                    case R.id.copyPopup:
                                        android.content.ClipboardManager myClipboard;
                                        myClipboard = (android.content.ClipboardManager) Chatpage.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData myClip = ClipData.newPlainText("label", messageArrayList.get(position).getMessage());
                                        myClipboard.setPrimaryClip(myClip);
                                        Toast.makeText(Chatpage.this, "Text message copied", Toast.LENGTH_SHORT).show();
                                        break;

                                    case R.id.sharePopup:
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, ""+messageArrayList.get(position).getMessage());
                                        startActivity(Intent.createChooser(intent, "Share Using"));
                                        break;
                                    // Removes only the own copy after confirmation; the peer's
                                    // copy stays, and the conversation listener rebuilds the list.
                                    case R.id.deletePopup:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Chatpage.this);
                                        builder.setMessage("Do you  want to delete selected record(s)?")
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Toast.makeText(Chatpage.this, "Canceled!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(position).getKey()).getRef().removeValue();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.setTitle("Confirmation");
                                        alert.show();
                                        break;
                                    case R.id.replyPopup:
                                        // Same reply setup as the reply button; this item is
                                        // hidden for own messages.
                                        replayUserNameTextView.setText(messageArrayList.get(position).getFrom());
                                        replayMessageTextView.setText(messageText);
                                        replayDateTextView.setText(globalClass.getServerDate(messageArrayList.get(position).getDate()));
                                        replyFiles=filesPaths;
                                        replyThump=thumpPaths;
                                        replyMessageLinearLayout.removeAllViews();
                                        replyMessageLinearLayout.addView(new PopupTableAndImage(Chatpage.this).messageLinearLayout(messageText,"",filesPaths,thumpPaths));

                                        replayMessageTextView.setEllipsize(TextUtils.TruncateAt.END);
                                        replayMessageTextView.setMaxLines(4);
                                        replyLinearLayout.setVisibility(View.VISIBLE);

                                        threadMessageGetSet=messageArrayList.get(position);
                                        break;

                                    case R.id.forwardPopup:

                                        // Hands the whole message object to ForwardMessages as an
                                        // intent extra.
                                        Intent forwardIntent = new Intent(Chatpage.this, ForwardMessages.class);
                                        forwardIntent.putExtra("forwardMessageGetSet", messageArrayList.get(position));
                                        startActivity(forwardIntent);
                                        break;

                                }
                            }
                            else
                            {
                                Toast.makeText(Chatpage.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }

                            return false;
                        }

                    });
                    menu.show();
                }
            });

            return v;
        }
    }

    /**
     * Reads the own conversation once and sets readflag to true on each message still false; the
     * peer's copies are not touched. It runs from onStop, onDestroy and onBackPressed, and later
     * runs write only messages still false in their snapshot.
     */
    private void setReadFlag()
    {
        MessageDB.child(username).child(username+"_"+chatusername).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                ArrayList<MessageGetSet> messageArrayList=new ArrayList<>();
                for(DataSnapshot ds:dataSnapshot.getChildren())
                {
                    MessageGetSet messageGetSet=ds.getValue(MessageGetSet.class);
                    messageArrayList.add(messageGetSet);
                }
                for(int i=0;i<messageArrayList.size();i++)
                {
                    if((messageArrayList.get(i).getReadflag().equalsIgnoreCase("false")))
                    {
                        MessageDB.child(username).child(username+"_"+chatusername).child(messageArrayList.get(i).getKey()).child("readflag").setValue("true");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        });
    }

    // show message location using Google Maps
    private void gpsLocationPopup(String locations)
    {
        // Location strings are latitude,longitude: 12.5,77.25 gives 12.5 and 77.25; a string
        // without a comma leaves both at 0, and parts beyond the second are ignored.
        double latitude=0;
        double longitude=0;

        if(locations.contains(","))
        {
            String[] latLngArrray=locations.split(",");
            latitude=Double.valueOf(latLngArrray[0]);
            longitude=Double.valueOf(latLngArrray[1]);
        }

        final Dialog applyDialog=new Dialog(Chatpage.this,R.style.SpinnerThemeDialog);
        applyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.geolocation_layout,null));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(applyDialog.getWindow().getAttributes());
        // The dialog size comes from getDisplayWidth and getDisplayHeight with 90, and the
        // activity behind it is not dimmed.
        int getWidth=globalClass.getDisplayWidth(Chatpage.this,90);
        int getHeight=globalClass.getDisplayHeight(Chatpage.this,90);
        lp.width = getWidth;
        lp.height = getHeight;
        applyDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        applyDialog.getWindow().setAttributes(lp);
        applyDialog.setCanceledOnTouchOutside(true);

        applyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        applyDialog.show();

        final MapView mapView=(MapView)applyDialog.findViewById(R.id.mapView);

        // A MapView needs its lifecycle calls forwarded by its host; onCreate with null and
        // onResume start it inside the dialog.
        mapView.onCreate(null);
        mapView.onResume();
        AppCompatTextView addressTextView=(AppCompatTextView)applyDialog.findViewById(R.id.addressTextView);
        AppCompatImageView closeLocationImageView=(AppCompatImageView)applyDialog.findViewById(R.id.closeLocationImageView);
        // The address is looked up with Geocoder on the calling thread before the map is ready.
        addressTextView.setText(getLatitudeLongitudeAddress(latitude,longitude)+"");

        closeLocationImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                applyDialog.dismiss();
            }
        });

        final double finalLatitude = latitude;
        final double finalLongitude = longitude;
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap mGoogleMap)
            {
                // The camera animates to zoom level 10 on the message location and a draggable
                // marker with a custom icon is placed; dragging it changes nothing stored.
                LatLng latLng=new LatLng(finalLatitude,finalLongitude);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("Message Location")
                        .snippet("Long press and move the marker if needed.")
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map))
                        .draggable(true));
                // Without either location permission the callback returns here, after the marker
                // is placed but before the gesture settings and custom info window are applied.
                if (ActivityCompat.checkSelfPermission(Chatpage.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Chatpage.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                UiSettings mSettings =mGoogleMap.getUiSettings();
                mSettings.setCompassEnabled(false);
                mSettings.setRotateGesturesEnabled(false);
                mSettings.setScrollGesturesEnabled(true);
                mSettings.setZoomControlsEnabled(false);
                mSettings.setZoomGesturesEnabled(true);

                if(mGoogleMap != null)
                {
                    // getInfoWindow returns null so the default frame is kept and getInfoContents
                    // supplies the body: the marker title and the geocoded address, looked up
                    // again each time the window opens.
                    mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
                    {

                        @Override
                        public View getInfoContents(Marker marker)
                        {
                            View v = getLayoutInflater().inflate(R.layout.geolocation_address_layout, null);
                            // Getting the title to display on infowindow
                            AppCompatTextView tv = (AppCompatTextView) v.findViewById(R.id.locality);
                            AppCompatTextView address=(AppCompatTextView)v.findViewById(R.id.address);
                            tv.setText(marker.getTitle());
                            address.setText(getLatitudeLongitudeAddress(finalLatitude,finalLongitude)+"");
                            // Returning the view containing InfoWindow contents
                            return v;

                        }

                        @Override
                        public View getInfoWindow(Marker arg0)
                        {
                            return null;
                        }
                    });
                }
            }
        });
    }

    // handle camera, gallery, file, audio & video picker results..
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results are handled; an exception in any branch is printed and that
        // result is dropped.
        if (resultCode == RESULT_OK)
        {
            try
            {
                switch (requestCode)
                {
                    case 0:
                        // A media scan broadcast makes the new photo visible to gallery apps
                        // before DisplayImages opens with the single path, the typed text,
                        // selected tags and peer details.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(photoFile);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);

                        ArrayList<String> GetalImages = new ArrayList<String>();
                        GetalImages.add(photoFile.getAbsolutePath());
                        Intent intent=new Intent(Chatpage.this,DisplayImages.class);
                        intent.putExtra("message",messageEditText.getText().toString().trim());
                        intent.putExtra("tags",globalClass.getSelectedTags(tagsArrayList));
                        intent.putExtra("chatusername",chatusername);
                        intent.putExtra("chatuseremail",chatuseremail);
                        intent.putExtra("chatusermobile",chatusermobile);
                        Bundle b = new Bundle();
                        b.putSerializable("ArrayList",GetalImages);
                        intent.putExtra("bundle",b);
                        startActivity(intent);
                        break;

                    case 1:
                        // Multi-select results arrive in ClipData; a single pick leaves it null
                        // and arrives in getData instead.
                        ClipData Images=data.getClipData();
                        ArrayList<String> GellAllImages = new ArrayList<String>();
                        Intent displayIntent=new Intent(Chatpage.this,DisplayImages.class);
                        displayIntent.putExtra("message",messageEditText.getText().toString().trim());
                        displayIntent.putExtra("tags",globalClass.getSelectedTags(tagsArrayList));
                        if(Images!=null)
                        {
                           // Up to ten images are accepted; with more, a toast is shown, the list
                           // stays empty and the empty-list branch below shows a second toast, so
                           // picking twelve shows both messages and opens nothing.
                           if(Images.getItemCount()<=10)
                            {
                                for(int i=0;i<Images.getItemCount();i++) {
                                    Uri imagepath = Images.getItemAt(i).getUri();
                                    GellAllImages.add(getRealPathFromURI(imagepath));
                                }
                            }
                           else
                            {
                                Toast.makeText(this, "Please select below 10 images!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Uri imagepath = data.getData();
                            GellAllImages.add(getRealPathFromURI(imagepath));
                        }
                        // getRealPathFromURI can return null, and such a null entry still counts
                        // toward the size checked here.
                        if(GellAllImages.size()>0)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ArrayList",GellAllImages);
                            displayIntent.putExtra("bundle",bundle);
                            displayIntent.putExtra("chatusername",chatusername);
                            displayIntent.putExtra("chatuseremail",chatuseremail);
                            displayIntent.putExtra("chatusermobile",chatusermobile);
                            startActivity(displayIntent);
                        }
                        else
                        {
                            Toast.makeText(this, "Your Image path is not valid", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2:
                        // Files, audio and video share the same confirm-and-upload path, differing
                        // only in the label that also names the Storage folder.
                        fileUriPath = data.getData();
                        sendAttachments(fileUriPath,"File");
                        break;

                    case 3:
                        fileUriPath = data.getData();
                        sendAttachments(fileUriPath,"Audio");
                        break;

                    case 4:
                        fileUriPath = data.getData();
                        sendAttachments(fileUriPath,"Video");
                        break;

                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    // Images get Uri conversion to path..
    public String getRealPathFromURI(Uri contentUri)
    {
        // Queries the media DATA column for the URI and returns null when the resolver gives no
        // cursor; otherwise it reads the column from the first row.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getBaseContext().getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor==null)
        {
            return  null;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    // Geocoder Location get Latitude & Longitude get Address Automatically & manualy
    private String getLatitudeLongitudeAddress(Double lat, Double lang)
    {
        // Takes the first address line, splits it on commas and appends each piece plus a comma
        // and space, so 1 Main St, Town becomes 1 Main St,  Town, with the leading space of each
        // later piece kept. No result gives an apology string; an exception leaves whatever was
        // built, possibly empty.
        String getPrecisAddress="";
        try{
            //Create a Geocoder Object
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocation(lat,lang, 1);
            if(addressList != null && addressList.size()>0){
                String address = addressList.get(0).getAddressLine(0);
                String[] InsertAddress=address.split(",");
                for(int i=0;i<InsertAddress.length;i++)
                {
                    getPrecisAddress+=InsertAddress[i]+", ";
                }
            }
            else{
                getPrecisAddress="Sorry, Address not Identify...";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return getPrecisAddress;
    }

    /**
     * Pairs an icon with the label that AttachmentSelectRecyclerView switches on.
     */
    private class AttachmentGetSet
    {
        private Drawable drawable;
        private String fileType;

        public AttachmentGetSet(Drawable drawable, String fileType) {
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
     * Reads the activity's tagsArrayList at bind and click time, so after sendMessage swaps in a
     * new list a new adapter is set to rebind the strip.
     */
    private class TagsRecyclerView extends RecyclerView.Adapter<TagsRecyclerView.TagsViewHolder>
    {
        @Override
        public int getItemCount()
        {
            return tagsArrayList.size();
        }
        @Override
        public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_item, parent, false);
            return new TagsViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(TagsViewHolder holder, final int position)
        {
            holder.tagCheckBox.setText(tagsArrayList.get(position).getTag());

            holder.tagCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicking flips the stored flag and syncs the checkbox to it, so
                    // getSelectedTags sees the change on the next send.
                    tagsArrayList.get(position).setTagflag(!tagsArrayList.get(position).isTagflag());
                    holder.tagCheckBox.setChecked(tagsArrayList.get(position).isTagflag());
                }
            });
        }

        public class TagsViewHolder extends RecyclerView.ViewHolder
        {
            public AppCompatCheckBox tagCheckBox;
            public TagsViewHolder(View itemView)
            {
                super(itemView);
                tagCheckBox=(AppCompatCheckBox)itemView.findViewById(R.id.tagCheckBox);
            }
        }
    }
}
