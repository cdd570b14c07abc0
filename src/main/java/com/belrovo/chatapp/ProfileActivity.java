/*
 * Shows the user's profile picture and replaces it. A pick from the gallery goes to a square
 * cropper, and the cropped bitmap is compressed to JPEG and uploaded to Firebase Storage. The
 * download URL is then written to the user's database record and to preferences. While the screen
 * lives, the displayed image follows the database value through a listener, which onDestroy
 * detaches.
 */
package com.belrovo.chatapp;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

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
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;

public class ProfileActivity extends AppCompatActivity{

    private DatabaseReference UserDB, profileRef;
    private ValueEventListener profileListener;
    private AppCompatButton  changeProfileButton ;
    private AppCompatImageView profileImageView;
    /**
     * Storage folder for profile images; it is scoped by companyid and set in onCreate.
     */
    private StorageReference ProfileStorgeRef = null;
    /**
     * Decoded cropped image, filled in onActivityResult just before it is compressed and uploaded.
     */
    private Bitmap imgbitmap;
    private SharedPreferenceClass sharedPreferenceClass;
    private GlobalClass globalClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass=new GlobalClass(getApplicationContext());
        getSupportActionBar().setTitle("Profile Picture");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pictures are stored under <companyid>/profile_images, with one file per username.
        ProfileStorgeRef  = FirebaseStorage.getInstance().getReference().child(sharedPreferenceClass.get("companyid")).child("profile_images");
        UserDB  = FirebaseDatabase.getInstance().getReference().child("users").child(sharedPreferenceClass.get("companyid"));
        changeProfileButton  = (AppCompatButton) findViewById(R.id.changeProfileButton );

        changeProfileButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                // Request code 1 marks the gallery pick, and onActivityResult matches it to start
                // cropping.
                startActivityForResult(Intent.createChooser(galleryIntent, "Choose Images"), 1);

            }
        });

        profileImageView = (AppCompatImageView)findViewById(R.id.profileImageView);

        // With no stored profile, a text drawable from the username is shown and no listener is
        // added, so profileListener stays null.
        if(sharedPreferenceClass.get("profile").equalsIgnoreCase("")){
            profileImageView.setImageDrawable(globalClass.getTextDrawer(sharedPreferenceClass.get("username"), 0));
        }
        else {
            profileRef = UserDB.child(sharedPreferenceClass.get("username")).child("profile");
            profileListener = profileRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each change to the database profile value refreshes the image, including the
                    // one written by this screen after an upload.
                    globalClass.getProfile(dataSnapshot.getValue().toString(),sharedPreferenceClass.get("username"),profileImageView, 0);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only when a profile value was stored when this screen opened.
        if (profileListener != null) profileRef.removeEventListener(profileListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow simply finishes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //profile image
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A gallery result starts the cropper with a 1:1 aspect ratio; its output comes back
            // later through this same method under CROP_IMAGE_ACTIVITY_REQUEST_CODE. A cancelled
            // pick does nothing.
            CropImage.activity(data.getData())
                    .setAspectRatio(1, 1)
                    .start(this);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The dialog is shown before the result code is checked, so each branch below must
            // dismiss it; the final false makes it impossible for the user to cancel.
            final ProgressDialog progressDialogImage = ProgressDialog.show(this, "Please wait", "Uploading...", false, false);
            final CropImage.ActivityResult result = CropImage.getActivityResult(data);

            try {
                // Loads the cropped file from its URI; a failure is only printed and leaves
                // imgbitmap as it was.
                imgbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resultCode == RESULT_OK) {
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                // Quality 10 on the 0 to 100 JPEG scale trades image detail for a small upload.
                imgbitmap.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayBitmapStream);
                // The compressed bytes are uploaded.
                // The name is fixed per user, so each new upload replaces the previous picture.
                final StorageReference filePath = ProfileStorgeRef.child(sharedPreferenceClass.get("username") + ".jpg");
                // Three asynchronous steps run in order: upload, fetch the download URL, then
                // write that URL under users/<companyid>/<username>/profile. Each failure path
                // dismisses the dialog and shows an error toast.
                filePath.putBytes(byteArrayBitmapStream.toByteArray()).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (task.isSuccessful()) {
                            filePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(final Uri uri) {
                                    UserDB.child(sharedPreferenceClass.get("username")).child("profile").setValue(uri.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                // The preference is updated only after the database
                                                // write succeeds, so other screens that read it get
                                                // the same URL that the database holds.
                                                sharedPreferenceClass.set("profile", uri.toString());
                                                progressDialogImage.dismiss();
                                                Toast.makeText(ProfileActivity.this, "Uploaded...", Toast.LENGTH_LONG).show();
                                            } else {
                                                progressDialogImage.dismiss();
                                                Toast.makeText(ProfileActivity.this, "Upload Error...", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialogImage.dismiss();
                                    Toast.makeText(ProfileActivity.this, "Upload Error...", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            progressDialogImage.dismiss();
                            Toast.makeText(ProfileActivity.this, "Upload Error...", Toast.LENGTH_LONG).show();
                        }

                    }
                });

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error closes the dialog; the error is read from the result but not shown.
                progressDialogImage.dismiss();
                Exception error = result.getError();
            } else {
                // Any other crop outcome, such as a cancel, just closes the dialog.
                progressDialogImage.dismiss();
            }
        }

    }

}
