/*
 * Shows a picked set of local images with a message box and tag checkboxes, then uploads each
 * image and a small thumbnail to Firebase Storage and records one chat message for the sender, the
 * receiver and a server. onCreate reads the file paths, the prefilled message and the tags from
 * the launching intent, and wires two horizontal lists: DisplayRecyclerView for previews and
 * TagsRecyclerView for tag flags. The send menu item runs uploadImageWithThumpNail. Its nested
 * callbacks upload the full image, then the thumbnail, then fetch the thumbnail's URL, and only
 * after every image gets that far do they write the database records. Tag flags toggled in the
 * list are read back by getSelectedTags at send time, and both storage and message paths sit under
 * the stored company id.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belrovo.chatapp.getset_package.ImageFormatGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.TagsGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class DisplayImages extends AppCompatActivity {
    private AppCompatImageView singleImage;
    private EmojiconEditText messageEditText;
    private RecyclerView imagesRecyclerView;
    /**
     * Local file paths of the chosen images, taken from the intent bundle; both adapters and the
     * upload loop index into this same list, and its size is the count the upload callbacks wait
     * for.
     */
    private ArrayList<String> stringArrayList;
    /**
     * Storage root for the company id; full images go under its Gallery child and thumbnails under
     * Thump Image, each pair sharing one generated file name.
     */
    private StorageReference GalleryImages = null;
    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;
    /**
     * message is filled from the edit text only when send is pressed; onCreate's local variable of
     * the same name only prefills the box.
     */
    private String username = "", chatusername = "", message = "",chatuseremail = "", chatusermobile = "";
    private RecyclerView tagRecyclerView;
    /**
     * Tag entries, each with a checked flag; the tags adapter flips the flags and getSelectedTags
     * turns them into the string stored with the message.
     */
    private ArrayList<TagsGetSet> tagsArrayList;
    private GPSTracker gpsTracker;
    /**
     * Reference to messages/<company id>; each conversation is stored twice below it, once under
     * each participant's name.
     */
    private DatabaseReference MessageDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_images);
        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass = new GlobalClass(getApplicationContext());
        gpsTracker = new GPSTracker(getApplicationContext());
        username = sharedPreferenceClass.get("username");
        chatusername = getIntent().getStringExtra("chatusername");
        chatuseremail = getIntent().getStringExtra("chatuseremail");
        chatusermobile = getIntent().getStringExtra("chatusermobile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(chatusername);
        // Both Firebase roots are built from the company id read from preferences, so messages and
        // files of different companies land in separate subtrees.
        MessageDB = FirebaseDatabase.getInstance().getReference().child("messages").child(sharedPreferenceClass.get("companyid"));
        GalleryImages = FirebaseStorage.getInstance().getReference().child(sharedPreferenceClass.get("companyid"));
        Firebase.setAndroidContext(this);

        singleImage = findViewById(R.id.singleImage);
        messageEditText = findViewById(R.id.messageEditText);
        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
        imagesRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        imagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        tagRecyclerView = findViewById(R.id.tagRecyclerView);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        Bundle bundle= getIntent().getBundleExtra("bundle");
        // The paths arrive as a serializable ArrayList inside a nested bundle under the key
        // ArrayList; the cast is unchecked.
        stringArrayList = (ArrayList<String>)bundle.getSerializable("ArrayList");
        String message = getIntent().getStringExtra("message");
        String tags = getIntent().getStringExtra("tags");
        messageEditText.setText(message);

        // Splits the incoming tag string into entries whose flags seed the checkboxes.
        tagsArrayList = globalClass.getSplitTags(tags);

        tagRecyclerView.setAdapter(new TagsRecyclerView());
        // Constructing this adapter also puts the first image into the large preview.
        DisplayRecyclerView displayRecyclerView = new DisplayRecyclerView(stringArrayList);
        imagesRecyclerView.setAdapter(displayRecyclerView);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity the same way the back key does.
            case android.R.id.home:
                finish();
                return true;
            case R.id.sendButton:
                // The text is copied into the field here because the upload callbacks read the
                // field later, while the dialog covers the screen.
                message = messageEditText.getText().toString();
                // Without a connection nothing is uploaded and only a toast is shown.
                if (globalClass.isNetworkConnection()) {
                    uploadImageWithThumpNail();
                } else {
                    Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void uploadImageWithThumpNail() {
        // The last two arguments make the dialog determinate and not cancelable, so it stays until
        // a failure path or the final success path dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Uploading... ", "", false, false);
        try {
            // Every upload is started at once in this loop; the callbacks finish in any order and
            // meet through imageFormatArrayList.
            if (stringArrayList.size() > 0) {
                // Filled by the thumbnail URL callbacks in completion order, so the joined paths
                // follow the order in which uploads finish, not the order of stringArrayList; its
                // size also serves as the completion counter.
                final ArrayList<ImageFormatGetSet> imageFormatArrayList = new ArrayList<>();
                for (int i = 0; i < stringArrayList.size(); i++) {
                    final File imagePath = new File(stringArrayList.get(i));
                    // The same name is used for the full image and its thumbnail, so the pair can
                    // be matched in the two storage folders.
                    final String imageName = "Image_" + String.valueOf(System.currentTimeMillis() + ".jpg");

                    // Full image bytes for the first upload; the same file is read again later
                    // with other arguments for the thumbnail.
                    byte[] imageByte = globalClass.getImageByte(imagePath, 100, 70, "Normal");
                    final StorageReference ImageStorage = GalleryImages.child("Gallery").child(imageName);
                    ImageStorage.putBytes(imageByte).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                            if (task.isSuccessful()) {
                                // The thumbnail is only produced after the full image uploaded
                                // successfully, from the same local file.
                                byte[] thumpImage = globalClass.getImageByte(imagePath, 10, 10, "Thump");
                                final StorageReference ThumpImageStorage = GalleryImages.child("Thump Image").child(imageName);
                                ThumpImageStorage.putBytes(thumpImage).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            ThumpImageStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    // Pairs the full image's reference string, not a
                                                    // download URL, with the thumbnail's download URL;
                                                    // the reference string is resolved again further
                                                    // down.
                                                    imageFormatArrayList.add(new ImageFormatGetSet(ImageStorage.toString(), uri.toString()));
                                                    // True only in the callback of the last image to
                                                    // finish, so the writes below happen once for the
                                                    // whole batch; an image whose upload or URL lookup
                                                    // fails adds no entry.
                                                    if (imageFormatArrayList.size() == stringArrayList.size()) {
                                                        String imageFilePath = "", imageThumpImage = "";
                                                        // Joins with || and no trailing separator: entries
                                                        // a, b, c give a||b||c.
                                                        for (int i = 0; i < imageFormatArrayList.size(); i++) {
                                                            if ((imageFormatArrayList.size() - 1) == i) {
                                                                imageFilePath = imageFilePath + imageFormatArrayList.get(i).getFilePath();
                                                                imageThumpImage = imageThumpImage + imageFormatArrayList.get(i).getThumpImage();
                                                            } else {
                                                                imageFilePath = imageFilePath + imageFormatArrayList.get(i).getFilePath() + "||";
                                                                imageThumpImage = imageThumpImage + imageFormatArrayList.get(i).getThumpImage() + "||";
                                                            }
                                                        }

                                                        // ---------------------------------------------------------------------------Start:Firebase Connect-------------------------------------------------------------------------------- //
                                                        String createon = String.valueOf(Calendar.getInstance().getTime());
                                                        // Built from the checkbox flags at send time;
                                                        // createon above is the device time as Date text and
                                                        // is reused in the tag dates and in all three
                                                        // message copies.
                                                        String tags = globalClass.getSelectedTags(tagsArrayList);
                                                        String sendtagdate = "", receivetagdate = "", approvaldate = "";
                                                        // Substring test, so any selected tag text
                                                        // containing Approval turns on the dates: sender and
                                                        // receiver get send|| and receive|| plus the time,
                                                        // and the server copy gets send|| plus getServerDate
                                                        // of the same time; otherwise all three stay empty.
                                                        if (tags.contains("Approval")) {
                                                            sendtagdate = "send||" + createon;
                                                            receivetagdate = "receive||" + createon;
                                                            approvaldate = "send||"+globalClass.getServerDate(createon);
                                                        } else {
                                                            sendtagdate = "";
                                                            receivetagdate = "";
                                                            approvaldate = "";
                                                        }

                                                        // push() only generates a unique key here; the
                                                        // record is written by setValue on the next line
                                                        // under the sender's node username_chatusername.
                                                        String postId = MessageDB.child(username).child(username + "_" + chatusername).push().getKey();
                                                        // Sender copy: its own key in both id slots, the
                                                        // reference strings and thumbnail URLs, the send tag
                                                        // date, and the middle of the last three flags set
                                                        // to true, unlike the receiver copy.
                                                        MessageGetSet messageGetSet = new MessageGetSet(postId, postId, username, chatusername, message, imageFilePath, imageThumpImage, createon, "", "", gpsTracker.getLatLong(), sendtagdate, tags, username, "", "false", "true", "false");
                                                        MessageDB.child(username).child(username + "_" + chatusername).child(postId).setValue(messageGetSet);

                                                        // the receiver's copy keeps a link to the sender's post id
                                                        String receiverPostId = MessageDB.child(chatusername).child(chatusername + "_" + username).push().getKey();
                                                        // Receiver copy goes under the mirrored node
                                                        // chatusername_username with its own key, the
                                                        // receive tag date, and all three trailing flags
                                                        // false.
                                                        messageGetSet = new MessageGetSet(receiverPostId, postId, username, chatusername, message, imageFilePath, imageThumpImage, createon, "", "", gpsTracker.getLatLong(), receivetagdate, tags, username, "", "false", "false", "false");
                                                        MessageDB.child(chatusername).child(chatusername + "_" + username).child(receiverPostId).setValue(messageGetSet);

                                                        // Each entry's file path is a StorageReference string,
                                                        // not a download URL, so each goes through
                                                        // getReferenceFromUrl here.
                                                        final String[] imageUrls = new String[imageFormatArrayList.size()];
                                                        // One-element array, so the anonymous listeners can
                                                        // increment a shared count; Task listeners added
                                                        // without an executor run on the main thread, so the
                                                        // increments do not interleave.
                                                        final int[] receivedUrls = {0};
                                                        // Final copies, so the inner listener can capture
                                                        // the values chosen above.
                                                        final String finalApprovaldate = approvaldate;
                                                        final String finalTags = tags;
                                                        for (int i = 0; i < imageFormatArrayList.size(); i++) {
                                                            final int urlIndex = i;
                                                            StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageFormatArrayList.get(i).getFilePath());
                                                            try {
                                                                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                    @Override
                                                                    public void onSuccess(Uri imageurl) {
                                                                        imageUrls[urlIndex] = imageurl.toString();
                                                                        // Pre-increment: with 3 images the first two
                                                                        // callbacks see 1 and 2 and return, and the third
                                                                        // sees 3 and goes on; a lookup that fails never
                                                                        // increments the count, so the server copy is then
                                                                        // not sent.
                                                                        if (++receivedUrls[0] < imageUrls.length) return;
                                                                        // The server copy carries empty ids and the full
                                                                        // images' download URLs, "||"-joined, instead of the
                                                                        // storage paths. It is sent once every URL lookup
                                                                        // has succeeded.
                                                                        MessageGetSet messageGetSet = new MessageGetSet("", "", username, chatusername, message, TextUtils.join("||", imageUrls), "", createon, "", "", gpsTracker.getLatLong(), finalApprovaldate, finalTags, username, "", "false", "false", "false");
                                                                        // Hands the built request, with the receiver's email
                                                                        // and mobile, to GlobalClass's SendServer and starts
                                                                        // it with execute.
                                                                        globalClass.new SendServer(globalClass.postOneToOneMessageToServer(messageGetSet, "AddMessage", chatuseremail,chatusermobile)).execute();
                                                                    }
                                                                }).addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception exception) {
                                                                        // Only a toast here, because both database copies
                                                                        // were already written and the dialog already
                                                                        // dismissed.
                                                                        Toast.makeText(DisplayImages.this, "Error...", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // ---------------------------------------------------------------------------End:Firebase Connect-------------------------------------------------------------------------------- //
                                                        progressDialog.dismiss();
                                                        Toast.makeText(DisplayImages.this, stringArrayList.size() + " File(s) Uploaded", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    // Thumbnail URL lookup failed: the dialog closes and
                                                    // this image adds no entry, so the batch never
                                                    // reaches the write step.
                                                    progressDialog.dismiss();
                                                    Toast.makeText(DisplayImages.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            // Thumbnail upload failed; the full image stays in
                                            // storage and the batch stops short of the write step.
                                            progressDialog.dismiss();
                                            Toast.makeText(DisplayImages.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                // Full image upload failed, so no thumbnail is attempted for this
                                // image.
                                progressDialog.dismiss();
                                Toast.makeText(DisplayImages.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Integer percentage of this single upload, done in long arithmetic
                            // before widening to double: 512 of 2048 bytes gives 25, and 1000 of
                            // 3000 gives 33.
                            double progress = (100L * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            // Shows finished images plus one, e.g. (3/5) 40% Images when two of
                            // five are done; uploads run together, so whichever one reports last
                            // sets the text.
                            progressDialog.setMessage("(" + (imageFormatArrayList.size() + 1) + "/" + stringArrayList.size() + ") " + ((int) progress) + "% Images");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(DisplayImages.this, "Upload Error...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adapter for the preview strip; it keeps its own reference to the path list it is given,
     * which here is the activity's list.
     */
    private class DisplayRecyclerView extends RecyclerView.Adapter<DisplayRecyclerView.MyImageViewHolder> {
        private ArrayList<String> stringArrayList;

        public DisplayRecyclerView(ArrayList<String> stringArrayList) {
            this.stringArrayList = stringArrayList;
            // Decodes the first path into the large preview; an empty list makes get(0) throw, the
            // exception is caught, and the preview stays blank.
            try {
                final File imagefile = new File(stringArrayList.get(0));
                final String filepath = imagefile.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                singleImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public DisplayRecyclerView.MyImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.display_images, parent, false);
            return new MyImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DisplayRecyclerView.MyImageViewHolder holder, int position) {
            try {
                File imgFile = new File(stringArrayList.get(position));
                final String filepath = imgFile.getPath();
                // Each bind decodes the whole file again; a file that cannot be decoded yields
                // null, the compress call then throws, and the catch leaves the cell empty.
                final Bitmap bitmap = BitmapFactory.decodeFile(filepath);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);

                holder.image.setImageBitmap(bitmap);
                // Tapping a cell shows that cell's decoded bitmap in the large preview.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleImage.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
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
                image = itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Adapter for the tag checkboxes; it reads and writes the activity's tagsArrayList directly
     * rather than a copy.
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_item, parent, false);
            return new TagsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final TagsViewHolder holder, final int position) {
            holder.tagCheckBox.setText(tagsArrayList.get(position).getTag());
            // Rebinding sets the checkbox from the model, so recycled rows show the stored state
            // rather than a stale one.
            holder.tagCheckBox.setChecked(tagsArrayList.get(position).isTagflag());
            holder.tagCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model flag is flipped first and the checkbox is then set from it, so
                    // after each click the view matches the flag that getSelectedTags reads at
                    // send time.
                    tagsArrayList.get(position).setTagflag(!tagsArrayList.get(position).isTagflag());
                    holder.tagCheckBox.setChecked(tagsArrayList.get(position).isTagflag());
                }
            });
        }

        public class TagsViewHolder extends RecyclerView.ViewHolder {
            public AppCompatCheckBox tagCheckBox;
            public TagsViewHolder(View v) {
                super(v);
                tagCheckBox = (AppCompatCheckBox) v.findViewById(R.id.tagCheckBox);
            }
        }
    }
}
