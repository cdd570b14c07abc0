// Stands in for firebase-storage's StorageReference: names gs://<bucket>/<path>, stored as a file under FirebaseStorage's folder.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class StorageReference {
    private final String bucket, path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(bucket, (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, () -> {
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        });
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, () -> bytes);
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        FirebaseStorage.post(() -> {
            try {
                // Firebase fails this with a StorageException whose code says the object was not
                // found, but here the task fails with a FileNotFoundException.
                if (!file().isFile()) throw new FileNotFoundException("Object does not exist at location: " + this);
                result.setResult(downloadUri());
            } catch (Exception e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    File file() throws IOException {
        return new File(new File(FirebaseStorage.root(), bucket), path);
    }

    Uri downloadUri() throws Exception {
        return Uri.parse(new URI("http", null, "127.0.0.1", FirebaseStorage.port(), "/" + bucket + "/" + path, null, null).toASCIIString());
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
