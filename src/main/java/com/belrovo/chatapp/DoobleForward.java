/*
 * Lets the user forward a file shared into the app by an ACTION_SEND intent to chosen groups and
 * users of the same company, with optional text typed below the list. Two Firebase listeners fill
 * the group and user lists, and the users listener merges them into userAndGroupArrayList (groups
 * first) and installs the adapter, whose row clicks toggle each entry's selected flag. The send
 * button runs getFiles, which maps the MIME type to a label and calls sendAttachments. After a
 * confirmation, sendAttachments uploads the file to Firebase Storage and, on success,
 * waitUploading hands over to sendForwardMessageToUsers, which writes database messages for each
 * selected entry, queues server posts and returns to MainPage. The fields progress and
 * FilePathStorage carry state from the upload to the sending step.
 */
package com.belrovo.chatapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.firebase.client.Firebase;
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
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.UserAndGroupGetSet;
import com.belrovo.chatapp.getset_package.UsernameDateGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.others.FilePath;
import com.belrovo.chatapp.others.SimpleDividerItemDecoration;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class DoobleForward extends AppCompatActivity {


    private EmojiconEditText messageEditText;
    private AppCompatImageView emojiImageView, sendImageView;
    private EmojIconActions emoIcon;

    private RecyclerView forwardRecyclerView;
    /**
     * Groups that are active and list the current user, replaced wholesale by each groups
     * snapshot; it starts empty, so a users snapshot that arrives first builds a list with no
     * groups.
     */
    private ArrayList<GroupGetSet> groupArrayList= new ArrayList<>();
    /**
     * Users other than the current one and not flagged deleted; it is null until the first users
     * snapshot, and createForwardList reads it only from that listener.
     */
    private ArrayList<UsersGetSet> usersArrayList;
    /**
     * Backing list of the adapter, holding groups first and then users, each with a selected flag;
     * this order fixes where the section headers go and which entries get sent to.
     */
    private ArrayList<UserAndGroupGetSet> userAndGroupArrayList= new ArrayList<>();

    /**
     * Sender name read from preferences once in onCreate and used as the sender in every message
     * written.
     */
    private String username="";
    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    private GPSTracker gpsTracker;


    /**
     * Database roots, each under the company id from preferences (for example
     * messages/<companyid>), built once in onCreate.
     */
    private DatabaseReference UserDB,GroupDB, MessageDB, GroupMessageDB;
    /**
     * storageReference is the bucket root. FilePathStorage is the upload destination: it is set
     * when SEND is pressed, stays null until then, and is read later by sendForwardMessageToUsers
     * for the storage path and download URL.
     */
    private StorageReference storageReference, FilePathStorage;
    private Uri filePath;
    /**
     * Upload percentage from 0.0 to 100.0, written by the progress and success callbacks and read
     * by waitUploading.
     */
    private double progress=0.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dooble_forward);

        sharedPreferenceClass= new SharedPreferenceClass(getApplicationContext());
        globalClass= new GlobalClass(getApplicationContext());
        gpsTracker= new GPSTracker(getApplicationContext());

        username= sharedPreferenceClass.get("username");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Forward to...");


        getWindow().setBackgroundDrawableResource(R.drawable.chat_background);

        // Every database reference and the storage path below sit under the company id read from
        // preferences.
        UserDB= FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        GroupDB= FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        MessageDB= FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        GroupMessageDB= FirebaseDatabase.getInstance().getReference().child("groupmessages").child(sharedPreferenceClass.get("companyid"));
        storageReference = FirebaseStorage.getInstance().getReference();
        // Sets up the com.firebase.client library; all reads and writes here go through
        // FirebaseDatabase and FirebaseStorage instead.
        Firebase.setAndroidContext(this);

        emojiImageView= (AppCompatImageView) findViewById(R.id.emojiImageView);
        messageEditText= (EmojiconEditText) findViewById(R.id.messageEditText);

        // Binds the emoji keyboard to the text box; the icon switches between the keyboard and
        // smiley drawables.
        emoIcon = new EmojIconActions(this, findViewById(R.id.rootLinearLayout), messageEditText, emojiImageView);
        emoIcon.ShowEmojIcon();
        emoIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.smiley);

        sendImageView= (AppCompatImageView) findViewById(R.id.sendImageView);
        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is not read here; sendForwardMessageToUsers reads it only after
                // the upload succeeds.
                getFiles();
            }
        });

        forwardRecyclerView= (RecyclerView) findViewById(R.id.forwardRecyclerView);
        forwardRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        forwardRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));

        // The adapter is installed only from the users listener, which builds the list from
        // whatever groups getGroup has loaded by then.
        getGroup();
        getUsers();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the item is still passed on to the superclass.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the intent that started this activity and picks a label by MIME prefix: "image/png"
     * gives "Image", "application/pdf" gives "File", "audio/" gives "Audio", "video/" gives
     * "Video" and "text/x-vcard" gives "Contact". Intents other than SEND, or with a null type, do
     * nothing; other types such as "text/plain" only show a toast.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getFiles() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Requires the launching intent to carry clip data with at least one item, because the
        // first item is fetched before the action and type are checked.
        ClipData.Item item= intent.getClipData().getItemAt(0);

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                filePath = item.getUri();
                sendAttachments(filePath, "Image");
            } else if (type.startsWith("application/")) {
                filePath = item.getUri();
                sendAttachments(filePath, "File");
            } else if (type.startsWith("audio/")) {
                filePath = item.getUri();
                sendAttachments(filePath, "Audio");
            } else if (type.startsWith("video/")) {
                filePath = item.getUri();
                sendAttachments(filePath, "Video");
            } else if (type.startsWith("text/x-vcard")) {
                try {
                    filePath = item.getUri();
                    sendAttachments(filePath, "Contact");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(this, "Error...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A null URI does nothing, not even the dialog. On SEND, the file goes to
     * <companyid>/<fileType>/<millis>/<name> in storage.
     */
    private void sendAttachments(final Uri fileUriPath, final String fileType){

        if(fileUriPath!=null){

            // The dialog is the only step before the upload; CANCEL leaves FilePathStorage and
            // progress unchanged.
            AlertDialog.Builder builder= new AlertDialog.Builder(DoobleForward.this);
            builder.setMessage("Send "+fileType+" to selected users ?");

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Toast.makeText(DoobleForward.this, "Canceled", Toast.LENGTH_SHORT).show();
                }
            });

            builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A new progress dialog is made for each SEND press and is closed by the
                    // success or failure callback.
                    final ProgressDialog progressDialog= new ProgressDialog(DoobleForward.this);
                    progressDialog.setTitle("Uploading...");
                    progressDialog.show();

                    // Contacts skip path resolution and take their name from the last segment of
                    // the URI string.
                    if(fileType.equalsIgnoreCase("Contact")){
                        String newMediaName= (fileUriPath.toString()).substring(fileUriPath.toString().lastIndexOf("/")+1);
                        // Whitespace is removed from the name. Each upload gets its own folder
                        // named by the millisecond clock, so a later file of the same name does
                        // not take an earlier one's place.
                        String finalMediaName= newMediaName.replaceAll("\\s","");
                        FilePathStorage= storageReference.child(sharedPreferenceClass.get("companyid"))
                                .child(fileType+"/"+System.currentTimeMillis()+"/"+finalMediaName);
                    }
                    else{
                        // For other types, FilePath.getPath tries to turn the URI into a file path
                        // so the stored name comes from the file. When it returns null, the last
                        // URI segment is used instead. For example, "/storage/emulated/0/My
                        // Photo.jpg" becomes "MyPhoto.jpg" once whitespace is removed.
                        String actualpath= FilePath.getPath(DoobleForward.this, fileUriPath);
                        if(actualpath!=null){
                            String newMediaName= (actualpath.toString()).substring(actualpath.toString().lastIndexOf("/")+1);
                            String finalMediaName= newMediaName.replaceAll("\\s","");
                            FilePathStorage= storageReference.child(sharedPreferenceClass.get("companyid"))
                                    .child(fileType+"/"+System.currentTimeMillis()+"/"+finalMediaName);
                        }
                        else{
                            String newMediaName= (fileUriPath.toString()).substring(fileUriPath.toString().lastIndexOf("/")+1);
                            String finalMediaName= newMediaName.replaceAll("\\s","");
                            FilePathStorage= storageReference.child(sharedPreferenceClass.get("companyid"))
                                    .child(fileType+"/"+System.currentTimeMillis()+"/"+finalMediaName);
                        }
                    }



                    // Uploads from the content URI itself; only the success listener continues to
                    // the message sending.
                    FilePathStorage.putFile(fileUriPath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The upload has finished, so waitUploading finds it complete.
                            progress = 100.0;
                            // Messages are sent only after a successful upload, so FilePathStorage
                            // refers to a stored object when download URLs are requested.
                            waitUploading();
                            progressDialog.dismiss();
                            Toast.makeText(DoobleForward.this, "File Uploaded", Toast.LENGTH_SHORT).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            // On failure no message is written; the dialog closes and the error
                            // text is shown.
                            Toast.makeText(DoobleForward.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                            // Example: 512 of 2048 bytes gives 25.0, shown as "25% Uploaded...";
                            // the int cast drops any fraction.
                            progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage(((int)progress) +"% Uploaded...");

                        }
                    });
                }
            });
            AlertDialog dialog=builder.create();
            dialog.setTitle("Confirmation");
            dialog.show();
        }
    }

    /**
     * Loops until the shared progress field, set by the upload progress and success callbacks,
     * reaches 100.0, then sends to all selected entries.
     */
    private void waitUploading() {
        // The success callback sets progress to 100.0 before calling here, so on that path the
        // loop condition is false and sendForwardMessageToUsers runs at once.
        while(progress<100.0){
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sendForwardMessageToUsers();
    }

    /**
     * Adapter over userAndGroupArrayList; groupSize is the index of the first user entry, taken
     * when the adapter is built.
     */
    private class CreateForwardListRecyclerView extends RecyclerView.Adapter<CreateForwardListRecyclerView.CreateForwardListViewHolder>{

        private int groupSize;

        public CreateForwardListRecyclerView(int groupSize){
            this.groupSize=groupSize;
        }

        /**
         * Counts both groups and users; the section headers are shown inside rows, not as rows of
         * their own.
         */
        @Override
        public int getItemCount() {
            return userAndGroupArrayList.size();
        }

        /**
         * Each row holds a selectable card, an avatar, a name and a title that is visible only on
         * rows where a section starts.
         */
        public class CreateForwardListViewHolder extends RecyclerView.ViewHolder{

            public CardView selectCardView;
            public AppCompatImageView forwardProfileImageView;
            public AppCompatTextView forwardUsernameTextView,titleTextView;

            public CreateForwardListViewHolder(View view){
                super(view);
                selectCardView= (CardView) view.findViewById(R.id.selectCardView);
                forwardProfileImageView= (AppCompatImageView) view.findViewById(R.id.forwardProfileImageView);
                forwardUsernameTextView= (AppCompatTextView) view.findViewById(R.id.forwardUsernameTextView);
                titleTextView= (AppCompatTextView) view.findViewById(R.id.titleTextView);

            }
        }


        @Override
        public CreateForwardListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CreateForwardListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forward_message_item,parent,false));
        }

        @Override
        public void onBindViewHolder(final CreateForwardListViewHolder holder, final int position) {

            // Section headers: groups start at 0, users start right after the groups
            if(position==0 || position==groupSize){

                holder.titleTextView.setVisibility(View.VISIBLE);

                // With no groups, groupSize is 0, so row 0 passes both checks and "Users"
                // overwrites "Groups". With no users there is no row at index groupSize, so the
                // "Users" header never appears.
                if(position==0){
                    holder.titleTextView.setText("Groups");
                }

                if(position==groupSize){
                    holder.titleTextView.setText("Users");
                }
            }
            else{
                // A recycled row that showed a header before must hide it again.
                holder.titleTextView.setVisibility(View.GONE);
            }

            // This local username shadows the activity field and holds this row's group or user
            // name.
            final String username= userAndGroupArrayList.get(position).getUserorgroupname();
            String profile= userAndGroupArrayList.get(position).getProfile();

            holder.forwardUsernameTextView.setText(username);

            // An empty profile URL gets a drawable built from the row's name and position instead
            // of a network image.
            if(profile.equalsIgnoreCase("")){
                holder.forwardProfileImageView.setBackgroundDrawable(globalClass.getTextDrawer(username,position));
            }
            else{
                // The same text drawable serves as placeholder and as error image; a loaded bitmap
                // is centre-cropped and shown as a circle.
                Glide.with(DoobleForward.this).load(profile).asBitmap().centerCrop().error(globalClass.getTextDrawer(username,position))
                        .placeholder(globalClass.getTextDrawer(username,position))
                        .into(new BitmapImageViewTarget(holder.forwardProfileImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.forwardProfileImageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            // Rows are recycled, so the colour is set from the bound entry's flag.
            holder.selectCardView.setBackgroundColor(userAndGroupArrayList.get(position).isSelectedflag()?Color.rgb(254,199,143):Color.WHITE);
            // The position captured at bind time picks the entry to toggle. The click flips that
            // entry's flag and recolours the card, and sendForwardMessageToUsers later reads these
            // flags.
            holder.selectCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userAndGroupArrayList.get(position).setSelectedflag(!userAndGroupArrayList.get(position).isSelectedflag());
                    holder.selectCardView.setBackgroundColor(userAndGroupArrayList.get(position).isSelectedflag()?Color.rgb(254,199,143):Color.WHITE);
                }
            });

        }

    }

    /**
     * Sends the typed text and the uploaded file to each selected entry, then returns to MainPage.
     * Group entries get one database message per member and one batched server post; user entries
     * get two database copies and one server post each. The per-entry writes happen inside
     * download-URL callbacks, which may run after this activity has finished.
     */
    private void sendForwardMessageToUsers() {

        final String message= messageEditText.getText().toString();
        // Without an upload, mediaUri is empty and no download URL is requested, so user entries
        // get nothing and group entries get only the server post.
        final String mediaUri= FilePathStorage != null ? FilePathStorage.toString() : "";

        if(userAndGroupArrayList.size()>0){

            // Example: a reference string ending in "/Image/<millis>/MyPhoto.jpg" gives
            // "MyPhoto.jpg"; any run of backslashes left in the name becomes a single "/".
            final String newMediaName= mediaUri.substring(mediaUri.lastIndexOf("/")+1).replaceAll("[/\\\\]+","/");
            // "MyPhoto.jpg" gives "jpg"; a name without a dot is taken whole, because lastIndexOf
            // returns -1 and the substring starts at 0.
            final String fileType= newMediaName.substring(newMediaName.lastIndexOf(".")+1);

            final ArrayList<ServerMessagesGetSet> serverMessagesArrayList= new ArrayList<>();

            // One timestamp string is shared by every message of this send.
            final String dateTime=String.valueOf(Calendar.getInstance().getTime());

            for(int i=0;i<userAndGroupArrayList.size();i++){

                if(userAndGroupArrayList.get(i).isSelectedflag()){

                    if(userAndGroupArrayList.get(i).getType().equalsIgnoreCase("Group")){
                        // The group's member string is split the same way getGroup splits it. Each
                        // member, the sender included, gets a copy under that group id.
                        final ArrayList<UsernameDateGetSet> usernameDateArrayList= globalClass.getSplitUserDate(userAndGroupArrayList.get(i).getGroupusers());
                        for(int s=0;s<usernameDateArrayList.size();s++){

                            // Final copies of the loop counters let the async callback read this
                            // iteration's values.
                            final int groupindex=i;
                            final int usernameindex=s;

                            if(FilePathStorage !=null){

                                // One download-URL request is made per member, and each write
                                // waits for its own reply.
                                FilePathStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri storageserverurl) {
                                        // Only files whose extension maps to "Image" store the
                                        // download URL; other types keep just the storage path.
                                        if(globalClass.getFileCaptionTypes(fileType).equalsIgnoreCase("Image")){
                                            // push().getKey() only creates a new unique key. The
                                            // write uses setValue under that same key, which also
                                            // fills both id fields of the message.
                                            String key=GroupMessageDB.child(userAndGroupArrayList.get(groupindex).getGroupid()).child(usernameDateArrayList.get(usernameindex).getUsername()).push().getKey();
                                            MessageGetSet messageGetSet= new MessageGetSet(key, key, username, usernameDateArrayList.get(usernameindex).getUsername(),
                                                    message, FilePathStorage.toString(), storageserverurl.toString(), dateTime, "", "",
                                                    gpsTracker.getLatLong(),"","", username, "", "false", "true", "false");

                                            GroupMessageDB.child(userAndGroupArrayList.get(groupindex).getGroupid()).child(usernameDateArrayList.get(usernameindex).getUsername()).child(key).setValue(messageGetSet);
                                        }
                                        else{

                                            String key=GroupMessageDB.child(userAndGroupArrayList.get(groupindex).getGroupid()).child(usernameDateArrayList.get(usernameindex).getUsername()).push().getKey();
                                            MessageGetSet messageGetSet= new MessageGetSet(key, key, username, usernameDateArrayList.get(usernameindex).getUsername(),
                                                    message, FilePathStorage.toString(), "", dateTime, "", "",
                                                    gpsTracker.getLatLong(),"","", username, "", "false", "true", "false");

                                            GroupMessageDB.child(userAndGroupArrayList.get(groupindex).getGroupid()).child(usernameDateArrayList.get(usernameindex).getUsername()).child(key).setValue(messageGetSet);
                                        }
                                    }
                                });
                            }
                        }
                        // The server post for a group carries no media path or URL; it is queued
                        // and sent in the batch after the loop.
                        MessageGetSet messageGetSet= new MessageGetSet("", "", username, userAndGroupArrayList.get(i).getUserorgroupname(),
                                message, "", "", dateTime, "", "",
                                gpsTracker.getLatLong(),"","", username, "", "false", "true", "false");
                        serverMessagesArrayList.add(new ServerMessagesGetSet(messageGetSet,"AddGroupMessage"));
                    }
                    else if(userAndGroupArrayList.get(i).getType().equalsIgnoreCase("ChatUsername")){

                        final int finalI = i;
                        if(FilePathStorage!=null){
                            // Each selected user triggers its own download-URL request, and both
                            // database copies and the server post are made inside its reply.
                            FilePathStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {

                                    if(globalClass.getFileCaptionTypes(fileType).equalsIgnoreCase("Image")){
                                        // The sender's copy lives under
                                        // messages/<companyid>/<sender>/<sender>_<recipient>.
                                        String key1= MessageDB.child(username).child(username+"_"+userAndGroupArrayList.get(finalI).getUserorgroupname()).push().getKey();
                                        MessageGetSet messageGetSet1= new MessageGetSet(key1, key1, username, userAndGroupArrayList.get(finalI).getUserorgroupname(),
                                                message, FilePathStorage.toString(), uri.toString(), dateTime, "", "",
                                                gpsTracker.getLatLong(),"","", username, "", "false", "true", "false");

                                        MessageDB.child(username).child(username+"_"+userAndGroupArrayList.get(finalI).getUserorgroupname()).child(key1).setValue(messageGetSet1);

                                        // key2 is generated under the sender's thread but used
                                        // under the recipient's thread
                                        // <recipient>/<recipient>_<sender>; a push key is unique
                                        // whichever path generated it.
                                        String key2= MessageDB.child(username).child(username+"_"+userAndGroupArrayList.get(finalI).getUserorgroupname()).push().getKey();
                                        // The recipient's copy differs from the sender's only in
                                        // the second-to-last argument, "false" instead of "true".
                                        MessageGetSet messageGetSet2= new MessageGetSet(key2, key2, username, userAndGroupArrayList.get(finalI).getUserorgroupname(),
                                                message, FilePathStorage.toString(), uri.toString(), dateTime, "", "",
                                                gpsTracker.getLatLong(),"","", username, "", "false", "false", "false");

                                        MessageDB.child(userAndGroupArrayList.get(finalI).getUserorgroupname()).child(userAndGroupArrayList.get(finalI).getUserorgroupname()+"_"+username).child(key2).setValue(messageGetSet2);

                                    }
                                    else{

                                        String key1= MessageDB.child(username).child(username+"_"+userAndGroupArrayList.get(finalI).getUserorgroupname()).push().getKey();
                                        MessageGetSet messageGetSet1= new MessageGetSet(key1, key1, username, userAndGroupArrayList.get(finalI).getUserorgroupname(),
                                                message, FilePathStorage.toString(), "", dateTime, "", "",
                                                gpsTracker.getLatLong(),"","", username, "", "false", "true", "false");

                                        MessageDB.child(username).child(username+"_"+userAndGroupArrayList.get(finalI).getUserorgroupname()).child(key1).setValue(messageGetSet1);

                                        String key2= MessageDB.child(username).child(username+"_"+userAndGroupArrayList.get(finalI).getUserorgroupname()).push().getKey();
                                        MessageGetSet messageGetSet2= new MessageGetSet(key2, key2, username, userAndGroupArrayList.get(finalI).getUserorgroupname(),
                                                message, FilePathStorage.toString(), "", dateTime, "", "",
                                                gpsTracker.getLatLong(),"","", username, "", "false", "false", "false");

                                        MessageDB.child(userAndGroupArrayList.get(finalI).getUserorgroupname()).child(userAndGroupArrayList.get(finalI).getUserorgroupname()+"_"+username).child(key2).setValue(messageGetSet2);

                                    }

                                    // The server message always carries the storage path
                                    // and download URL, whatever the file type, unlike the
                                    // database copies above.
                                    MessageGetSet messageGetSet3= new MessageGetSet("", "", username, userAndGroupArrayList.get(finalI).getUserorgroupname(),
                                            message, FilePathStorage.toString(), uri.toString(), dateTime, "", "",
                                            gpsTracker.getLatLong(),"","", username, "", "false", "true", "false");
                                    // Posts on its own AsyncTask for each recipient, separately
                                    // from the group batch.
                                    globalClass.new SendServer(globalClass.postMessageToServer(messageGetSet3,"AddMessage")).execute();
                                }
                            });

                        }

                    }
                }
            }

            // All group server posts go out in one background task; when no group is selected, the
            // task runs over an empty list.
            new sendToServerForwardMessage(getAllServerData(serverMessagesArrayList)).execute();


        }

        // Runs even when the list is empty or nothing is selected.
        Intent intent= new Intent(DoobleForward.this, MainPage.class);
        startActivity(intent);
        finish();
    }

    /**
     * Pairs a message with its server action name, so group posts can be built together after the
     * loop.
     */
    private class ServerMessagesGetSet{
        private MessageGetSet messageGetSet;
        private String action;

        public ServerMessagesGetSet(MessageGetSet messageGetSet, String action){
            this.messageGetSet=messageGetSet;
            this.action=action;
        }

        public MessageGetSet getMessageGetSet() {
            return messageGetSet;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * Builds one post-parameter list per queued message, in queue order, through
     * globalClass.postMessageToServer.
     */
    private ArrayList<ArrayList<PostGetSet>> getAllServerData(ArrayList<ServerMessagesGetSet> serverMessagesArrayList) {

        ArrayList<ArrayList<PostGetSet>> arrayListPostArrayList= new ArrayList<>();

        for(int i=0;i<serverMessagesArrayList.size();i++){
            arrayListPostArrayList.add(globalClass.postMessageToServer(serverMessagesArrayList.get(i).getMessageGetSet(),serverMessagesArrayList.get(i).getAction()));
        }

        return arrayListPostArrayList;
    }


    @Override
    public void onBackPressed() {

        // The screen is finished before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    /**
     * Listens to every group of the company and keeps those that are active and list the current
     * user, matched case-insensitively. The list is replaced on every change, but the adapter is
     * rebuilt only from the users listener.
     */
    private void getGroup() {

        GroupDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                groupArrayList= new ArrayList<>();

                for(DataSnapshot ds : dataSnapshot.getChildren()){

                    GroupGetSet groupGetSet= ds.getValue(GroupGetSet.class);

                    if(groupGetSet.getStatus().equalsIgnoreCase("active")){
                        // The raw "users" child is parsed by globalClass.getSplitUserDate into
                        // name-and-date entries.
                        String users = ds.child("users").getValue().toString();
                        ArrayList<UsernameDateGetSet> usernameDateArrayList= globalClass.getSplitUserDate(users);
                        boolean flag=false;

                        for(int i=0;i<usernameDateArrayList.size();i++){
                            if(usernameDateArrayList.get(i).getUsername().equalsIgnoreCase(sharedPreferenceClass.get("username"))){
                                flag=true;
                            }
                        }
                        if(flag){
                            // The status of each kept group is overwritten with "true". The
                            // membership loop does not stop at the first match.
                            groupGetSet.setStatus("true");
                            groupArrayList.add(groupGetSet);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * On every change of the company's users, rebuilds the user list, merges it with the current
     * groups and installs a new adapter, so all selections are cleared each time.
     */
    private void getUsers() {

        UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                usersArrayList= new ArrayList<>();
                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    UsersGetSet usersGetSet = ds.getValue(UsersGetSet.class);

                    // Skips deleted users and the current user, whose name is compared
                    // case-insensitively.
                    if(!(usersGetSet.isDeleteflag() || sharedPreferenceClass.get("username").equalsIgnoreCase(usersGetSet.getUsername()))){
                        usersGetSet.setDeleteflag(false);
                        usersArrayList.add(usersGetSet);
                    }
                }

                userAndGroupArrayList= createForwardList();
                // The group count becomes the adapter's header split point, so it matches the
                // number of group entries that createForwardList put first.
                forwardRecyclerView.setAdapter(new CreateForwardListRecyclerView(groupArrayList.size()));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Lists groups first and then users, all unselected. Group entries carry the group id and
     * member string, while user entries leave both empty. Example: 2 groups and 3 users give 5
     * entries, with users at indices 2 to 4.
     */
    private ArrayList<UserAndGroupGetSet> createForwardList() {

        ArrayList<UserAndGroupGetSet> userAndGroupArrayList= new ArrayList<>();

        for(int i=0;i<groupArrayList.size();i++){
            userAndGroupArrayList.add(new UserAndGroupGetSet("Group", groupArrayList.get(i).getGroupid(), groupArrayList.get(i).getUsers(), groupArrayList.get(i).getGroupname(), groupArrayList.get(i).getProfile(), false));
        }

        for(int j=0;j<usersArrayList.size();j++){
            userAndGroupArrayList.add(new UserAndGroupGetSet("ChatUsername","", "", usersArrayList.get(j).getUsername(), usersArrayList.get(j).getProfile(), false));
        }

        return userAndGroupArrayList;
    }

    /**
     * Sends each prepared parameter list in turn on a background thread and stores the reply of
     * post i in results[i].
     */
    private class sendToServerForwardMessage extends AsyncTask<Void,Void,Void>{

        private String[] results;
        private ArrayList<ArrayList<PostGetSet>> arrayListPostArrayList;

        public sendToServerForwardMessage(ArrayList<ArrayList<PostGetSet>> arrayListPostArrayList){
            this.arrayListPostArrayList=arrayListPostArrayList;
            // The results array is sized to the input, so each post has a slot.
            results = new String[arrayListPostArrayList.size()];
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for(int i=0;i<arrayListPostArrayList.size();i++){
                 results[i]=globalClass.postServer(arrayListPostArrayList.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

}
