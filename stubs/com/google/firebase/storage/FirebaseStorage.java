// Stands in for firebase-storage's FirebaseStorage: objects are files in a temporary folder of this process, served
// at http://127.0.0.1:<port>/<bucket>/<path> by a small HTTP server started on first use.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    static final String BUCKET = "chatapp-local";
    private static File root;
    private static HttpServer server;

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(BUCKET, "");
    }

    public StorageReference getReferenceFromUrl(String url) {
        String s = url.startsWith("gs://") ? url.substring(5) : BUCKET + "/" + url;
        int i = s.indexOf('/');
        return i < 0 ? new StorageReference(s, "") : new StorageReference(s.substring(0, i), s.substring(i + 1));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized File root() throws IOException {
        if (root == null) root = Files.createTempDirectory("firebase-storage").toFile();
        return root;
    }

    static synchronized int port() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", x -> {
                File f = new File(root(), x.getRequestURI().getPath());
                byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                String type = URLConnection.guessContentTypeFromName(f.getName());
                if (type != null) x.getResponseHeaders().set("Content-Type", type);
                x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
                if (b != null) try (OutputStream out = x.getResponseBody()) {
                    out.write(b);
                }
                x.close();
            });
            Thread starter = new Thread(server::start); // the server's threads inherit daemon, so they never hold the JVM open
            starter.setDaemon(true);
            starter.start();
            starter.join();
        }
        return server.getAddress().getPort();
    }
}
