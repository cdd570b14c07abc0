/*
 * Shows a group's profile picture and lets the user replace it. onCreate reads the group id and
 * name from the launching intent, builds database and storage references scoped by the company id
 * saved in preferences, and attaches a live listener on groups/<company>/<groupid>/profile that
 * redraws the image view on every change; onDestroy detaches it. The button starts a gallery pick
 * whose result goes to a square crop, and the cropped image is compressed, uploaded as
 * <groupid>.jpg, and its download URL written back to the profile node, which fires the listener
 * again. A progress dialog spans that chain and each branch dismisses it.
 */
package com.belrovo.chatapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import java.io.IOException;

public class GroupProfileActivity extends AppCompatActivity {

    /**
     * Storage folder <companyid>/group_profile_images; every upload for a group uses the same
     * <groupid>.jpg name inside it, so it replaces the group's earlier file.
     */
    private StorageReference ProfileStorgeRef=null;
    private SharedPreferenceClass sharedPreferenceClass;
    private AppCompatButton changeProfileButton;
    private AppCompatImageView profileImageView;
    private GlobalClass globalClass;

    /**
     * Points at groups/<companyid>; each group's data sits under a child keyed by its group id.
     */
    private DatabaseReference GroupDB;
    /**
     * Kept so onDestroy can detach the same listener that onCreate attached.
     */
    private ValueEventListener profileListener;
    /**
     * The "" initial value of groupid is always overwritten in onCreate by the intent extra.
     */
    private String groupname,groupid="";

    /**
     * Holds the decoded crop only between loading and JPEG compression in onActivityResult.
     */
    private Bitmap imgbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);

        // Read before any Firebase path is built, because groupid keys both the profile node and
        // the storage file name.
        groupid = getIntent().getStringExtra("groupid");
        groupname = getIntent().getStringExtra("groupname");

        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        globalClass = new GlobalClass(getApplicationContext());
        getSupportActionBar().setTitle("Profile Picture");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The company id stored at login scopes both this database path and the storage path
        // below.
        GroupDB= FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));

        ProfileStorgeRef= FirebaseStorage.getInstance().getReference().child(sharedPreferenceClass.get("companyid")).child("group_profile_images");

        changeProfileButton = (AppCompatButton)findViewById(R.id.changeProfileButton);
        changeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                // Request code 1 is what onActivityResult checks before handing the picked image
                // to the cropper.
                startActivityForResult(Intent.createChooser(galleryIntent,"Choose Images"), 1);
            }
        });
        profileImageView = (AppCompatImageView)findViewById(R.id.profileImageView);

        // Fires once with the current value and again after each change, including the URL written
        // after an upload, so the view refreshes with no extra call.
        profileListener = GroupDB.child(groupid).child("profile").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node or an empty string falls back to a drawable generated from the
                // group name instead of loading a URL.
                if(!dataSnapshot.exists() || dataSnapshot.getValue().toString().equalsIgnoreCase("")){
                    profileImageView.setImageDrawable(globalClass.getTextDrawer(groupname,0));
                }
                else {
                    globalClass.getProfile(dataSnapshot.getValue().toString(),groupname,profileImageView,0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks into this activity's views once it is gone.
        GroupDB.child(groupid).child("profile").removeEventListener(profileListener);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow just closes this screen, returning to whatever started it.
                finish();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First stage: a successful pick goes straight to the cropper, locked to a 1:1 ratio; a
        // cancelled pick does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri selecturi = data.getData();
            CropImage.activity(selecturi).setAspectRatio(1,1).start(this);
        }

        // Second stage: the cropper reports back with its own request code, not 1.
        if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The dialog is not cancelable and is shown before the result code is checked, so
            // every branch below has to dismiss it itself.
            final ProgressDialog progressDialogImage = ProgressDialog.show(this, "Please wait", "Picture Uploading...", false, false);
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                // Load the cropped image, compress it and upload the compressed bytes
                try {
                    imgbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                } catch (IOException e) {
                    progressDialogImage.dismiss();
                    Toast.makeText(GroupProfileActivity.this, "Upload Error...", Toast.LENGTH_LONG).show();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Quality 10 out of 100 gives a small upload at the cost of heavy JPEG artifacts.
                imgbitmap.compress(Bitmap.CompressFormat.JPEG, 10, bytes);
                final StorageReference filePath = ProfileStorgeRef.child(groupid + ".jpg");
                // Three chained async steps: upload the bytes, then fetch the file's download URL,
                // then store that URL in the database; each step starts only when the one before
                // it succeeds, and any failure shows the same error toast.
                filePath.putBytes(bytes.toByteArray()).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (task.isSuccessful()) {

                            filePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {

                                    // Writing this node triggers profileListener, which loads the
                                    // new picture into the view.
                                    GroupDB.child(groupid)
                                            .child("profile")
                                            .setValue(uri.toString())
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        progressDialogImage.dismiss();
                                                        Toast.makeText(GroupProfileActivity.this, "Uploaded...", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        progressDialogImage.dismiss();
                                                        Toast.makeText(GroupProfileActivity.this, "Upload Error...", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialogImage.dismiss();
                                    Toast.makeText(GroupProfileActivity.this, "Upload Error...", Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            progressDialogImage.dismiss();
                            Toast.makeText(GroupProfileActivity.this, "Upload Error...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                progressDialogImage.dismiss();
                Exception error = result.getError();
            }
            else {
                // A cancelled crop simply closes the dialog without a message.
                progressDialogImage.dismiss();
            }
        }

    }
}
