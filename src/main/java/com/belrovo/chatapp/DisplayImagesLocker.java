/*
 * Previews a set of local image files passed in through the intent and uploads them to Firebase
 * when the user taps send. onCreate reads the file paths, the chat partner and a draft message,
 * then shows the images in a horizontal strip above a large preview. The send menu item checks the
 * network and starts uploadImageWithThumpNail, which uploads each image and then a thumbnail of it
 * to Firebase Storage in parallel. Each completion callback appends to a shared list, and the
 * callback that fills it to the size of stringArrayList writes one message record under
 * "locker"/companyid/username and closes the activity. uploadImages follows the same
 * collect-then-write pattern, but without thumbnails and with a MediaStore copy of each file.
 */
package com.belrovo.chatapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the list of paths for its whole life, and every upload callback compares its progress
 * against that list's size.
 */
public class DisplayImagesLocker extends AppCompatActivity {

    // Define Variables
    private RecyclerView imagesRecyclerView;
    /**
     * Large preview; the adapter constructor fills it with the first image, and tapping a
     * thumbnail replaces it.
     */
    private AppCompatImageView singleImage;
    /**
     * Local file paths from the intent bundle under "ArrayList". Its size is the count that the
     * upload callbacks wait for before writing the message record.
     */
    private ArrayList<String> stringArrayList;
    private EmojiconEditText messageEditText;

    // Firebase Variables
    private StorageReference GalleryImages = null;
    /**
     * Points at "locker"/companyid; records are written under the sender's username with a pushed
     * key.
     */
    private DatabaseReference MessageDB;

    // Take Percentage Progress
    private double progress = 0;

    // Shared Preference
    private SharedPreferenceClass sharedPreferenceClass;

    // Declare Class
    private GPSTracker gpsTracker;
    /**
     * Provides the network check before sending and the image byte encoding used for uploads.
     */
    private GlobalClass globalClass;

    // Define String
    private String username = "", chatusername = "", message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_images);

        // Initialize Class
        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass = new GlobalClass(getApplicationContext());
        gpsTracker = new GPSTracker(getApplicationContext());

        // Get String Extra
        username = sharedPreferenceClass.get("username");
        // The chat partner is shown as the screen title and stored as the recipient field of the
        // uploaded record.
        chatusername = getIntent().getStringExtra("chatusername");

        // Initialize Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(chatusername);

        // Initialize Firebase Variables
        MessageDB = FirebaseDatabase.getInstance().getReference().child("locker").child(sharedPreferenceClass.get("companyid"));
        // Storage root for the company; full images go under "Gallery" and thumbnails under "Thump
        // Image".
        GalleryImages = FirebaseStorage.getInstance().getReference().child(sharedPreferenceClass.get("companyid"));
        // Sets the Android context for the legacy com.firebase client, which the Firebase SDK
        // requires before that client is used.
        Firebase.setAndroidContext(this);

        // Initialize View
        singleImage = findViewById(R.id.singleImage);
        messageEditText = findViewById(R.id.messageEditText);
        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
        imagesRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        // A horizontal layout and divider give a single scrolling row of thumbnails.
        imagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Get Array List From Bundle Extra
        stringArrayList = (ArrayList<String>) getIntent().getBundleExtra("bundle").getSerializable("ArrayList");
        // The draft message only prefills the field; the text is read again at send time, so edits
        // the user makes are kept.
        String setMessage = getIntent().getStringExtra("message");
        messageEditText.setText(setMessage);

        // Building the adapter also sets the large preview to the first path, so stringArrayList
        // must be loaded before this line.
        DisplayRecyclerView displayRecyclerView = new DisplayRecyclerView(stringArrayList);
        imagesRecyclerView.setAdapter(displayRecyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the sendButton item handled below.
        getMenuInflater().inflate(R.menu.image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.sendButton:
                // The text is copied into the field now because the upload callbacks read message
                // later, after the user could have changed the view.
                message = messageEditText.getText().toString();
                // With no connection nothing is uploaded and only a toast is shown; the activity
                // stays open.
                if (globalClass.isNetworkConnection()) {
                    uploadImageWithThumpNail();
                } else {
                    Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Items not handled here are passed to the superclass so its default handling
                // still applies.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview without uploading anything.
        finish();
    }

    // Display Recycler View
    private class DisplayRecyclerView extends RecyclerView.Adapter<DisplayRecyclerView.MyImageViewHolder> {

        /**
         * Same list reference as the activity's, so sizes and paths match what the upload methods
         * use.
         */
        private ArrayList<String> stringArrayList;

        // Create Constructor
        public DisplayRecyclerView(final ArrayList<String> stringArrayList) {
            this.stringArrayList = stringArrayList;

            // With an empty list, get(0) throws IndexOutOfBoundsException, which is caught here,
            // so the preview stays empty. decodeFile returns null for an unreadable file, which
            // leaves the preview without an image.
            try {
                String bitmapString = new File(stringArrayList.get(0)).getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapString);
                singleImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public MyImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_images, viewGroup, false);
            return new MyImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyImageViewHolder myImageViewHolder, int i) {

            try {
                // Each bind decodes the full file again on the calling thread; nothing is cached
                // between binds.
                File imageFile = new File(stringArrayList.get(i));
                String bitmapString = imageFile.getPath();
                final Bitmap bitmap = BitmapFactory.decodeFile(bitmapString);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // A null bitmap from an undecodable file makes this call throw
                // NullPointerException, so the catch skips setting the image and the click
                // listener for that item.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, b);
                myImageViewHolder.image.setImageBitmap(bitmap);

                // The listener captures this bind's bitmap, so tapping shows the same decoded
                // image in the large preview.
                myImageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleImage.setImageBitmap(bitmap);
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One thumbnail per path, so an empty list shows an empty strip.
            return stringArrayList.size();
        }

        public class MyImageViewHolder extends RecyclerView.ViewHolder {

            /**
             * Thumbnail view looked up once per holder and reused when the holder is rebound.
             */
            private AppCompatImageView image;

            public MyImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
            }
        }
    }

    // Upload Images Into Local & Firebase Server
    private void uploadImages() {
        // Uploads start inside the loop and finish asynchronously. All results meet in
        // downloadUri, and only the callback that completes the last upload writes the record.
        try {

            // Download URLs are added in completion order, not in the order of stringArrayList.
            final ArrayList<String> downloadUri = new ArrayList<>();
            final ProgressDialog progressDialog = ProgressDialog.show(DisplayImagesLocker.this, "Uploading... ", "", false, false);
            String filePath = "";
            for (int i = 0; i < stringArrayList.size(); i++) {

                // Take File Name From Path
                String localPath = stringArrayList.get(i);
                Bitmap loadedBitmap = BitmapFactory.decodeFile(new File(localPath).getPath());

                Uri uri = Uri.parse(stringArrayList.get(i));
                // Keeps the text after the last "/" and removes whitespace, e.g. "/sdcard/DCIM/My
                // Photo.jpg" becomes "MyPhoto.jpg", which is used as the storage object name.
                final String fileName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1).replaceAll("\\s", "");
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, b);

                // insertImage stores the decoded bitmap in the device MediaStore and returns a
                // content URI string, and that copy is what putFile uploads.
                final String path = MediaStore.Images.Media.insertImage(getContentResolver(), loadedBitmap, uri.toString(), null);
                final Uri imageUri = Uri.parse(path);

                if (stringArrayList.size()-1 == i) {
                    filePath = filePath + GalleryImages.toString() + "/Gallery/" + fileName;
                } else {
                    filePath = filePath + GalleryImages.toString() + "/Gallery/" + fileName + "||";
                }
                // Captured per iteration so the anonymous callbacks can read the path string built
                // up to this file.
                final String finalFilePath = filePath;

                GalleryImages.child("Gallery").child(fileName).putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progress = 0;
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        progressDialog.dismiss();
                        Toast.makeText(DisplayImagesLocker.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent, e.g. 512 of 2048 bytes gives 25.0.
                        progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                        // The download URL is requested only when transferred equals total, which
                        // gives exactly 100.0.
                        if (progress == 100.0) {
                            GalleryImages.child("Gallery").child(fileName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {

                                    // Add Into ArrayList
                                    downloadUri.add(uri.toString());
                                    // Only the callback that brings the count up to the number of
                                    // paths goes on to join the URLs and write the record.
                                    if (downloadUri.size() == stringArrayList.size()) {

                                        String filePathName = "";
                                        for (int i = 0; i < downloadUri.size(); i++) {
                                            if (downloadUri.size()-1 == i) {
                                                filePathName = filePathName + downloadUri.get(i);
                                            } else {
                                                filePathName = filePathName + downloadUri.get(i) + "||";
                                            }
                                        }

                                        // Get Key
                                        String keyId = MessageDB.child(username).push().getKey();

                                        // Upload Data Into Firebase
                                        MessageGetSet messageGetSet = new MessageGetSet(keyId, keyId, username, chatusername, message, finalFilePath,
                                                "", String.valueOf(Calendar.getInstance().getTime()), "", "", gpsTracker.getLatLong(),
                                                "", "", username, "", "false", "true", "false");
                                        MessageDB.child(username).child(keyId).setValue(messageGetSet);

                                        progressDialog.dismiss();
                                        Toast.makeText(DisplayImagesLocker.this, stringArrayList.size()+" File(s) Uploaded", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            });
                        }
                        // The label shows finished uploads over the total with the last reported
                        // percentage, e.g. "(1/3) 40%".
                        int size = 0;
                        if (downloadUri != null) {
                            size = downloadUri.size();
                        }
                        progressDialog.setMessage("("+size+"/"+stringArrayList.size()+") "+(int) progress + "%");
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Upload Images with ThumpNail
    private void uploadImageWithThumpNail() {
        // The dialog cannot be cancelled by the user. It is dismissed after the message record is
        // written, or when an upload fails.
        final ProgressDialog progressDialog = ProgressDialog.show(DisplayImagesLocker.this, "Uploading... ", "", false, false);
        // Everything inside the try runs on the calling thread, and the catch below handles only
        // synchronous errors such as failed encoding.
        try {

            int size = stringArrayList.size();
            if (size > 0) {

                // Shared by all callbacks. Each entry pairs the full image's storage reference
                // string with its thumbnail's download URL, and entries are added in completion
                // order.
                final ArrayList<ImageFormatGetSet> imageFormatArrayList = new ArrayList<>();
                for (int i = 0; i < stringArrayList.size(); i++) {
                    final File imagePath = new File(stringArrayList.get(i));
                    // The name is built from the current time in milliseconds plus ".jpg". The
                    // same name is used for both the full image and its thumbnail, in different
                    // folders, which links the two.
                    final String imageName = "Image_" + String.valueOf(System.currentTimeMillis() + ".jpg");

                    // Bitmap Compress Part
                    final byte[] imageByte = globalClass.getImageByte(imagePath, 100, 70, "Normal");
                    final StorageReference ImageStorage = GalleryImages.child("Gallery").child(imageName);
                    ImageStorage.putBytes(imageByte).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> image_task) {
                            // Uploads are chained for each image: full image, then thumbnail, then
                            // the thumbnail's download URL. A failure at any step dismisses the
                            // dialog and stops that image's chain.
                            if (image_task.isSuccessful()) {
                                final byte[] thumpImage = globalClass.getImageByte(imagePath, 10, 10, "Thump");
                                final StorageReference ThumpImageStorage = GalleryImages.child("Thump Image").child(imageName);
                                ThumpImageStorage.putBytes(thumpImage).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> thump_task) {
                                        if (thump_task.isSuccessful()) {
                                            ThumpImageStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri thumpUri) {

                                                    // Add Into ArrayList
                                                    imageFormatArrayList.add(new ImageFormatGetSet(ImageStorage.toString(), thumpUri.toString()));
                                                    // When one chain fails, the list never reaches the
                                                    // number of paths, so no record is written and the
                                                    // activity stays open.
                                                    if (imageFormatArrayList.size() == stringArrayList.size()) {

                                                        String filePath = "";
                                                        String thumpImagePath = "";
                                                        // Joins both lists in the same order, so the i-th
                                                        // full image and the i-th thumbnail stay paired,
                                                        // e.g. "A||B" and "tA||tB".
                                                        for (int i = 0; i < imageFormatArrayList.size(); i++) {
                                                            if (imageFormatArrayList.size()-1 == i) {
                                                                filePath = filePath + imageFormatArrayList.get(i).getFilePath();
                                                                thumpImagePath = thumpImagePath + imageFormatArrayList.get(i).getThumpImage();
                                                            } else {
                                                                filePath = filePath + imageFormatArrayList.get(i).getFilePath() + "||";
                                                                thumpImagePath = thumpImagePath + imageFormatArrayList.get(i).getThumpImage() + "||";
                                                            }
                                                        }

                                                        // Get Key
                                                        String keyId = MessageDB.child(username).push().getKey();

                                                        // Upload Data Into Firebase
                                                        MessageGetSet messageGetSet = new MessageGetSet(keyId, keyId, username, chatusername, message, filePath,
                                                                thumpImagePath, String.valueOf(Calendar.getInstance().getTime()), "", "", gpsTracker.getLatLong(),
                                                                "", "", username, "", "false", "true", "false");
                                                        // setValue is not awaited, so the activity finishes
                                                        // without confirming that the database write
                                                        // succeeded.
                                                        MessageDB.child(username).child(keyId).setValue(messageGetSet);

                                                        progressDialog.dismiss();
                                                        Toast.makeText(DisplayImagesLocker.this, stringArrayList.size()+" File(s) Uploaded", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    // Hiding the dialog does not cancel other images'
                                                    // uploads, and their callbacks may still run.
                                                    progressDialog.dismiss();
                                                    Toast.makeText(DisplayImagesLocker.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            progressDialog.dismiss();
                                            Toast.makeText(DisplayImagesLocker.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(DisplayImagesLocker.this, "Upload Error...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot image_snapShot) {
                            // The division is done in long before the result becomes a double, so
                            // the percentage is truncated; 150 of 400 bytes gives 15000/400 = 37.
                            double image_progress = (100L * image_snapShot.getBytesTransferred()) / image_snapShot.getTotalByteCount();
                            // The counter is finished entries plus one, e.g. with one image done
                            // out of three it reads "(2/3) 37% Images". With parallel uploads, the
                            // label shows whichever upload reported last.
                            progressDialog.setMessage("("+(imageFormatArrayList.size()+1)+"/"+stringArrayList.size()+") " + (int) image_progress + "% Images");
                        }
                    });
                }
            }
        } catch (final Exception ex) {
            // Uploads already started in earlier iterations keep running after this error and may
            // still finish in the background.
            ex.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(DisplayImagesLocker.this, "Upload Error...", Toast.LENGTH_SHORT).show();
        }
    }
}
