/*
 * Shows a set of local image files passed in by intent, lets the user edit a message and toggle
 * tags, and on send uploads each image plus a thumbnail to Firebase Storage, writes one message
 * copy per group member to the Realtime Database and posts the message to a server. onCreate reads
 * the intent extras, builds database and storage references scoped by the "companyid" preference,
 * and starts getUsers, whose live user list is read later when the send chain builds usersmail.
 * The two adapters share the activity's path list, tag list and large preview view. Sending is a
 * nested callback chain (full upload, thumbnail upload, thumbnail URL). Its final step runs once
 * the number of collected results equals the number of files.
 */
package com.belrovo.chatapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belrovo.chatapp.getset_package.ImageFormatGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.TagsGetSet;
import com.belrovo.chatapp.getset_package.UsernameDateGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class DisplayImagesGroup extends AppCompatActivity {

    /**
     * Only appended to, inside the send chain, as "username||email||mobile;;" entries; the whole
     * string is passed to the server post.
     */
    public String usersmail = "";
    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    private GPSTracker gpsTracker;
    private AppCompatImageView singleImage;
    private RecyclerView tagRecyclerView, imagesRecyclerView;
    private EmojiconEditText messageEditText;
    /**
     * Local file paths from the intent bundle; both the preview adapter and the upload loop walk
     * it, and its size is the target count that tells the upload chain when every image is done.
     */
    private ArrayList<String> stringArrayList;
    /**
     * Parsed from the "tags" extra; TagsRecyclerView flips each entry's flag and getSelectedTags
     * reads those flags at send time.
     */
    private ArrayList<TagsGetSet> tagsArrayList;
    /**
     * Starts empty so that a send made before the first users snapshot simply matches no one.
     */
    private ArrayList<UsersGetSet> usersArrayList = new ArrayList<>();
    /**
     * Root of this company's storage area; full images go under "Gallery" and thumbnails under
     * "Thump Image", both with the same file name.
     */
    private StorageReference GalleryImages = null;
    private DatabaseReference UserDB;
    /**
     * Kept so onDestroy can detach the exact listener registered in getUsers.
     */
    private ValueEventListener usersListener;
    private DatabaseReference GroupMessageDB;
    private String username = "";
    private String groupid = "";
    private String groupname = "";
    /**
     * Captured from the edit text when send is pressed and read later by the asynchronous upload
     * callbacks.
     */
    private String message = "";
    /**
     * Raw member string from the intent, split by getSplitUserDate into per-member username
     * entries when a message is saved.
     */
    private String users = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_images_group);

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass = new GlobalClass(getApplicationContext());
        gpsTracker = new GPSTracker(getApplicationContext());
        // The sender's name; it decides which member gets the copy stored under the shared key.
        username = sharedPreferenceClass.get("username");

        groupid = getIntent().getStringExtra("groupid");
        groupname = getIntent().getStringExtra("groupname");
        users = getIntent().getStringExtra("users");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(groupname);

        UserDB = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        // Messages live at groupmessages/companyid/groupid, with one child node per member holding
        // that member's copies.
        GroupMessageDB = FirebaseDatabase.getInstance().getReference().child("groupmessages").child(sharedPreferenceClass.get("companyid")).child(groupid);
        GalleryImages = FirebaseStorage.getInstance().getReference().child(sharedPreferenceClass.get("companyid"));
        // Initialises the legacy com.firebase.client library with this activity's context.
        Firebase.setAndroidContext(this);


        singleImage = (AppCompatImageView) findViewById(R.id.singleImage);
        messageEditText = (EmojiconEditText) findViewById(R.id.messageEditText);

        imagesRecyclerView = (RecyclerView) findViewById(R.id.imagesRecyclerView);
        imagesRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(linearLayoutManager);

        tagRecyclerView = (RecyclerView) findViewById(R.id.tagRecyclerView);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The intent must carry a bundle under "bundle" holding a serializable "ArrayList" of path
        // strings; without the bundle this line throws.
        stringArrayList = (ArrayList<String>) getIntent().getBundleExtra("bundle").getSerializable("ArrayList");
        String messagetext = getIntent().getStringExtra("message");
        String tags = getIntent().getStringExtra("tags");
        messageEditText.setText(messagetext);

        tagsArrayList = globalClass.getSplitTags(tags);
        // The first parsed entry is dropped, so only the rest are shown and selectable; this
        // throws if getSplitTags returns an empty list.
        tagsArrayList.remove(0);

        tagRecyclerView.setAdapter(new TagsRecyclerView());
        // Creating this adapter also decodes the first path into singleImage as the initial large
        // preview.
        DisplayRecyclerView displayRecyclerView = new DisplayRecyclerView(stringArrayList);
        imagesRecyclerView.setAdapter(displayRecyclerView);

        // Starting the listener here gives the users snapshot time to arrive before the user
        // presses send.
        getUsers();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // image_menu supplies the sendButton item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.sendButton:
                // The text is read before the network check, so it is stored even when no upload
                // follows.
                message = messageEditText.getText().toString();
                // Without a connection nothing is uploaded and the screen stays open.
                if (globalClass.isNetworkConnection())
                    uploadImageWithThumpNail();
                else
                    Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // usersListener is set by getUsers during onCreate, so this removes the listener that
        // onCreate registered.
        UserDB.removeEventListener(usersListener);
    }


    /**
     * Until onDestroy, the listener replaces usersArrayList with a fresh list on every change, so it
     * always mirrors the current "users" node for this companyid.
     */
    public void getUsers() {
        usersListener = UserDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list is built and the field reassigned on each change, rather than the old
                // list being cleared in place.
                usersArrayList = new ArrayList<>();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    // Each child of users/companyid is mapped onto one UsersGetSet.
                    UsersGetSet usersGetSet = dataSnapshot1.getValue(UsersGetSet.class);
                    usersArrayList.add(usersGetSet);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * For each path, the "Normal" bytes are uploaded to Gallery/imageName. Only after that
     * succeeds are the "Thump" bytes uploaded to Thump Image/imageName, and only after that
     * succeeds is the thumbnail's download URL fetched. Each success adds one pair to
     * imageFormatArrayList, and the pair that makes its size equal to stringArrayList's runs the
     * save-and-post step. A failure anywhere dismisses the dialog and shows a toast for that
     * image, while other images' chains keep running.
     */
    private void uploadImageWithThumpNail() {
        // The final false makes the dialog non-cancelable, so it stays until one of the dismiss
        // calls below runs.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Uploading... ", "", false, false);
        try {
            if (stringArrayList.size() > 0) {
                // Pairs are added in the order their callbacks finish, not in stringArrayList
                // order, so the joined URL strings can be ordered differently from the picked
                // files.
                final ArrayList<ImageFormatGetSet> imageFormatArrayList = new ArrayList<>();

                for (int i = 0; i < stringArrayList.size(); i++) {
                    final File imagePath = new File(stringArrayList.get(i));
                    // Concatenation gives a name such as "Image_<millis>.jpg"; the same name is
                    // reused for the thumbnail so both paths line up.
                    final String imageName = "Image_" + String.valueOf(System.currentTimeMillis() + ".jpg");
                    byte[] ImageByteArray = globalClass.getImageByte(imagePath, 100, 70, "Normal");

                    final StorageReference ImageStorage = GalleryImages.child("Gallery").child(imageName);
                    ImageStorage.putBytes(ImageByteArray).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                            if (task.isSuccessful()) {
                                byte[] bytesThump = globalClass.getImageByte(imagePath, 10, 10, "Thump");

                                final StorageReference ThumpImageStorage = GalleryImages.child("Thump Image").child(imageName);
                                ThumpImageStorage.putBytes(bytesThump).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                        if (task.isSuccessful()) {

                                            ThumpImageStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    // The full image is recorded as its storage
                                                    // reference string and the thumbnail as a download
                                                    // URL.
                                                    imageFormatArrayList.add(new ImageFormatGetSet(ImageStorage.toString(), uri.toString()));

                                                    // With three paths, only the third successful
                                                    // thumbnail lookup enters here; if any image's chain
                                                    // fails, the count never reaches the size and
                                                    // nothing is saved or posted.
                                                    if (imageFormatArrayList.size() == stringArrayList.size()) {

                                                        // Entries are joined with "||" and no trailing
                                                        // separator, for example a, b, c gives "a||b||c";
                                                        // thumbnails are joined in the same order.
                                                        String imageurls = "", thumpurls = "";
                                                        for (int i = 0; i < imageFormatArrayList.size(); i++) {
                                                            if (imageFormatArrayList.size() - 1 == i) {
                                                                imageurls += imageFormatArrayList.get(i).getFilePath();
                                                                thumpurls += imageFormatArrayList.get(i).getThumpImage();
                                                            } else {
                                                                imageurls += imageFormatArrayList.get(i).getFilePath() + "||";
                                                                thumpurls += imageFormatArrayList.get(i).getThumpImage() + "||";
                                                            }
                                                        }


                                                        String key = "";
                                                        // A Date.toString() timestamp taken once, so every
                                                        // member copy and the server post share it.
                                                        String datetime = String.valueOf(Calendar.getInstance().getTime());
                                                        String selectedtags = globalClass.getSelectedTags(tagsArrayList);
                                                        ArrayList<UsernameDateGetSet> usernameDateGetSetArrayList = globalClass.getSplitUserDate(users);

                                                        // Each group member found in usersArrayList
                                                        // (compared ignoring case) adds
                                                        // "username||email||mobile;;" to usersmail.
                                                        // usersArrayList stays empty until the first snapshot
                                                        // from getUsers() has arrived.
                                                        for (int i = 0; i < usersArrayList.size(); i++) {
                                                            for (int j = 0; j < usernameDateGetSetArrayList.size(); j++) {
                                                                if (usersArrayList.get(i).getUsername().equalsIgnoreCase(usernameDateGetSetArrayList.get(j).getUsername())) {
                                                                    usersmail += usersArrayList.get(i).getUsername() + "||" + usersArrayList.get(i).getEmail() + "||" + usersArrayList.get(i).getMobile() + ";;";
                                                                }
                                                            }
                                                        }

                                                        // The key is pushed under the sender's node. The
                                                        // sender's copy is stored at that key with it as
                                                        // both of its first two fields. Every other member
                                                        // gets a freshly pushed childkey as the first field
                                                        // and this key as the second, which links all copies
                                                        // to one message.
                                                        key = GroupMessageDB.child(username).push().getKey();
                                                        for (int i = 0; i < usernameDateGetSetArrayList.size(); i++) {
                                                            // The name comparison ignores case. The sender's
                                                            // copy differs only in its key and in the middle of
                                                            // the last three flags being "true". If the sender
                                                            // is not in the member list, nothing is stored at
                                                            // the key itself.
                                                            if (usernameDateGetSetArrayList.get(i).getUsername().equalsIgnoreCase(username)) {
                                                                MessageGetSet messageGetSet = new MessageGetSet(key, key, username, usernameDateGetSetArrayList.get(i).getUsername(), message, imageurls, thumpurls, datetime, "", "", gpsTracker.getLatLong(), "", selectedtags, username, "", "false", "true", "false");
                                                                GroupMessageDB.child(usernameDateGetSetArrayList.get(i).getUsername()).child(key).setValue(messageGetSet);
                                                            } else {
                                                                String childkey = GroupMessageDB.child(usernameDateGetSetArrayList.get(i).getUsername()).push().getKey();
                                                                MessageGetSet messageGetSet = new MessageGetSet(childkey, key, username, usernameDateGetSetArrayList.get(i).getUsername(), message, imageurls, thumpurls, datetime, "", "", gpsTracker.getLatLong(), "", selectedtags, username, "", "false", "false", "false");
                                                                GroupMessageDB.child(usernameDateGetSetArrayList.get(i).getUsername()).child(childkey).setValue(messageGetSet);
                                                            }
                                                        }

                                                        // Copied into a final local so the anonymous URL
                                                        // callbacks below can read it.
                                                        final String finalselectedtags = selectedtags;

                                                        // Each entry's file path is a full-image
                                                        // StorageReference string, not a download URL, so
                                                        // each must be resolved here before the server
                                                        // post.
                                                        final String[] downloadurls = new String[imageFormatArrayList.size()];
                                                        // A one-element array serves as a counter that the
                                                        // anonymous callbacks can increment. Task listeners
                                                        // run on the main thread, so the increments do not
                                                        // overlap.
                                                        final int[] resolvedurls = {0};
                                                        for (int i = 0; i < imageFormatArrayList.size(); i++) {
                                                            final int urlindex = i;
                                                            // getReferenceFromUrl turns each stored reference
                                                            // string back into a StorageReference so its
                                                            // download URL can be fetched.
                                                            StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageFormatArrayList.get(i).getFilePath());
                                                            try {
                                                                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                    @Override
                                                                    public void onSuccess(Uri uri) {
                                                                        downloadurls[urlindex] = uri.toString();
                                                                        // The post is made once, with the "||"-joined
                                                                        // download URLs, after every lookup succeeded.
                                                                        if (++resolvedurls[0] < downloadurls.length) return;
                                                                        // The server copy puts groupname in the recipient
                                                                        // position and leaves the ids and thumbnail field
                                                                        // empty; the image field holds the joined download
                                                                        // URLs.
                                                                        MessageGetSet emailMessageGetSet = new MessageGetSet("", "", username, groupname, message, TextUtils.join("||", downloadurls), "", datetime, "", "", gpsTracker.getLatLong(), "", finalselectedtags, username, "", "false", "false", "false");
                                                                        // The request built by postGroupMessageToServer with
                                                                        // the action "AddGroupMessage" and the collected
                                                                        // usersmail is run through globalClass's SendServer
                                                                        // task.
                                                                        globalClass.new SendServer(globalClass.postGroupMessageToServer(emailMessageGetSet, "AddGroupMessage", usersmail)).execute();
                                                                    }
                                                                }).addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // The dialog closes and the activity finishes right
                                                        // after the lookups start, so the server post
                                                        // happens later from their callbacks.
                                                        progressDialog.dismiss();
                                                        Toast.makeText(DisplayImagesGroup.this, stringArrayList.size() + " File(s) Uploaded", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // Failing to get the thumbnail URL leaves this image
                                                    // out of imageFormatArrayList, so the completion
                                                    // check above is never met.
                                                    progressDialog.dismiss();
                                                    Toast.makeText(DisplayImagesGroup.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            progressDialog.dismiss();
                                            Toast.makeText(DisplayImagesGroup.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(DisplayImagesGroup.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // The percentage comes from integer division on the transferred and
                            // total byte counts; 350 of 700 bytes gives 50.
                            double progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            // The counter shows completed images plus one as the current index,
                            // for example "(2/3) 50% Images". All uploads run at once, so
                            // whichever upload reports last sets the text.
                            progressDialog.setMessage("(" + (imageFormatArrayList.size() + 1) + "/" + stringArrayList.size() + ") " + (int) progress + "% Images");
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Only synchronous errors from building or starting uploads reach here; asynchronous
            // failures are handled by the listeners above.
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(DisplayImagesGroup.this, "Upload Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Horizontal strip of the picked images; tapping one shows it in the large singleImage view.
     */
    private class DisplayRecyclerView extends RecyclerView.Adapter<DisplayRecyclerView.MyImageViewHolder> {

        private ArrayList<String> stringArrayList;

        public DisplayRecyclerView(ArrayList<String> stringArrayList) {
            this.stringArrayList = stringArrayList;
            try {
                // An empty path list makes get(0) throw, and the error is only printed, leaving
                // the large view unset.
                Bitmap myBitmap = BitmapFactory.decodeFile(new File(stringArrayList.get(0)).getAbsolutePath());
                singleImage.setImageBitmap(myBitmap);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        @NonNull
        public MyImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.display_images, parent, false);
            return new MyImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyImageViewHolder holder, int position) {
            try {
                File imgFile = new File(stringArrayList.get(position));
                // Each bind decodes the full file again. If decoding yields null, the next call
                // throws into the catch, and the holder keeps whatever image it showed before.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);

                holder.image.setImageBitmap(myBitmap);
                // The click handler captures this bind's bitmap, so the large view shows exactly
                // the image in that cell.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleImage.setImageBitmap(myBitmap);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return stringArrayList.size();
        }

        public class MyImageViewHolder extends RecyclerView.ViewHolder {

            private AppCompatImageView image;

            public MyImageViewHolder(View itemView) {
                super(itemView);
                image = (AppCompatImageView) itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Checkbox strip built from tagsArrayList; the list entries, not the views, hold each tag's
     * selected state.
     */
    private class TagsRecyclerView extends RecyclerView.Adapter<TagsRecyclerView.TagsViewHolder> {

        public TagsRecyclerView() {
        }

        @Override
        public int getItemCount() {
            return tagsArrayList.size();
        }

        @Override
        public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new TagsViewHolder(layoutInflater.inflate(R.layout.tags_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final TagsViewHolder holder, final int position) {

            holder.tagCheckBox.setText(tagsArrayList.get(position).getTag());
            // The checked state is restored from the model on every bind, so recycled views show
            // the right state.
            holder.tagCheckBox.setChecked(tagsArrayList.get(position).isTagflag());
            holder.tagCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click flips the model flag first and then syncs the checkbox to it,
                    // keeping the view and the list in step for getSelectedTags.
                    tagsArrayList.get(position).setTagflag(!tagsArrayList.get(position).isTagflag());
                    holder.tagCheckBox.setChecked(tagsArrayList.get(position).isTagflag());
                }
            });
        }


        public class TagsViewHolder extends RecyclerView.ViewHolder {
            public AppCompatCheckBox tagCheckBox;

            public TagsViewHolder(View itemView) {
                super(itemView);
                tagCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.tagCheckBox);
            }
        }
    }
}
