/*
 * Drives the one-to-one chat screen and its photo screens through Robolectric, against the backend
 * and database that AppTestBase prepares for each test. Each test acts as a user would, then
 * checks three places: the two copies of a message (admin's under admin_bob, bob's under
 * bob_admin), the forms the backend received through posts(), and what the screen shows. Uploads
 * finish on other threads, so tests wait with waitFor on the post count or on a toast before
 * reading the database. The private helpers seed bob's messages, open the attachment popup and
 * return the picker intent, place files in the media store, start the group photo screen with its
 * extras and fetch uploaded bytes over HTTP.
 */
package com.belrovo.chatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** One-to-one chat: text with tags, photos, files, replies and threads; photos to a group. */
public class ChatJobsTest extends AppTestBase {

    @Test
    public void taggedTextReachesBothCopiesTasksAndBackendButEmptyTextIsRefused() throws Exception {
        // A pictionary word whose message "morning" occurs in the text sent below; the stored text
        // comes back as the typed text, two spaces and this emoji.
        Map<String, Object> word = new HashMap<>();
        word.put("message", "morning");
        word.put("emoji", "\u2600");
        db("words/C001/pictionary/w1").setValue(word);
        Chatpage chat = chatWithBob();
        // Sending with an empty box must set the "Required" error on the field and write nothing,
        // so admin's message node stays absent.
        chat.findViewById(R.id.sendImageView).performClick();
        assertEquals("Required", ((EditText) chat.findViewById(R.id.messageEditText)).getError().toString());
        assertNull(read("messages/C001/admin"));

        type(chat, R.id.messageEditText, "Good morning");
        // Two tags tapped in this order are stored joined by "||" as "Approval||Task"; the Task
        // tag is also what creates the entries under task/ for both users.
        click(chat.findViewById(R.id.tagRecyclerView), "Approval");
        click(chat.findViewById(R.id.tagRecyclerView), "Task");
        chat.findViewById(R.id.sendImageView).performClick();
        // The single post is the backend's AddMessage form; once it has arrived, both database
        // copies can be read.
        waitFor(() -> posts().size() == 1);
        // only() fails unless each side holds exactly one message, so a missing or doubled write
        // on either copy shows up here.
        Map<String, Object> mine = only("messages/C001/admin/admin_bob"), theirs = only("messages/C001/bob/bob_admin");
        assertEquals("Good morning  \u2600", mine.get("message"));
        assertEquals("Approval||Task", theirs.get("tags"));
        // The approval field is prefixed by direction: "send||" on the sender's copy and
        // "receive||" on the receiver's.
        assertTrue(((String) mine.get("approval")).startsWith("send||"));
        assertTrue(((String) theirs.get("approval")).startsWith("receive||"));
        // The receiver's threadkey equals the sender's key, so a message that replies to nothing
        // starts its own thread.
        assertEquals(mine.get("key"), theirs.get("threadkey"));
        assertEquals("Incomplete", only("task/C001/admin").get("taskstatus"));
        assertEquals("High", only("task/C001/bob").get("tastpriority"));
        Map<String, String> post = posts().get(0);
        assertEquals(Arrays.asList("AddMessage", "admin", "bob", "bob@example.com", "Approval||Task"),
                Arrays.asList(post.get("action"), post.get("from"), post.get("to"), post.get("toemail"), post.get("tags")));
        assertTrue(texts(chat.findViewById(R.id.messageListView)).contains("Good morning  \u2600"));
        assertEquals("", ((EditText) chat.findViewById(R.id.messageEditText)).getText().toString());
    }

    /**
     * Builds the chat screen through an ActivityController instead of next(), so that it can be
     * paused, stopped and destroyed before a new message arrives.
     */
    @Test
    public void aClosedChatNoLongerFollowsTheConversation() {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        MainPage main = signIn("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.newChat);
        ChatUserList users = next(main, ChatUserList.class);
        click(users.findViewById(R.id.userListRecyclerView), "bob");
        ActivityController<Chatpage> screen = Robolectric.buildActivity(Chatpage.class, shadowOf(users).getNextStartedActivity()).setup();
        idle();
        ListView list = (ListView) screen.get().findViewById(R.id.messageListView);
        android.widget.ListAdapter shown = list.getAdapter();
        // The screen is gone before the write below; a listener it left attached would react to
        // that write.
        screen.pause().stop().destroy();
        Map<String, Object> hello = new HashMap<>();
        for (String[] field : new String[][] {{"key", "m1"}, {"threadkey", "m1"}, {"from", "bob"}, {"to", "admin"}, {"message", "Are you there?"},
                {"date", "Mon Jan 01 09:00:00 UTC 2024"}, {"deleteflag", "false"}, {"readflag", "false"}, {"originator", "bob"}})
            hello.put(field[0], field[1]);
        db("messages/C001/admin/admin_bob/m1").setValue(hello);
        idle();
        // assertSame compares identity: the list must still hold the adapter it had before
        // destruction, meaning nothing rebuilt it from the new message.
        assertSame(shown, list.getAdapter());
    }

    /**
     * One photo picked from the gallery comes back through getData(), is previewed on
     * DisplayImages and sent with a caption.
     */
    @Test
    public void galleryPhotoIsUploadedWithThumbnailAndSent() throws Exception {
        Chatpage chat = chatWithBob();
        Uri picked = galleryPhoto(chat, "site.jpg");
        Intent pick = attach(chat, "Gallery");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        DisplayImages display = next(chat, DisplayImages.class);
        type(display, R.id.messageEditText, "site photo");
        shadowOf(display).clickMenuItem(R.id.sendButton);
        waitFor(() -> posts().size() == 1);
        assertEquals("1 File(s) Uploaded", toast());
        Map<String, Object> mine = only("messages/C001/admin/admin_bob");
        assertEquals("site photo", mine.get("message"));
        assertTrue(((String) mine.get("filepath")).matches("gs://.*/C001/Gallery/Image_\\d+\\.jpg"));
        String thumb = (String) only("messages/C001/bob/bob_admin").get("thumppath");
        // The thumbnail is an HTTP download URL, with the space in the "Thump Image" folder
        // percent-encoded as %20.
        assertTrue(thumb.matches("http://127.0.0.1:\\d+/.*/C001/Thump%20Image/Image_\\d+\\.jpg"));
        // The fetched thumbnail's first byte must be 0xFF, the byte every JPEG file starts with.
        assertEquals((byte) 0xFF, fetch(thumb)[0]);
        assertTrue(posts().get(0).get("filepath").startsWith("http://127.0.0.1"));
        assertTrue(display.isFinishing());
    }

    /**
     * Several photos return in ClipData with no getData(), as a multi-pick delivers them; the
     * toast counts 2 and the post joins two download URLs with "||".
     */
    @Test
    public void twoGalleryPhotosReachTheServerWithTheirLinks() throws Exception {
        Chatpage chat = chatWithBob();
        ClipData both = ClipData.newRawUri("photos", galleryPhoto(chat, "site.jpg"));
        both.addItem(new ClipData.Item(galleryPhoto(chat, "gate.jpg")));
        Intent picked = new Intent();
        picked.setClipData(both);
        shadowOf(chat).receiveResult(attach(chat, "Gallery"), Activity.RESULT_OK, picked);
        DisplayImages display = next(chat, DisplayImages.class);
        type(display, R.id.messageEditText, "site photos");
        shadowOf(display).clickMenuItem(R.id.sendButton);
        waitFor(() -> posts().size() == 1);
        assertEquals("2 File(s) Uploaded", toast());
        assertEquals("site photos", posts().get(0).get("message"));
        String[] links = posts().get(0).get("filepath").split("\\|\\|");
        assertEquals(2, links.length);
        for (String link : links) assertEquals((byte) 0xFF, fetch(link)[0]);
    }

    /**
     * NATIVE graphics mode makes bitmap decoding real, so bytes that are no picture truly fail to
     * decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatIsNoPictureEndsTheUploadWithAnError() throws Exception {
        Chatpage chat = chatWithBob();
        Uri picked = galleryFile(chat, "scan.jpg", "not a picture".getBytes());
        shadowOf(chat).receiveResult(attach(chat, "Gallery"), Activity.RESULT_OK, new Intent().setData(picked));
        DisplayImages display = next(chat, DisplayImages.class);
        shadowOf(display).clickMenuItem(R.id.sendButton);
        waitFor(() -> "Upload Error...".equals(toast()));
        // On the error the progress dialog must be dismissed and no message written for admin.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("messages/C001/admin"));
    }

    /**
     * Starts the group photo screen directly with the extras it reads, once with two real JPEGs
     * and once with a file that is no picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupPhotosReachEveryMemberAndTheServerOrEndWithAnError() throws Exception {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        MainPage main = signIn("admin", "admin123");
        // Both photos are written as real JPEGs so that thumbnails can be made from them.
        File site = new File(main.getCacheDir(), "site.jpg"), gate = new File(main.getCacheDir(), "gate.jpg");
        for (File file : new File[]{site, gate})
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                photo().compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        DisplayImagesGroup display = groupPhotos(site, gate);
        type(display, R.id.messageEditText, "site photos");
        shadowOf(display).clickMenuItem(R.id.sendButton);
        waitFor(() -> posts().size() == 1);
        assertEquals("2 File(s) Uploaded", toast());
        // Bob's copy of the group message lists both stored files joined by "||".
        assertEquals(2, ((String) only("groupmessages/C001/CG_0/bob").get("filepath")).split("\\|\\|").length);
        assertEquals("AddGroupMessage site photos", posts().get(0).get("action") + " " + posts().get(0).get("message"));
        // The post's users field carries each member as fields joined by "||", each entry closed
        // by ";;".
        assertTrue(posts().get(0).get("users").contains("bob||bob@example.com||555;;"));
        String[] links = posts().get(0).get("filepath").split("\\|\\|");
        assertEquals(2, links.length);
        for (String link : links) assertEquals((byte) 0xFF, fetch(link)[0]);

        // The second send must fail: the error toast shows, the dialog is closed and bob's group
        // node still holds only the one earlier message.
        File scan = new File(main.getCacheDir(), "scan.jpg");
        Files.write(scan.toPath(), "not a picture".getBytes());
        shadowOf(groupPhotos(scan)).clickMenuItem(R.id.sendButton);
        waitFor(() -> "Upload Error...".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((Map<?, ?>) read("groupmessages/C001/CG_0/bob")).size());
    }

    /**
     * A picked file is confirmed in a dialog, uploaded under the File folder and sent to bob.
     */
    @Test
    public void fileIsConfirmedUploadedAndSent() throws Exception {
        Chatpage chat = chatWithBob();
        File file = new File(chat.getCacheDir(), "Price List.pdf");
        Files.write(file.toPath(), "%PDF-1.4 prices".getBytes());
        Intent pick = attach(chat, "Files");
        // One file per pick: the result is read from getData(), which a pick of several leaves empty.
        assertFalse(((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The picker is a chooser wrapping the real intent in EXTRA_INTENT; the result carries a
        // file Uri, read through getData().
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send File to bob?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> posts().size() == 1);
        assertEquals("File Uploaded", toast());
        assertEquals("gs://chatapp-local/C001/File/PriceList.pdf", only("messages/C001/bob/bob_admin").get("filepath"));
        String url = posts().get(0).get("filepath");
        assertTrue(url.endsWith("/C001/File/PriceList.pdf"));
        assertEquals("%PDF-1.4 prices", new String(fetch(url)));
    }

    /**
     * Replies to a seeded message from bob, then opens the thread that the reply joined.
     */
    @Test
    public void replyJoinsThreadShownOnThreadPage() throws Exception {
        fromBob("m1", "m1", "Can you call the client?", "Mon Jan 01 09:00:00 UTC 2024", "false");
        Chatpage chat = chatWithBob();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        // Row 0 is bob's only message; its reply icon fills the reply bar with the quoted text.
        list.getChildAt(0).findViewById(R.id.replayImageView).performClick();
        assertTrue(texts(chat.findViewById(R.id.replyLinearLayout)).contains("Can you call the client?"));
        type(chat, R.id.messageEditText, "Done, he agreed");
        chat.findViewById(R.id.sendImageView).performClick();
        waitFor(() -> posts().size() == 1);
        // Bob's copy holds only the reply, because fromBob seeded admin's copy alone.
        Map<String, Object> reply = only("messages/C001/bob/bob_admin");
        assertEquals("m1", reply.get("threadkey"));
        // The replay field starts with the quoted sender and text, then two empty fields, all
        // separated by "~`~".
        assertTrue(((String) reply.get("replay")).startsWith("bob~`~Can you call the client?~`~~`~~`~"));
        assertEquals(View.GONE, chat.findViewById(R.id.replyLinearLayout).getVisibility());

        laidOut(list);
        // The list is laid out again because sending added a row; row 0 is still bob's message,
        // whose option menu offers Thread.
        list.getChildAt(0).findViewById(R.id.optionAppCompatImageView).performClick();
        pickPopup("Thread");
        ThreadPage thread = next(chat, ThreadPage.class);
        java.util.List<String> shown = texts(thread.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("bob - admin"));
        // The thread page shows the sender-receiver heading and the reply with a trailing space.
        assertTrue(shown.toString(), shown.contains("Done, he agreed "));
    }

    @Test
    public void threadWhoseOriginalWasDeletedShowsItsReply() throws Exception {
        // Seeds only a reply, r1, whose thread m1 has no message, as after its original was
        // deleted.
        fromBob("r1", "m1", "Called him, all settled", "Mon Jan 01 10:00:00 UTC 2024", "true");
        Chatpage chat = chatWithBob();
        ListView list = laidOut((ListView) chat.findViewById(R.id.messageListView));
        list.getChildAt(0).findViewById(R.id.optionAppCompatImageView).performClick();
        pickPopup("Thread");
        ThreadPage thread = next(chat, ThreadPage.class);
        java.util.List<String> shown = texts(laidOut(thread.getWindow().getDecorView()));
        assertTrue(shown.toString(), shown.contains("Original message deleted"));
        assertTrue(shown.toString(), shown.contains("Called him, all settled"));
    }

    /** A message from bob in admin's copy of their chat. */
    private static void fromBob(String key, String threadkey, String text, String date, String readflag) {
        // Writes only into admin's copy under the given key, so bob's side of the chat stays
        // empty.
        Map<String, Object> m = new HashMap<>();
        m.put("key", key);
        m.put("threadkey", threadkey);
        m.put("from", "bob");
        m.put("to", "admin");
        m.put("message", text);
        m.put("date", date);
        m.put("deleteflag", "false");
        m.put("readflag", readflag);
        m.put("originator", "bob");
        db("messages/C001/admin/admin_bob/" + key).setValue(m);
    }

    /** Opens the attachment popup, picks a source and returns the picker intent the app fired. */
    private static Intent attach(Chatpage chat, String source) {
        // The returned intent is whatever the chosen source started next, or null if it started
        // nothing.
        chat.findViewById(R.id.attachmentImageView).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        click(popup.findViewById(R.id.attachmentRecyclerView), source);
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Clicks the item with this title in the popup menu now showing. */
    private static void pickPopup(String title) {
        // Searches every window for a ListView, since the popup menu opens a window of its own.
        idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView items = find(root, ListView.class);
            if (items == null) continue;
            // Laying out the root creates the menu rows, which a window not yet laid out lacks.
            laidOut(root);
            for (int i = 0; i < items.getChildCount(); i++)
                if (texts(items.getChildAt(i)).contains(title)) {
                    // Clicks the first row whose texts include the title; if no window has one,
                    // the error below is thrown.
                    items.performItemClick(items.getChildAt(i), i, i);
                    idle();
                    return;
                }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** What the storage stand-in serves at a download URL. */
    private static byte[] fetch(String url) throws Exception {
        // Opens the URL as a stream and returns every byte it serves.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The one child under a path, as a map. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> only(String path) {
        // read() gives a map for a node with children; the assertion message prints that map if
        // the count is not one.
        Map<String, Object> children = (Map<String, Object>) read(path);
        assertEquals(String.valueOf(children), 1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    /** A picture in the phone's gallery, as the media store lists it. */
    private static Uri galleryPhoto(Chatpage chat, String name) throws Exception {
        // Compresses a plain 400x300 bitmap to JPEG at quality 90 in memory, so the gallery holds
        // a decodable picture.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo().compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        return galleryFile(chat, name, jpeg.toByteArray());
    }

    /** A file in the phone's gallery, as the media store lists it. */
    private static Uri galleryFile(Chatpage chat, String name, byte[] content) throws Exception {
        // Inserts a media store row with the display name, then writes the bytes through the Uri
        // it returns; the bytes are not checked, so they need not be an image.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(picked)) {
            out.write(content);
        }
        return picked;
    }

    /** The group photo screen, started with the extras it reads, for admin's and bob's group CG_0. */
    private static DisplayImagesGroup groupPhotos(File... files) {
        // The screen reads the file paths as an ArrayList stored under "ArrayList" in a Bundle
        // that is itself the "bundle" extra.
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (File file : files) paths.add(file.getPath());
        Bundle bundle = new Bundle();
        bundle.putSerializable("ArrayList", paths);
        // The users extra lists the members separated by ";", each as a name and a joining time
        // joined by "||".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DisplayImagesGroup.class)
                .putExtra("groupid", "CG_0").putExtra("groupname", "All Users")
                .putExtra("users", "admin||Mon Jan 01 09:00:00 UTC 2024;bob||Mon Jan 01 09:00:00 UTC 2024")
                .putExtra("message", "").putExtra("tags", "").putExtra("bundle", bundle);
        DisplayImagesGroup display = Robolectric.buildActivity(DisplayImagesGroup.class, start).setup().get();
        idle();
        return display;
    }

    private static android.graphics.Bitmap photo() {
        // A single-colour 400x300 bitmap; its colour does not matter, only that it encodes and
        // decodes.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }
}
