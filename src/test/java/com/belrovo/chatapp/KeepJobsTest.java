/*
 * Covers the archive, locker and doodle screens opened from MainPage's drawer, and DoobleForward,
 * which receives shared images and sends them to groups and users. Records are seeded with keep()
 * under archive/ or locker/ for admin, the screens are driven through the contextual action bar,
 * row popups, the attachment popup and touch events, and results are checked in the database, in
 * PDF reports read back with iText from external storage, in stored files fetched through their
 * download URLs and in started intents. Listener counts taken before and after switching screens
 * check that the archive and locker leave no database listener behind.
 */
package com.belrovo.chatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Archive, locker, doodle, sending a shared file to several chats. */
public class KeepJobsTest extends AppTestBase {

    /**
     * Two archived records are listed, written into the My Archive PDF, then moved to the locker
     * and deleted one at a time.
     */
    @Test
    public void archiveListsReportsMovesToLockerAndDeletes() throws Exception {
        keep("archive/C001/admin/a1", "first note", "bob");
        keep("archive/C001/admin/a2", "second note", "admin");
        MainPage main = signIn("admin", "admin123");
        open(main, R.id.nav_archive);
        ListView list = laidOut((ListView) main.findViewById(R.id.messageListView));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list).containsAll(Arrays.asList("first note", "Originator : bob", "second note")));

        shadowOf(main).clickMenuItem(R.id.report);
        // Each report line gives originator, receiver, the date in the report's own format and the
        // message, one record per line.
        assertTrue(report("My Archive").contains("bob admin 01-Jan-2024 09:00:00 first note\nadmin admin 01-Jan-2024 09:00:00 second note"));

        // Checking row 0, the first note a1, opens the contextual action bar that cab() taps.
        list.setItemChecked(0, true);
        cab(list, R.id.lockerPopup);
        confirm("Do you  want to Move selected record(s) to Locker ?");
        assertNull(read("archive/C001/admin/a1"));
        Map<?, ?> moved = only(read("locker/C001/admin"));
        // The moved record keeps its message and originator, while its to field becomes "Locker".
        assertEquals(Arrays.asList("first note", "bob", "Locker"),
                Arrays.asList(moved.get("message"), moved.get("originator"), moved.get("to")));

        // After the move the list shows one row, a2, deleted here through its own popup menu
        // instead of the action bar.
        popup(laidOut(list).getChildAt(0).findViewById(R.id.optionAppCompatImageView), "Delete");
        confirm("Do you  want to delete selected record(s)?");
        // Deleting the last record removes the whole admin node, so read() returns null.
        assertNull(read("archive/C001/admin"));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * For each of archive and locker, copies one record, closes the bar, then deletes another;
     * only the copied record may remain, so the delete must ignore the earlier selection.
     */
    @Test
    public void archiveAndLockerDeleteOnlyTheNewSelection() {
        for (String kept : new String[]{"archive", "locker"}) {
            keep(kept + "/C001/admin/a1", "Invoice 2231", "bob");
            keep(kept + "/C001/admin/a2", "Ship the samples", "bob");
        }
        MainPage main = signIn("admin", "admin123");
        for (String kept : new String[]{"archive", "locker"}) {
            open(main, kept.equals("archive") ? R.id.nav_archive : R.id.nav_locker);
            actThenDeleteAnother((ListView) main.findViewById(R.id.messageListView), "Invoice 2231", R.id.copyMessage, "Ship the samples", R.id.deleteMessage);
            assertEquals(kept, "Invoice 2231", only(read(kept + "/C001/admin")).get("message"));
        }
    }

    /**
     * Shares three records at once: text only, text with a file, and a file with empty text.
     */
    @Test
    public void archiveAndLockerShareTextsAndFilesLineByLineAndLeaveNoListener() {
        String plan = "gs://chatapp-local/C001/File/PlanA.pdf", budget = "gs://chatapp-local/C001/File/Budget.pdf";
        MainPage main = signIn("admin", "admin123");
        String[] paths = {"users/C001", "archive/C001/admin", "locker/C001/admin"};
        // Counted after sign-in, so listeners that MainPage keeps on its own are part of the
        // baseline.
        List<Integer> before = listenerCounts(paths);
        for (String kept : new String[]{"archive", "locker"}) {
            keep(kept + "/C001/admin/a1", "Invoice 2231", "bob");
            keep(kept + "/C001/admin/a2", "Plan for March", "bob");
            db(kept + "/C001/admin/a2/filepath").setValue(plan);
            keep(kept + "/C001/admin/a3", "", "bob");
            db(kept + "/C001/admin/a3/filepath").setValue(budget);
            open(main, kept.equals("archive") ? R.id.nav_archive : R.id.nav_locker);
            ListView list = laidOut((ListView) main.findViewById(R.id.messageListView));
            // Checking rows 0 to 2 selects all three seeded records.
            for (int i = 0; i < 3; i++) list.setItemChecked(i, true);
            cab(list, R.id.shareMessage);
            // The started intent is a chooser; the SEND intent with the text sits in its
            // EXTRA_INTENT.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            // The text opens with a newline, then each message text and each file path on its own
            // line; a3's empty text adds no line, only its path.
            assertEquals(kept, "\nInvoice 2231\nPlan for March\n" + plan + "\n" + budget,
                    ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
        open(main, R.id.nav_dooble);
        // Moving to the doodle screen must bring the counts back to the baseline on all three
        // paths.
        assertEquals(before, listenerCounts(paths));
    }

    /**
     * Adds a note, a camera photo and a PDF to the locker, then reports and deletes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockerKeepsANoteAPhotoAndAFileReportsAndDeletes() throws Exception {
        MainPage main = signIn("admin", "admin123");
        open(main, R.id.nav_locker);
        // The trailing space is typed on purpose; the stored note below has none.
        type(main, R.id.messageEditText, "door code 4321 ");
        main.findViewById(R.id.sendImageView).performClick();
        idle();

        attach(main, "Camera");
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera intent names an output Uri in EXTRA_OUTPUT; the test writes a JPEG there
        // before returning RESULT_OK with no data, as a camera app does.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        DisplayImagesLocker preview = next(main, DisplayImagesLocker.class);
        shadowOf(preview).clickMenuItem(R.id.sendButton);
        waitFor(preview::isFinishing);
        assertEquals("1 File(s) Uploaded", toast());

        File pdf = new File(app.getExternalFilesDir(null), "Plan A.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 plan".getBytes());
        attach(main, "Files");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // One file per pick: the result is read from getData(), which a pick of several leaves empty.
        assertFalse(((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        confirm("Send File to Locker?");
        // The file upload finishes off the main thread; three records mean the note, photo and
        // file are all stored.
        waitFor(() -> ((Map<?, ?>) read("locker/C001/admin")).size() == 3);
        assertEquals("File Uploaded", toast());

        // A TreeMap orders the records by key; the assertions below expect that order to be note,
        // photo, file, the order they were added.
        List<Map<?, ?>> kept = new ArrayList<>(new TreeMap<String, Map<?, ?>>((Map) read("locker/C001/admin")).values());
        assertEquals("door code 4321", kept.get(0).get("message"));
        assertTrue(((String) kept.get(1).get("filepath")).matches("gs://chatapp-local/C001/Gallery/Image_\\d+\\.jpg"));
        // A non-empty fetch shows the photo itself reached storage, not just its path.
        assertTrue(stored((String) kept.get(1).get("filepath")).length() > 0);
        assertTrue(((String) kept.get(1).get("thumppath")).matches("http://127.0.0.1:\\d+/chatapp-local/C001/Thump%20Image/Image_\\d+\\.jpg"));
        assertEquals("gs://chatapp-local/C001/File/PlanA.pdf", kept.get(2).get("filepath"));
        assertEquals("%PDF-1.4 plan", stored("gs://chatapp-local/C001/File/PlanA.pdf"));
        ListView list = laidOut((ListView) main.findViewById(R.id.messageListView));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list).contains("door code 4321"));

        shadowOf(main).clickMenuItem(R.id.report);
        // In the My Locker report the note's line is followed by the photo's, which begins with
        // admin and Locker.
        assertTrue(report("My Locker").contains(" door code 4321\nadmin Locker "));

        // Row 0 is the note, so deleting it leaves the photo and the file.
        list.setItemChecked(0, true);
        cab(list, R.id.deleteMessage);
        confirm("Do you  want to delete selected record(s)?");
        assertEquals(2, ((Map<?, ?>) read("locker/C001/admin")).size());
        assertFalse(texts(laidOut(list)).contains("door code 4321"));
    }

    /**
     * A gallery pick whose bytes are no picture must end with the error toast, a closed dialog and
     * an empty locker.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLockerPhotoThatIsNoPictureEndsTheUploadWithAnError() throws Exception {
        MainPage main = signIn("admin", "admin123");
        open(main, R.id.nav_locker);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "scan.jpg");
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = app.getContentResolver().openOutputStream(picked)) {
            out.write("not a picture".getBytes());
        }
        attach(main, "Gallery");
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        DisplayImagesLocker preview = next(main, DisplayImagesLocker.class);
        shadowOf(preview).clickMenuItem(R.id.sendButton);
        waitFor(() -> "Upload Error...".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("locker/C001/admin"));
    }

    /**
     * Draws, clears and saves a blank canvas, then draws in red, saves, shares, and checks a later
     * blue stroke goes out with the next share.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doodleRefusesAnEmptySaveThenSavesAndSharesARedStroke() throws Exception {
        MainPage main = signIn("admin", "admin123");
        open(main, R.id.nav_dooble);
        File folder = new File(Environment.getExternalStorageDirectory(), "C001/Dooble");
        // A stroke from x 40 to 240 at y 60; clearing it leaves nothing to save.
        drag(main.findViewById(R.id.paintView), 40, 240, 60);
        main.findViewById(R.id.clear).performClick();
        main.findViewById(R.id.save).performClick();
        assertTrue(ShadowToast.showedToast("Draw something..."));
        assertFalse(ShadowToast.showedToast("Image Saved"));
        main.findViewById(R.id.share).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // listFiles() is null because the Dooble folder was never created, so nothing was written.
        assertNull(folder.listFiles());

        main.findViewById(R.id.red_pen).performClick();
        drag(main.findViewById(R.id.paintView), 40, 240, 60);
        main.findViewById(R.id.save).performClick();
        assertEquals("Image Saved", toast());
        File saved = folder.listFiles()[0];
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Pixel (140, 60) lies on the stroke, being its midpoint; it must be strongly red.
        assertTrue(Color.red(picture.getPixel(140, 60)) > 200 && Color.green(picture.getPixel(140, 60)) < 80);
        // The first broadcast carries the saved file's Uri, announcing the new picture.
        assertEquals(Uri.fromFile(saved), shadowOf(app).getBroadcastIntents().get(0).getData());

        main.findViewById(R.id.share).performClick();
        DoobleForward forward = next(main, DoobleForward.class);
        assertEquals(Intent.ACTION_SEND, forward.getIntent().getAction());
        Uri stream = forward.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).isFile());
        // The shared file's path is also kept in default preferences under "imagePath".
        assertEquals(stream.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("imagePath", ""));
        // Two files now: sharing wrote its own copy besides the saved one.
        assertEquals(2, folder.listFiles().length);

        // A stroke drawn after sharing goes out with the next share.
        main.findViewById(R.id.blue_pen).performClick();
        // The blue stroke runs at y 120, away from the red one, so its midpoint pixel checks only
        // the new stroke.
        drag(main.findViewById(R.id.paintView), 40, 240, 120);
        main.findViewById(R.id.share).performClick();
        Uri again = next(main, DoobleForward.class).getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        jpeg = Files.readAllBytes(new File(again.getPath()).toPath());
        picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(Color.blue(picture.getPixel(140, 120)) > 200 && Color.red(picture.getPixel(140, 120)) < 80);
    }

    /**
     * Saving fails when a plain file takes the company folder's place; sharing then starts
     * nothing.
     */
    @Test
    public void doodleSaysWhenItCannotBeWrittenAndSharesNothing() throws Exception {
        MainPage main = signIn("admin", "admin123");
        open(main, R.id.nav_dooble);
        File company = new File(Environment.getExternalStorageDirectory(), "C001");
        company.getParentFile().mkdirs();
        assertTrue(company.createNewFile()); // a file where the company's folder would go
        drag(main.findViewById(R.id.paintView), 40, 240, 60);
        main.findViewById(R.id.save).performClick();
        assertEquals("Error...", toast());
        main.findViewById(R.id.share).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Receives a shared photo as the system would deliver it and sends it to a group and a user.
     */
    @Test
    public void sharedPhotoGoesToAGroupAndAUserThenHome() throws Exception {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        db("users/C001/carol").setValue(StartJobsTest.user("carol", "User"));
        db("groups/C001/CG_0/users").setValue("admin||Mon Jan 01 09:00:00 UTC 2024;bob||Mon Jan 01 09:00:00 UTC 2024");
        signIn("admin", "admin123");
        File photo = new File(app.getExternalFilesDir(null), "beach day.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        // The manifest must route an image/jpeg SEND to DoobleForward.
        assertEquals(DoobleForward.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        send.setClass(app, DoobleForward.class).migrateExtraStreamToClipData(); // as startActivity does
        DoobleForward forward = Robolectric.buildActivity(DoobleForward.class, send).setup().get();
        idle();
        RecyclerView list = laidOut((RecyclerView) forward.findViewById(R.id.forwardRecyclerView));
        // The list shows a Groups heading, the group's name, a Users heading and every other user,
        // admin excluded.
        assertEquals(Arrays.asList("Groups", "All Users", "Users", "bob", "carol"), texts(list));

        click(list, "All Users");
        click(list, "carol");
        type(forward, R.id.messageEditText, "from the trip");
        forward.findViewById(R.id.sendImageView).performClick();
        confirm("Send Image to selected users ?");
        // Two posts, one per chosen recipient, and carol's messages must both exist before the
        // checks.
        waitFor(() -> posts().size() == 2 && read("messages/C001/carol") != null);
        String gs = (String) only(read("messages/C001/carol/carol_admin")).get("filepath");
        // The stored path sits under C001/Image with a numeric folder and the file name without
        // its space.
        assertTrue(gs, gs.matches("gs://chatapp-local/C001/Image/\\d+/beachday\\.jpg"));
        // Four characters, the four bytes written to the shared photo.
        assertEquals(4, stored(gs).length());
        for (String path : new String[] {"groupmessages/C001/CG_0/admin", "groupmessages/C001/CG_0/bob",
                "messages/C001/admin/admin_carol", "messages/C001/carol/carol_admin"}) {
            Map<?, ?> m = only(read(path));
            assertEquals(path, Arrays.asList("from the trip", gs), Arrays.asList(m.get("message"), m.get("filepath")));
            assertTrue(((String) m.get("thumppath")).startsWith("http://127.0.0.1:"));
        }
        List<String> actions = new ArrayList<>();
        for (Map<String, String> post : posts()) actions.add(post.get("action") + ">" + post.get("to"));
        // The group post is addressed by the group's name; the user post by carol's name.
        assertTrue(actions.containsAll(Arrays.asList("AddGroupMessage>All Users", "AddMessage>carol")));
        // After sending, the screen starts MainPage and finishes.
        assertEquals(MainPage.class.getName(), shadowOf(forward).getNextStartedActivity().getComponent().getClassName());
        assertTrue(forward.isFinishing());

        // Another photo of the same name leaves the first one as it was.
        File other = new File(app.getCacheDir(), "beach day.jpg");
        // A different photo with the same name; if it overwrote the first upload, the stored
        // length would become 6.
        Files.write(other.toPath(), new byte[] {5, 6, 7, 8, 9, 10});
        send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(other)).setClass(app, DoobleForward.class);
        send.migrateExtraStreamToClipData();
        forward = Robolectric.buildActivity(DoobleForward.class, send).setup().get();
        idle();
        click(forward.findViewById(R.id.forwardRecyclerView), "carol");
        forward.findViewById(R.id.sendImageView).performClick();
        confirm("Send Image to selected users ?");
        // Carol's copy holding two messages shows that the second send finished.
        waitFor(() -> ((Map<?, ?>) read("messages/C001/carol/carol_admin")).size() == 2);
        assertEquals(4, stored(gs).length());
    }

    /**
     * Sixty users make the list longer than the screen; user10 is chosen, then scrolled out of
     * sight.
     */
    @Test
    public void forwardListHighlightsOnlyTheChosenRowsAfterScrolling() {
        for (int i = 10; i < 70; i++) db("users/C001/user" + i).setValue(StartJobsTest.user("user" + i, "User"));
        signIn("admin", "admin123");
        DoobleForward forward = Robolectric.buildActivity(DoobleForward.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")).setup().get();
        idle();
        RecyclerView list = (RecyclerView) forward.findViewById(R.id.forwardRecyclerView);
        click(list, "user10");
        // Thirty steps of 200 pixels move 6000 pixels down, well past user10.
        for (int i = 0; i < 30; i++) laidOut(list).scrollBy(0, 200);
        assertFalse(texts(laidOut(list)).contains("user10"));
        // No row on screen after scrolling may have a card background of exactly that colour.
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable card = list.getChildAt(i).findViewById(R.id.selectCardView).getBackground();
            assertFalse(texts(list.getChildAt(i)).toString(), card instanceof ColorDrawable && ((ColorDrawable) card).getColor() == Color.rgb(254, 199, 143));
        }
    }

    /** Opens a row's popup menu and taps the item with the given title. */
    private static void popup(View anchor, String title) {
        // Clicking the anchor opens the popup in its own window, the last one in the window
        // manager's private mViews list.
        anchor.performClick();
        idle();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        // Clicks every item with the title, passing no view; if none matches, nothing is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString()))
                menu.performItemClick(null, i, i);
        idle();
    }

    /**
     * Returns nothing; callers read the started intent from MainPage afterwards.
     */
    private static void attach(MainPage main, String kind) {
        main.findViewById(R.id.attachmentImageView).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.attachmentRecyclerView), kind);
    }

    private static String report(String name) throws Exception {
        // The report is a PDF at C001/admin_<name>.pdf in external storage; the text of each page,
        // numbered from 1, is joined, each page ending with a newline.
        PdfReader pdf = new PdfReader(new File(Environment.getExternalStorageDirectory(), "C001/admin_" + name + ".pdf").getPath());
        String text = "";
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) text += PdfTextExtractor.getTextFromPage(pdf, page) + "\n";
        return text;
    }

    private static Map<?, ?> only(Object children) {
        // Takes an already read value; fails unless it is a map with exactly one child, and
        // returns that child.
        assertEquals(1, ((Map<?, ?>) children).size());
        return (Map<?, ?>) ((Map<?, ?>) children).values().iterator().next();
    }

    /** What storage holds at a gs:// path, fetched through its download URL. */
    private static String stored(String gs) throws Exception {
        // The download URL comes from a Storage task; waitFor idles the main looper until it
        // completes.
        Task<Uri> url = FirebaseStorage.getInstance().getReferenceFromUrl(gs).getDownloadUrl();
        waitFor(url::isComplete);
        try (InputStream in = new URL(url.getResult().toString()).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** A finger stroke from (x1, y) to (x2, y). */
    private static void drag(View view, float x1, float x2, float y) {
        // Sends DOWN at x1, MOVE halfway, MOVE at x2 and UP at x2, one millisecond apart; for x1
        // 40 and x2 240 the x values are 40, 140, 240, 240.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step[1], step[0], x1 + (x2 - x1) * step[1] / 2, y, 0));
        idle();
    }

    private static void keep(String path, String text, String originator) {
        Map<String, Object> m = new HashMap<>();
        // The key is the last path segment, so "archive/C001/admin/a1" gives "a1"; every record is
        // addressed to admin, with from and originator both set to the given originator.
        for (String[] field : new String[][] {{"key", path.substring(path.lastIndexOf('/') + 1)}, {"from", originator}, {"to", "admin"}, {"message", text}, {"originator", originator},
                {"date", "Mon Jan 01 09:00:00 UTC 2024"}, {"location", "17.38,78.48"}, {"deleteflag", "false"}})
            m.put(field[0], field[1]);
        db(path).setValue(m);
    }
}
