// Stands in for firebase-storage's UploadTask: on the main thread, stores the bytes, reports 100% progress, then succeeds.
package com.google.firebase.storage;

import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import java.util.Objects;
import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(StorageReference ref, Callable<byte[]> data) {
        FirebaseStorage.post(() -> {
            try {
                byte[] bytes = Objects.requireNonNull(data.call(), "no bytes to upload");
                File file = ref.file();
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                // The session Uri is the object's local download URL, not a resumable upload
                // session as in Firebase.
                TaskSnapshot snapshot = new TaskSnapshot(bytes.length, ref.downloadUri());
                progress(snapshot);
                source.setResult(snapshot);
            } catch (Exception e) {
                source.setException(e);
            }
        });
    }

    public static class TaskSnapshot {
        private final long bytes;
        private final Uri session;

        TaskSnapshot(long bytes, Uri session) {
            this.bytes = bytes;
            this.session = session;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public Uri getUploadSessionUri() {
            return session;
        }
    }
}
