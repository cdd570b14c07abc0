// Stands in for firebase-database's DatabaseReference: a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPush, sequence;
    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    static List<String> split(String p) {
        List<String> l = new ArrayList<>();
        for (String s : p.split("/")) if (!s.isEmpty()) l.add(s);
        return l;
    }

    public DatabaseReference child(String p) {
        List<String> l = new ArrayList<>(path);
        l.addAll(split(p));
        return new DatabaseReference(l);
    }

    /** A child with a new key: 8 chars of time, 4 of a per-millisecond sequence, 8 random; they sort by creation. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            long now = Math.max(System.currentTimeMillis(), lastPush);
            sequence = now == lastPush ? sequence + 1 : 0;
            lastPush = now;
            return child(encode(now, 8) + encode(sequence, 4) + encode(random.nextLong(), 8));
        }
    }

    private static String encode(long v, int n) {
        char[] c = new char[n];
        for (int i = n - 1; i >= 0; i--, v >>>= 6) c[i] = PUSH_CHARS.charAt((int) (v & 63));
        return new String(c);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getRef() {
        return this;
    }

    /**
     * Ignored here, unlike Firebase, where it keeps this location's data synced in the offline
     * cache.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * The tree changes at once on the calling thread, and the task only completes later on the
     * main looper, where Firebase completes it once the server confirms the write.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> done.setResult(null));
        return done.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(path, listener, true);
        return listener;
    }
}
