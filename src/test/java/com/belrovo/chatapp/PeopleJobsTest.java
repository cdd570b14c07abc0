/*
 * Robolectric tests drive the people screens: the user list, the group list, group members, the
 * group picture screen and the chat toolbar's contact actions. Each test writes data straight into
 * the database under company C001, signs in as admin, and checks what each screen shows, which
 * intents it starts and what it writes to the database, storage or external files. The picture
 * tests share pickAndCrop, which answers the gallery chooser and then the crop screen, so a click
 * that asks for a picture must come before it. The listener tests compare counts before and after
 * a screen's lifecycle to confirm it releases what it registered.
 */
package com.belrovo.chatapp;

import static com.belrovo.chatapp.StartJobsTest.user;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.firebase.storage.FirebaseStorage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Pick a user, my groups, group members, group picture, contacting the peer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleJobsTest extends AppTestBase {

    @Test
    public void newChatListsOtherActiveUsersSearchesAndOpensChat() throws Exception {
        // Dave is written with deleteflag set, so the subtitle count, the listed rows and the PDF
        // report all leave him out; admin, the signed-in user, is not expected in the list either.
        db("users/C001/bob").setValue(user("bob", "User"));
        db("users/C001/carol").setValue(user("carol", "User"));
        Map<String, Object> dave = user("dave", "User");
        dave.put("deleteflag", true);
        db("users/C001/dave").setValue(dave);
        MainPage main = signIn("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.newChat);
        ChatUserList users = next(main, ChatUserList.class);
        assertEquals("Select User", users.getSupportActionBar().getTitle());
        assertEquals("2 Users", users.getSupportActionBar().getSubtitle());
        RecyclerView list = rows(users, R.id.userListRecyclerView);
        assertEquals(asList("bob", "bob@example.com", "carol", "carol@example.com"), texts(list));
        shadowOf(users).clickMenuItem(R.id.report);
        // The report is read back from external storage at C001/admin_Users.pdf, and the check
        // looks on page 1 for each user's name at the start of a line, followed by their email.
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(Environment.getExternalStorageDirectory() + "/C001/admin_Users.pdf"), 1);
        assertTrue(pdf, pdf.contains("\nbob bob@") && pdf.contains("\ncarol carol@") && !pdf.contains("dave"));

        // The search item is expanded through the toolbar's own menu so that its SearchView
        // exists; the query has a leading space and capitals, yet carol is expected to be the
        // first row.
        menu(users).performIdentifierAction(R.id.search, 0);
        ((SearchView) menu(users).findItem(R.id.search).getActionView()).setQuery(" CAR", false);
        // The sms button on carol's row should start the messaging app, addressed to the mobile
        // number held in her record, which the test expects to be 555.
        rows(users, R.id.userListRecyclerView).getChildAt(0).findViewById(R.id.sms).performClick();
        Intent sms = shadowOf(users).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("555", sms.getStringExtra("address"));

        // Tapping the row body rather than its sms button opens the chat with carol and finishes
        // the user list.
        rows(users, R.id.userListRecyclerView).getChildAt(0).findViewById(R.id.userListLinearLayout).performClick();
        Chatpage chat = next(users, Chatpage.class);
        assertEquals("carol", chat.getSupportActionBar().getTitle());
        assertTrue(users.isFinishing());
    }

    @Test
    public void aUserRecordWithoutANameIsListed() {
        // A record with an empty name still yields a row; its only text is the email, which
        // matches the name-plus-domain pattern with the name left empty.
        db("users/C001/nameless").setValue(user("", "User"));
        MainPage main = signIn("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.newChat);
        ChatUserList users = next(main, ChatUserList.class);
        assertEquals("1 Users", users.getSupportActionBar().getSubtitle());
        assertEquals(asList("@example.com"), texts(rows(users, R.id.userListRecyclerView)));
    }

    @Test
    public void userGroupAndPictureScreensHoldOneListenerUntilClosed() {
        groups();
        MainPage main = signIn("admin", "admin123");
        // Baseline counts are taken after sign-in so that only the change each screen causes is
        // measured.
        int users = listeners("users/C001"), groups = listeners("groups/C001");
        shadowOf(main).clickMenuItem(R.id.newChat);
        ActivityController<ChatUserList> userList = started(main, ChatUserList.class);
        // Two pull-to-refresh gestures must not stack listeners: after both, exactly one listener
        // above the baseline is expected, and destroying the screen must restore the baseline.
        refresh(userList.get(), R.id.userlistswipe);
        refresh(userList.get(), R.id.userlistswipe);
        assertEquals(users + 1, listeners("users/C001"));
        userList.pause().stop().destroy();
        assertEquals(users, listeners("users/C001"));

        shadowOf(main).clickMenuItem(R.id.groupChats);
        ActivityController<ChatGroupList> groupList = started(main, ChatGroupList.class);
        refresh(groupList.get(), R.id.grouplistswipe);
        refresh(groupList.get(), R.id.grouplistswipe);
        assertEquals(groups + 1, listeners("groups/C001"));
        groupList.pause().stop().destroy();
        assertEquals(groups, listeners("groups/C001"));

        // The profile screen is built directly with the two extras it reads, groupid and
        // groupname, instead of being reached through the menus.
        Intent sales = new Intent(app, GroupProfileActivity.class).putExtra("groupid", "G1").putExtra("groupname", "Sales");
        ActivityController<GroupProfileActivity> profile = Robolectric.buildActivity(GroupProfileActivity.class, sales).setup();
        // The absolute counts 1 and 0 expect nothing else to listen on G1's profile entry.
        assertEquals(1, listeners("groups/C001/G1/profile"));
        profile.pause().stop().destroy();
        assertEquals(0, listeners("groups/C001/G1/profile"));
    }

    @Test
    public void groupsListMyActiveGroupsAndAdminChangesAPicture() throws Exception {
        groups();
        // G2 is inactive and G3 has lost its member list, so only the group shown as All Users and
        // Sales remain, hence the count of 2.
        db("groups/C001/G3/users").removeValue(); // a group with no members
        ChatGroupList groups = groupList();
        assertEquals("2 Groups", groups.getSupportActionBar().getSubtitle());
        RecyclerView list = rows(groups, R.id.groupListRecyclerView);
        assertEquals(asList("All Users", "admin@example.com", "Sales", "sales@example.com"), texts(list));

        // Row 1 is Sales, and its email icon should start a mailto intent for the group's address.
        list.getChildAt(1).findViewById(R.id.emailImageView).performClick();
        assertEquals(Uri.fromParts("mailto", "sales@example.com", null), shadowOf(groups).getNextStartedActivity().getData());

        // The profile icon starts the gallery chooser that pickAndCrop answers; the upload then
        // finishes in the background, so the test waits until the stored profile becomes a URL.
        list.getChildAt(1).findViewById(R.id.profile).performClick();
        pickAndCrop(groups);
        waitFor(() -> read("groups/C001/G1/profile").toString().startsWith("http"));
        assertEquals("Uploaded...", toast());
        String url = read("groups/C001/G1/profile").toString();
        // The picture is stored under the group's own key. A square crop of the 40x20 source keeps
        // the shorter side, so both dimensions should be 20.
        assertTrue(url, url.endsWith("/C001/group_profile_images/G1.jpg"));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in); // the 40x20 picture, cropped 1:1
            assertEquals(asList(20, 20), asList(stored.getWidth(), stored.getHeight()));
        }
    }

    @Test
    public void groupPictureKeepsItsGroupWhenTheListIsRecreated() throws Exception {
        groups();
        MainPage main = signIn("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.groupChats);
        ActivityController<ChatGroupList> groups = started(main, ChatGroupList.class);
        // The activity is recreated between asking for a picture and receiving it, so the new
        // instance must still know the group; the final check that groups/C001/profile stays empty
        // catches a picture written without its group key.
        rows(groups.get(), R.id.groupListRecyclerView).getChildAt(1).findViewById(R.id.profile).performClick();
        groups.recreate(); // as the system may while the gallery is in front
        pickAndCrop(groups.get());
        // String.valueOf keeps the polling from throwing if the entry reads as null while the
        // upload runs.
        waitFor(() -> String.valueOf(read("groups/C001/G1/profile")).startsWith("http"));
        assertNull(read("groups/C001/profile"));
    }

    @Test
    public void pictureWhoseAddressCannotBeFetchedEndsTheWait() throws Exception {
        groups();
        ChatGroupList groups = groupList();
        rows(groups, R.id.groupListRecyclerView).getChildAt(1).findViewById(R.id.profile).performClick();
        pickAndCrop(groups);
        // uploadThenLoseIt removes the stored file between the upload and the address lookup, so
        // the progress dialog must close and an error toast must replace the success message.
        uploadThenLoseIt();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Upload Error...", toast());

        // The same failure is repeated from the group profile screen, reached through the members
        // list, because that screen has its own upload path that must also end the wait.
        rows(groups, R.id.groupListRecyclerView).getChildAt(1).findViewById(R.id.existingUserImageView).performClick();
        ChatGroupExistingUsers members = next(groups, ChatGroupExistingUsers.class);
        shadowOf(members).clickMenuItem(R.id.profile);
        GroupProfileActivity profile = next(members, GroupProfileActivity.class);
        profile.findViewById(R.id.changeProfileButton).performClick();
        pickAndCrop(profile);
        // The toast record is cleared so the check that follows reads this screen's message, not
        // the identical earlier one.
        ShadowToast.reset();
        uploadThenLoseIt();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Upload Error...", toast());
    }

    @Test
    public void groupMembersOpenAChatButNotWithMyself() {
        groups();
        ChatGroupExistingUsers members = members();
        assertEquals("Group - Sales", members.getSupportActionBar().getTitle());
        RecyclerView list = rows(members, R.id.groupUsersRecyclerView);
        assertEquals(asList("admin", "admin@example.com", "bob", "bob@example.com"), texts(list));

        // Row 0 is admin, the signed-in user, so tapping it only shows a toast; row 1, bob, opens
        // a chat and finishes the members screen.
        list.getChildAt(0).findViewById(R.id.groupLinearLayout).performClick();
        assertEquals("This is you!", toast());
        list.getChildAt(1).findViewById(R.id.groupLinearLayout).performClick();
        assertEquals("bob", next(members, Chatpage.class).getSupportActionBar().getTitle());
        assertTrue(members.isFinishing());
    }

    @Test
    public void groupMembersFollowChangesWithOneListenerEachUntilClosed() {
        groups();
        // The members screen is built directly for G1 after sign-in, and the total listener count
        // across all paths is taken only after it has settled.
        Intent intent = new Intent(signIn("admin", "admin123"), ChatGroupExistingUsers.class).putExtra("groupid", "G1").putExtra("groupname", "Sales");
        ActivityController<ChatGroupExistingUsers> screen = Robolectric.buildActivity(ChatGroupExistingUsers.class, intent).setup();
        idle();
        int listening = listeners("");
        // A change to another group, G3, and a rewrite of G1's member list must both leave the
        // total listener count unchanged, while the list picks up carol.
        db("groups/C001/G3/email").setValue("ops@example.org");
        db("groups/C001/G1/users").setValue("admin||d1;bob||d2;carol||d3");
        idle();
        assertEquals(listening, listeners(""));
        assertEquals(asList("admin", "admin@example.com", "bob", "bob@example.com", "carol", "carol@example.com"), texts(rows(screen.get(), R.id.groupUsersRecyclerView)));

        // Once G1's member list is removed, the empty-state view should show; destroying the
        // screen is then expected to release its three listeners, leaving the settled count minus
        // three.
        db("groups/C001/G1/users").removeValue();
        idle();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.groupUsersEmpty).getVisibility());
        screen.pause().stop().destroy();
        assertEquals(listening - 3, listeners(""));
    }

    @Test
    public void groupProfileUploadsTheCroppedPicture() throws Exception {
        GroupProfileActivity profile = profile();
        assertEquals("Profile Picture", profile.getSupportActionBar().getTitle());
        // The profile entry is removed so the upload must also work for a group that has no
        // picture value yet.
        db("groups/C001/G1/profile").removeValue(); // a group with no picture entry
        idle();

        profile.findViewById(R.id.changeProfileButton).performClick();
        pickAndCrop(profile);
        waitFor(() -> read("groups/C001/G1/profile").toString().startsWith("http"));
        assertEquals("Uploaded...", toast());
        String url = read("groups/C001/G1/profile").toString();
        assertTrue(url, url.endsWith("/C001/group_profile_images/G1.jpg"));
        try (InputStream in = new URL(url).openStream()) {
            assertNotNull(BitmapFactory.decodeStream(in)); // Robolectric's MediaStore.getBitmap gives a blank 100x100 picture
        }
        // The content resolver records no insert, so the picture is not also saved to the device's
        // media store.
        assertTrue(shadowOf(profile.getContentResolver()).getInsertStatements().isEmpty()); // no copy in the phone's gallery
    }

    @Test
    public void groupPictureChangedTwiceStaysWithItsGroup() throws Exception {
        GroupProfileActivity profile = profile();
        // Two uploads run one after the other. Each waits until one more toast has shown, which
        // marks that upload's end before the next pick; toasts copies change because the lambda
        // needs an effectively final value.
        for (int change = 1; change <= 2; change++) {
            profile.findViewById(R.id.changeProfileButton).performClick();
            pickAndCrop(profile);
            int toasts = change;
            waitFor(() -> ShadowToast.shownToastCount() == toasts);
        }
        assertEquals("Uploaded...", toast());
        // After two changes the picture must still sit under G1, with nothing written at the
        // group-less path groups/C001/profile.
        assertNull(read("groups/C001/profile"));
        assertTrue(read("groups/C001/G1/profile").toString().endsWith("/C001/group_profile_images/G1.jpg"));
    }

    @Test
    public void chatToolbarTextsMailsCallsAndOpensBrowserForPeer() {
        Chatpage chat = chatWithBob();
        // Bob's mobile is changed after the chat opened, and the sms and call items are expected
        // to carry the new 777, the value at the time of the click.
        db("users/C001/bob/mobile").setValue("777");

        shadowOf(chat).clickMenuItem(R.id.sms);
        idle();
        assertEquals("777", shadowOf(chat).getNextStartedActivity().getStringExtra("address"));
        shadowOf(chat).clickMenuItem(R.id.mail);
        idle();
        assertEquals(Uri.fromParts("mailto", "bob@example.com", null), shadowOf(chat).getNextStartedActivity().getData());
        shadowOf(chat).clickMenuItem(R.id.call);
        idle();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:777", dial.getDataString());

        chat.findViewById(R.id.browserImageView).performClick();
        idle();
        // The browser intent is only peeked, so its toUserType extra can be checked while the
        // intent is left for the next step, which starts the browser.
        assertEquals("User", shadowOf(chat).peekNextStartedActivity().getStringExtra("toUserType"));
        BrowserActivity browser = next(chat, BrowserActivity.class);
        assertEquals("bob", browser.getTitle().toString());
        EditText address = (EditText) browser.findViewById(R.id.browserAddressEditText);
        address.setText("www.example.com");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebView web = (WebView) browser.findViewById(R.id.browserWebView);
        assertEquals("https://www.example.com", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void contactItemsOpenNothingMoreWhenThePeerChangesLater() {
        Chatpage chat = chatWithBob();
        // Each of the three contact items and the browser icon is clicked once, so exactly four
        // activities should start.
        for (int item : new int[]{R.id.sms, R.id.mail, R.id.call}) shadowOf(chat).clickMenuItem(item);
        chat.findViewById(R.id.browserImageView).performClick();
        idle();
        int started = 0;
        while (shadowOf(chat).getNextStartedActivity() != null) started++;
        assertEquals(4, started);
        // Later changes to bob's mobile, email and type must start no further activity from those
        // earlier clicks.
        db("users/C001/bob/mobile").setValue("777");
        db("users/C001/bob/email").setValue("bob@example.org");
        db("users/C001/bob/usertype").setValue("Admin");
        idle();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** Sales (admin, bob), an inactive group and one without me, next to the starting CG_0. */
    private static void groups() {
        db("users/C001/bob").setValue(user("bob", "User"));
        db("users/C001/carol").setValue(user("carol", "User"));
        // Members are stored as one string of semicolon-separated entries, each beginning with the
        // user's name followed by ||.
        db("groups/C001/G1").setValue(group("G1", "Sales", "active", "admin||d1;bob||d2"));
        db("groups/C001/G2").setValue(group("G2", "Old", "inactive", "admin||d1"));
        db("groups/C001/G3").setValue(group("G3", "Ops", "active", "carol||d1"));
    }

    private static Map<String, Object> group(String id, String name, String status, String users) {
        Map<String, Object> group = new HashMap<>();
        group.put("groupid", id);
        group.put("groupname", name);
        group.put("date", "Mon Jan 01 09:00:00 UTC 2024");
        group.put("status", status);
        // An empty profile means no picture yet; the upload tests wait for this value to become an
        // http URL.
        group.put("profile", "");
        group.put("users", users);
        // The email is built from the lowercased group name, so Sales gets the sales address that
        // the list and mail checks expect.
        group.put("email", name.toLowerCase() + "@example.com");
        return group;
    }

    private static ChatGroupList groupList() {
        MainPage main = signIn("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.groupChats);
        return next(main, ChatGroupList.class);
    }

    private static ChatGroupExistingUsers members() {
        ChatGroupList groups = groupList();
        // Child 1 is the Sales row, the one after the group shown as All Users.
        rows(groups, R.id.groupListRecyclerView).getChildAt(1).findViewById(R.id.existingUserImageView).performClick();
        return next(groups, ChatGroupExistingUsers.class);
    }

    private static GroupProfileActivity profile() {
        groups();
        ChatGroupExistingUsers members = members();
        shadowOf(members).clickMenuItem(R.id.profile);
        return next(members, GroupProfileActivity.class);
    }

    /** Starts, as the system would, the screen that from asked for; its controller can end it. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // The screen is built from the intent the previous screen started and taken through setup,
        // so the returned controller can later pause, stop and destroy it for the listener checks.
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    /** Pulls the list in the given swipe layout down to refresh it. */
    static void refresh(Activity activity, int swipe) {
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, the same call a pull gesture ends in.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        idle();
    }

    /** Runs the queued picture upload of group G1, then loses the stored picture before its address is fetched. */
    private static void uploadThenLoseIt() throws Exception {
        // The local storage root comes from FirebaseStorage's static root method through
        // reflection, to reach the file behind G1's picture.
        File root = ReflectionHelpers.callStaticMethod(FirebaseStorage.class, "root");
        File stored = new File(root, "chatapp-local/C001/group_profile_images/G1.jpg");
        // Deleting any earlier copy lets the file's reappearance mark the queued upload as done.
        // Main-looper tasks run one at a time, at most 100, until the file exists, and it is
        // deleted at once so the address lookup fails.
        stored.delete();
        for (int i = 0; i < 100 && !stored.isFile(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(stored.isFile());
        stored.delete();
        idle();
    }

    private static RecyclerView rows(Activity activity, int id) {
        return laidOut((RecyclerView) activity.findViewById(id));
    }

    /** The real action bar menu, whose search item carries its SearchView. */
    private static Menu menu(AppCompatActivity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** Answers the gallery picker with a 40x20 picture, then presses the crop screen's button. */
    private static void pickAndCrop(Activity activity) throws Exception {
        // The picked picture is a 40x20 PNG in the cache directory, so cropped results can be told
        // apart by their size.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chooser must be the pending request for a result; answering it with the file's URI
        // makes the screen start the crop activity, whose request is peeked so its result can be
        // returned to it later.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The crop screen is started, its Crop button is found by text and pressed, and its result
        // code and data are handed back to the requesting screen as the system would.
        CropImageActivity crop = next(activity, CropImageActivity.class);
        ArrayList<View> buttons = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
