package com.belrovo.chatapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Where a message was sent, rich message content, tasks, appointments, the activity log. */
@Config(shadows = PlannerJobsTest.KnownPlaces.class)
public class PlannerJobsTest extends AppTestBase {

    @Test
    public void messageLocationShowsMapWithMarkerAndAddress() {
        // The GPS fix is simulated before the chat opens, and one earlier message from bob is
        // seeded so the conversation exists.
        here();
        rich("m0", "hello", "", "");
        Chatpage chat = openChat();
        type(chat, R.id.messageEditText, "Meet me here");
        chat.findViewById(R.id.sendImageView).performClick();
        idle();
        // The sent text is stored with a trailing space, and the message's location is the fix
        // written as latitude,longitude.
        assertEquals("12.97,77.59", only("messages/C001/admin/admin_bob", "message", "Meet me here ").get("location"));

        // The row's option menu opens the location popup, whose dialog shows the geocoder shadow's
        // address followed by a comma and a space.
        popup(row(chat.findViewById(R.id.messageListView), "Meet me here "), R.id.locationPopup);
        Dialog map = ShadowDialog.getLatestDialog();
        assertTrue(texts(map.getWindow().getDecorView()).contains("MG Road Bengaluru, "));
        // The map arrives through a callback, so a one-element array holds it because the lambda
        // can capture only effectively final variables.
        GoogleMap[] shown = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> shown[0] = m);
        idle();
        Marker marker = shown[0].getMarkers().get(0);
        assertEquals("Message Location", marker.getTitle());
        assertEquals(asList(12.97, 77.59), asList(marker.getPosition().latitude, marker.getPosition().longitude));
        map.findViewById(R.id.closeLocationImageView).performClick();
        assertFalse(map.isShowing());
    }

    @Test
    public void richMessageOpensTableImageFileVideoAndAudio() throws Exception {
        String photo = upload("C001/Image/photo.png");
        rich("m1", "html::Stock::Item~Qty~~Pens~3", upload("C001/File/plan.pdf") + "||" + upload("C001/Video/clip.mp4")
                + "||" + upload("C001/Audio/song.mp3") + "||gs://chatapp-local/C001/File/gone.pdf", "");
        rich("m2", "img::Logo::" + url(photo), photo, url(photo));
        rich("m3", "html::Totals::Pens~3", "", "");
        rich("m4", "html::", "", "");
        rich("m5", "img::", "", "");
        rich("m6", "Menu at https://example.com/menu", "", "");
        rich("m0", "hello", "", "");
        Chatpage chat = openChat();
        ViewGroup list = chat.findViewById(R.id.messageListView);

        row(list, "Stock").findViewById(R.id.chatTableLinearLayout).performClick();
        assertEquals(asList("Stock", "Item ", "Qty ", "Pens ", "3 "), texts(shown()));
        row(list, "Totals").findViewById(R.id.chatTableLinearLayout).performClick();
        assertEquals(asList("Totals", "Pens ", "3 "), texts(shown()));
        // m4 and m5 have nothing after their prefix, so their rows show the format-error texts
        // instead of content.
        assertTrue(texts(list).containsAll(asList("Table Format is Wrong!", "Image Format Wrong!")));
        row(list, "Logo").findViewById(R.id.chatImageLinearLayout).performClick();
        View image = shown();
        // One tap on rotate is expected to turn the popup image by 90 degrees.
        image.findViewById(R.id.rotateImageView).performClick();
        assertEquals(asList("Logo", 90f), asList(texts(image).get(0), image.findViewById(R.id.popupGifImageView).getRotation()));
        // Tapping the thumbnail rather than the image block opens a dialog titled with the file
        // name.
        row(list, "Logo").findViewById(R.id.imageImageView).performClick();
        assertEquals("photo.png", texts(shown()).get(0));

        ViewGroup files = laidOut(row(list, "Stock").findViewById(R.id.filesRecyclerView));
        assertEquals(asList("plan.pdf", "clip.mp4", "song.mp3", "gone.pdf"), texts(files));
        openFile(files, 0);
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A PDF opens through an ACTION_VIEW intent on its storage download URL, served from the
        // loopback address on any port.
        assertTrue(view.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/chatapp-local/C001/File/plan\\.pdf"));
        View video = openFile(files, 1);
        assertEquals("clip.mp4", texts(video).get(0));
        assertTrue(shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoURIString().endsWith("/C001/Video/clip.mp4"));
        assertEquals("song.mp3", texts(openFile(files, 2)).get(0)); // the player itself fails here: Robolectric decodes no media
        // gone.pdf was never uploaded, so its download address cannot be fetched and a toast
        // reports the failure.
        openFile(files, 3);
        assertEquals("Sorry, Image cannot load!...", toast());

        // The link's first ClickableSpan is invoked directly, and the test expects the resulting
        // view intent on the application rather than on the chat activity.
        TextView link = row(list, "Menu at https://example.com/menu").findViewById(R.id.emojiconTextView);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals("https://example.com/menu", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void audioPopupPreparesWithoutHoldingTheScreenAndEndsWithIt() throws Exception {
        String song = upload("C001/Audio/song.mp3");
        // The player shadow is told the stream lasts 60,000 ms and takes 2,000 ms to prepare; each
        // created player's shadow is collected so its state can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(song)), new ShadowMediaPlayer.MediaInfo(60_000, 2_000));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        rich("m1", "Listen", song, "");
        Chatpage chat = openChat();
        ViewGroup files = laidOut(row(chat.findViewById(R.id.messageListView), "Listen").findViewById(R.id.filesRecyclerView));
        // The tap must return in under 2,000 ms, the preparation delay, so preparing must not
        // block the main thread; idling the looper for that delay then lets playback start.
        long tapped = SystemClock.uptimeMillis();
        View audio = openFile(files, 0);
        assertTrue("the screen waited for the stream", SystemClock.uptimeMillis() - tapped < 2_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The seek bar's maximum should equal the stream's 60,000 ms duration.
        assertEquals(60_000, ((SeekBar) audio.findViewById(R.id.seekbar_process_time)).getMax());

        // Closing the popup must release the player into the END state, and the wait ends only
        // once no thread is running code of PopupTableAndImage.
        audio.findViewById(R.id.closeImageView).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("PopupTableAndImage")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sentImageMessageShowsItsPicture() throws Exception {
        // A real 40x20 PNG is stored so the loaded bitmap's 2:1 ratio can be checked.
        StorageReference logo = FirebaseStorage.getInstance().getReference().child("C001/Image/logo.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Task<?> stored = logo.putBytes(png.toByteArray());
        waitFor(stored::isComplete);
        rich("m0", "hello", "", "");
        Chatpage chat = openChat();
        // The message text puts the logo's download URL after the img:: prefix and the title.
        type(chat, R.id.messageEditText, "img::Logo::" + url(logo.toString()));
        chat.findViewById(R.id.sendImageView).performClick();
        idle();
        row(chat.findViewById(R.id.messageListView), "Logo").findViewById(R.id.chatImageLinearLayout).performClick();
        ImageView picture = shown().findViewById(R.id.popupGifImageView);
        waitFor(() -> picture.getDrawable() != null);
        Bitmap loaded = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(2.0, (double) loaded.getWidth() / loaded.getHeight(), 0.1); // the 40x20 logo, not the square error picture
    }

    @Test
    public void taskReminderRingsAndCompletingTellsTheSender() {
        // Task t1 from ann starts unread; after the new task is saved it is expected to read true.
        db("task/C001/admin/t1").setValue(record("task", "Send the invoice", "sendername", "ann", "taskType", "User",
                "taskstatus", "Incomplete", "readStatus", "false"));
        MainPage main = open(R.id.nav_task);
        // A text that is only spaces around one letter is expected to be refused with the prompt
        // toast.
        type(main, R.id.taskEditText, " x ");
        main.findViewById(R.id.taskSave).performClick();
        assertEquals("Please enter To Do Task", toast());

        type(main, R.id.taskEditText, "Call the bank");
        // A time of 2 with spinner entry 1, stored as Hours, sets a reminder 2 * 3,600,000 ms
        // after now, which is checked within 5 seconds.
        type(main, R.id.taskTime, "2");
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1);
        long now = Calendar.getInstance().getTimeInMillis();
        main.findViewById(R.id.taskSave).performClick();
        idle();
        Map<String, Object> added = only("task/C001/admin", "task", "Call the bank");
        assertEquals(asList("Incomplete", "true", "2", "Hours"), asList(added.get("taskstatus"), added.get("readStatus"), added.get("bell"), added.get("time")));
        assertEquals("true", read("task/C001/admin/t1/readStatus"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(2 * 3600_000, alarm.triggerAtTime - now, 5000);
        // Firing the alarm should post a Task Reminder notification whose text is the task.
        alarms.fireAlarm(alarm);
        idle();
        Notification rang = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(asList("Task Reminder", "Call the bank"), asList(rang.extras.getString(Notification.EXTRA_TITLE), rang.extras.getString(Notification.EXTRA_TEXT)));

        ListView list = main.findViewById(R.id.taskListView);
        // Completing ann's task stores Complete and sends ann a message in her copy of the
        // conversation, ann_admin, naming the completer and the task.
        row(list, "Send the invoice").findViewById(R.id.taskStatusImageView).performClick();
        idle();
        assertEquals("Complete", read("task/C001/admin/t1/taskstatus"));
        String told = (String) only("messages/C001/ann/ann_admin", "from", "admin").get("message");
        assertTrue(told, told.startsWith("Task completed\n") && told.contains("Name:admin\nMessage:Send the invoice"));
        // The list keeps both tasks, the new one first.
        assertEquals(asList("Call the bank", "Send the invoice"), texts(laidOut(list)));

        assertReport(main, "Task");
    }

    @Test
    public void appointmentIsBookedPostedEditedAndReported() throws Exception {
        // a1 is seeded with a later date so the order can be checked: the new booking should list
        // before it.
        db("appointment/C001/admin/a1").setValue(record("appointments", "Quarterly review", "date", "20-Feb-2025",
                "delete", "true", "status", "Incomplete"));
        MainPage main = open(R.id.nav_attendance);
        bookVisitOnJan10(main);
        ListView list = main.findViewById(R.id.recycler_view_s);
        assertEquals(asList("10-Jan-2025", "Visit the client", "20-Feb-2025", "Quarterly review"), texts(laidOut(list)));
        Map<String, Object> added = only("appointment/C001/admin", "appointments", "Visit the client");
        assertEquals(asList("10-Jan-2025", "Incomplete", "true"), asList(added.get("date"), added.get("status"), added.get("delete")));
        // Booking is expected to send exactly one form post with action Appointment, and the test
        // waits until that post is recorded.
        waitFor(() -> posts().size() == 1);
        Map<String, String> form = posts().get(0);
        assertEquals(asList("Appointment", "admin", "Visit the client", "10-Jan-2025"),
                asList(form.get("action"), form.get("username"), form.get("appointments"), form.get("date")));

        // The edit dialog changes the text, and with its checkbox ticked it marks the appointment
        // Complete while the date stays as it was.
        row(list, "Quarterly review").findViewById(R.id.imageViewEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.input_comments)).setText("Quarterly review, room 4");
        ((CheckBox) edit.findViewById(R.id.commets_checkbox)).setChecked(true);
        edit.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(asList("Quarterly review, room 4", "20-Feb-2025", "Complete"),
                asList(read("appointment/C001/admin/a1/appointments"), read("appointment/C001/admin/a1/date"), read("appointment/C001/admin/a1/status")));

        assertReport(main, "Appointment");
    }

    @Test
    public void checkInIsLoggedWithTheAddressAndReported() {
        here();
        MainPage main = open(R.id.nav_activity);
        // The screen shows the geocoded address for the simulated fix before anything is sent.
        assertEquals("Address : MG Road Bengaluru, ", texts(main.findViewById(R.id.addressTextView)).get(0));
        // The IN tag is chosen before sending, so the stored record's action is IN and its
        // location is the fix.
        row(main.findViewById(R.id.tagRecyclerView), "IN").performClick();
        type(main, R.id.activityEditText, "At the office");
        main.findViewById(R.id.sendImageView).performClick();
        idle();
        Map<String, Object> logged = only("activity/C001/admin", "message", "At the office");
        assertEquals(asList("IN", "12.97,77.59"), asList(logged.get("action"), logged.get("location")));
        // No location-update listener may remain registered after the send.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        assertTrue(texts(laidOut(main.findViewById(R.id.activityListView)))
                .containsAll(asList("admin", "IN : At the office", "Address : MG Road Bengaluru, ")));

        assertReport(main, "My Activity");
    }

    @Test
    public void activityTasksAndAppointmentsDeleteOnlyTheNewSelection() {
        // Each kind gets two records, keyed by the first four letters of their text: Invo and
        // Ship.
        for (String text : new String[]{"Invoice 2231", "Ship the samples"}) {
            String key = text.substring(0, 4);
            db("activity/C001/admin/" + key).setValue(record("key", key, "message", text, "action", "IN", "date", "Mon Jan 01 09:00:00 UTC 2024", "location", "12.97,77.59"));
            db("task/C001/admin/" + key).setValue(record("task", text, "taskstatus", "Incomplete", "readStatus", "true", "delete", "false"));
            db("appointment/C001/admin/" + key).setValue(record("appointments", text, "date", "20-Feb-2025", "delete", "true", "status", "Incomplete"));
        }
        MainPage main = signIn("admin", "admin123");
        open(main, R.id.nav_activity);
        // On each screen the Invoice row is used for a report and then the Ship row is deleted;
        // afterwards only the Invo key must remain under all three paths.
        actThenDeleteAnother(main.findViewById(R.id.activityListView), "IN : Invoice 2231", R.id.report, "IN : Ship the samples", R.id.deleteMessage);
        open(main, R.id.nav_task);
        actThenDeleteAnother(main.findViewById(R.id.taskListView), "Invoice 2231", R.id.report, "Ship the samples", R.id.delete);
        open(main, R.id.nav_attendance);
        actThenDeleteAnother(main.findViewById(R.id.recycler_view_s), "Invoice 2231", R.id.report, "Ship the samples", R.id.delete);
        for (String kept : new String[]{"activity", "task", "appointment"})
            assertEquals(kept, Collections.singleton("Invo"), ((Map<?, ?>) read(kept + "/C001/admin")).keySet());
    }

    @Test
    public void leftPlannerScreensKeepNoListenerAndMarkNoLaterTaskRead() {
        MainPage main = signIn("admin", "admin123");
        // Listener counts on these paths are taken after sign-in, and visiting the task,
        // appointment and activity screens and then moving to another drawer item must return them
        // to the same values.
        String[] paths = {"task/C001/admin", "appointment/C001", "activity/C001/admin"};
        List<Integer> before = listenerCounts(paths);
        open(main, R.id.nav_task);
        type(main, R.id.taskEditText, "Call the bank");
        main.findViewById(R.id.taskSave).performClick();
        idle();
        open(main, R.id.nav_attendance);
        type(main, R.id.attendanceEditText, "Visit the client");
        ((TextView) main.findViewById(R.id.attendancedate)).setText("10-Jan-2025");
        main.findViewById(R.id.saveattendance).performClick();
        idle();
        open(main, R.id.nav_activity);
        open(main, R.id.nav_dooble);
        assertEquals(before, listenerCounts(paths));
        // A task added after leaving the task screen must stay unread, so that screen must no
        // longer mark tasks as read.
        db("task/C001/admin/t9").setValue(record("task", "Send the invoice", "sendername", "ann", "taskstatus", "Incomplete", "readStatus", "false"));
        idle();
        assertEquals("false", read("task/C001/admin/t9/readStatus"));
    }

    @Test
    public void appointmentsBookedInAFrenchLocaleListInDateOrder() {
        // The default locale becomes French for this test and is restored in finally, so later
        // tests run under the locale they expect; month names are then French in both the seeded
        // and the booked dates.
        Locale was = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            SimpleDateFormat picked = new SimpleDateFormat("dd-MMM-yyyy", Locale.FRANCE);
            // GregorianCalendar months are zero-based, so 1 is February and 0 is January.
            String feb20 = picked.format(new GregorianCalendar(2025, 1, 20).getTime()), jan10 = picked.format(new GregorianCalendar(2025, 0, 10).getTime());
            db("appointment/C001/admin/a1").setValue(record("appointments", "Quarterly review", "date", feb20, "delete", "true", "status", "Incomplete"));
            MainPage main = open(R.id.nav_attendance);
            bookVisitOnJan10(main);
            assertEquals(asList(jan10, "Visit the client", feb20, "Quarterly review"), texts(laidOut(main.findViewById(R.id.recycler_view_s))));
        } finally {
            Locale.setDefault(was);
        }
    }

    /** The device's geocoder: knows one place. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Only the exact coordinates 12.97,77.59 resolve, to a single address line; any other
            // point gives an empty list.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "MG Road Bengaluru");
            return latitude == 12.97 && longitude == 77.59 ? asList(address) : Collections.<Address>emptyList();
        }
    }

    /** A GPS fix at the known place. */
    private void here() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static MainPage open(int navItem) {
        return open(signIn("admin", "admin123"), navItem);
    }

    /** A message from bob to admin, in admin's copy of the conversation. */
    private static void rich(String key, String text, String files, String thumbs) {
        // The message key doubles as threadkey, and filepath and thumppath carry the attachment
        // and thumbnail strings exactly as given.
        db("messages/C001/admin/admin_bob/" + key).setValue(record("key", key, "threadkey", key, "from", "bob", "to", "admin",
                "originator", "bob", "message", text, "filepath", files, "thumppath", thumbs,
                "date", "Mon Jan 01 09:00:00 UTC 2024", "deleteflag", "false", "readflag", "true"));
    }

    /** Books "Visit the client" on 10 January 2025 through the date picker. */
    private static void bookVisitOnJan10(MainPage main) {
        type(main, R.id.attendanceEditText, "Visit the client");
        main.findViewById(R.id.attendancedate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months here are zero-based too, so 0 selects January.
        picker.updateDate(2025, 0, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        main.findViewById(R.id.saveattendance).performClick();
        idle();
    }

    private static Map<String, Object> record(String... fieldsAndValues) {
        Map<String, Object> record = new HashMap<>();
        // Arguments come in field, value pairs, so the count must be even.
        for (int i = 0; i < fieldsAndValues.length; i += 2) record.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        return record;
    }

    private static String upload(String path) throws Exception {
        StorageReference file = FirebaseStorage.getInstance().getReference().child(path);
        Task<?> done = file.putBytes(path.getBytes());
        waitFor(done::isComplete);
        return file.toString();
    }

    private static String url(String storagePath) throws Exception {
        Task<Uri> url = FirebaseStorage.getInstance().getReferenceFromUrl(storagePath).getDownloadUrl();
        waitFor(url::isComplete);
        return url.getResult().toString();
    }

    /** The one record under path whose field holds value. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> only(String path, String field, String value) {
        // Every record under path is scanned: a second match fails the test, and so does no match,
        // with the whole node printed in the message.
        Map<String, Object> found = null;
        for (Object record : ((Map<String, Object>) read(path)).values())
            if (value.equals(((Map<String, Object>) record).get(field))) {
                assertTrue("more than one " + value + " in " + path, found == null);
                found = (Map<String, Object>) record;
            }
        assertTrue("no " + field + " " + value + " in " + path + ": " + read(path), found != null);
        return found;
    }

    /** The options menu's report: the PDF is written and offered to a viewer. */
    private static void assertReport(MainPage main, String form) {
        shadowOf(main).clickMenuItem(R.id.report);
        // The report is expected on external storage at C001/admin_ plus the form name plus .pdf,
        // non-empty, and offered through a chooser that wraps a view intent on that file.
        File pdf = new File(Environment.getExternalStorageDirectory(), "C001/admin_" + form + ".pdf");
        assertTrue(pdf + " written", pdf.length() > 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(pdf), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    /** Taps a file of a message's attachment list; returns the dialog then on screen. */
    private static View openFile(ViewGroup files, int i) {
        files.getChildAt(i).findViewById(R.id.fileClickLinearLayout).performClick();
        return shown();
    }

    /** The content of the dialog now on screen. */
    private static View shown() {
        // Pending main-looper work runs first, so the dialog a click opened is the latest one.
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens a row's option menu and chooses an item of the popup shown. */
    private static void popup(View row, int itemId) {
        row.findViewById(R.id.optionAppCompatImageView).performClick();
        choosePopupItem(itemId);
    }
}
