/*
 * Robolectric tests that sign in, drive the account screens and the word lists through their views
 * and menus, and then check the stored records, toasts, posted actions and report files. Each test
 * seeds its data in company C001 before signing in, so the screens load that data on open. Actions
 * that confirm with a dialog only take effect after confirm() clicks its positive button. Work
 * that finishes later, such as uploads and posts, is awaited with waitFor before the test asserts
 * on it. The private helpers at the end find views and lists, confirm dialogs and read fields and
 * errors.
 */
package com.belrovo.chatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** My e-mail and mobile, my profile picture, my password, the pictionary and abbreviation lists. */
public class AccountWordsJobsTest extends AppTestBase {
    /**
     * PROFILE and SAVE_PASSWORD share the value 1; which action item 1 triggers depends on the
     * fragment that currently adds it.
     */
    private static final int PROFILE = 1, SAVE = 2, SAVE_PASSWORD = 1; // the menu items "Profile" and "Save" the fragments add

    @Test
    public void accountSettingsCheckAndSaveMyEmailAndMobile() {
        // Bob's record must exist under C001 before sign-in, because the profile screen fills its
        // fields from it.
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        MainPage main = open(signIn("bob", "pw"), R.id.nav_profile);
        assertEquals("bob@example.com", text(main, R.id.emailEditText));

        // An address without a domain is refused with an inline error, before any confirmation
        // dialog appears.
        type(main, R.id.emailEditText, "bob@");
        shadowOf(main).clickMenuItem(SAVE);
        assertEquals("Not Valid!", error(main, R.id.emailEditText));

        type(main, R.id.emailEditText, "robert@example.com");
        type(main, R.id.mobileEditText, "0123456789");
        shadowOf(main).clickMenuItem(SAVE);
        // Confirming a save also logs out, which is why the toast, the cleared username and
        // LoginPage are checked after it.
        confirm();
        assertEquals("Logout Successfully", toast());
        assertEquals("robert@example.com", read("users/C001/bob/email"));
        assertEquals("0123456789", read("users/C001/bob/mobile"));
        assertEquals("", new SharedPreferenceClass(main).get("username"));
        next(main, LoginPage.class);
    }

    @Test
    public void profilePictureIsPickedCroppedUploadedAndStored() throws Exception {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        MainPage main = open(signIn("bob", "pw"), R.id.nav_profile);
        shadowOf(main).clickMenuItem(PROFILE);
        ProfileActivity profile = next(main, ProfileActivity.class);
        // With no stored picture, the image view shows a generated TextDrawable.
        assertTrue(((ImageView) profile.findViewById(R.id.profileImageView)).getDrawable() instanceof TextDrawable);

        profile.findViewById(R.id.changeProfileButton).performClick();
        // The pick request is answered by hand with a 40 x 30 PNG written to the cache directory,
        // standing in for a gallery choice.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picture = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Peeking keeps the crop intent queued for next(); it is kept so the crop result can be
        // routed back to the profile screen.
        Intent cropping = shadowOf(profile).peekNextStartedActivity();
        CropImageActivity crop = next(profile, CropImageActivity.class);
        clickText(crop, "Crop");
        // Robolectric does not pass results between activities, so the crop activity's result code
        // and intent are handed to the profile screen here.
        shadowOf(profile).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload finishes asynchronously; the toast marks that it is done.
        waitFor(() -> "Uploaded...".equals(toast()));

        String url = (String) read("users/C001/bob/profile");
        // The stored URL ends in company, then profile_images, then username.jpg.
        assertTrue(url, url.endsWith("/C001/profile_images/bob.jpg"));
        assertEquals(url, new SharedPreferenceClass(profile).get("profile"));
        assertTrue(new URL(url).openStream().readAllBytes().length > 0);
        assertTrue(shadowOf(profile.getContentResolver()).getInsertStatements().isEmpty()); // no copy in the phone's gallery
    }

    @Test
    public void changePasswordRefusesWrongOldPasswordThenSavesTheNewOne() {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        MainPage main = open(signIn("bob", "pw"), R.id.nav_change_password);
        // A wrong old password is refused with a toast, and the new one is not saved.
        type(main, R.id.oldPasswordEditText, "guess");
        type(main, R.id.newPasswordEditText, "secret1");
        shadowOf(main).clickMenuItem(SAVE_PASSWORD);
        assertEquals("Your Old Password is wrong!", toast());

        // "PW" differs from "pw" only in case, yet it opens no confirmation dialog, so the old
        // password check is case-sensitive.
        type(main, R.id.oldPasswordEditText, "PW");
        shadowOf(main).clickMenuItem(SAVE_PASSWORD);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(main, R.id.oldPasswordEditText, "pw");
        shadowOf(main).clickMenuItem(SAVE_PASSWORD);
        confirm();
        assertEquals("Logout Successfully", toast());
        assertEquals("secret1", read("users/C001/bob/password"));
        // Logging out also clears the stored company id.
        assertEquals("", new SharedPreferenceClass(main).get("companyid"));
        next(main, LoginPage.class);
    }

    @Test
    public void accountScreensTakeSaveBeforeMyRecordArrivesAndLetGoWhenLeft() {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        // Save is pressed on the profile screen before its read answers, and on the password
        // screen with empty fields. Neither press may log out or lose the record that loads later.
        MainPage main = signIn("bob", "pw");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        main.getSupportFragmentManager().executePendingTransactions(); // shown, its read not yet answered
        shadowOf(main).clickMenuItem(SAVE);
        idle();
        EditText email = main.findViewById(R.id.emailEditText);
        // The record arriving after the early Save still fills the email field.
        assertEquals("bob@example.com", email.getText().toString());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        // Opening the password screen leaves the profile screen, whose listener must no longer
        // write to its fields.
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(main).clickMenuItem(SAVE_PASSWORD);
        idle();
        // A change made to the stored email after the profile screen was left must not reach its
        // field.
        db("users/C001/bob/email").setValue("robert@example.com");
        idle();
        assertEquals("bob@example.com", email.getText().toString()); // the left screen's field stays as it was
        // A username that is still set shows that neither early Save logged out.
        assertEquals("bob", new SharedPreferenceClass(main).get("username"));
    }

    @Test
    public void pictionaryWordIsAddedReportedDeletedAndDecoratesMessages() throws Exception {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        // Seeds a message between admin and bob, so the Chats list later has a row to open.
        StartJobsTest.message("admin_bob", "m1", "hello", "true");
        MainPage main = open(signIn("admin", "admin123"), R.id.nav_words);
        main.findViewById(R.id.addPictionaryImageView).performClick();
        // Adding with an empty emoji field is refused with "Require" on that field.
        assertEquals("Require", error(main, R.id.selectEmojiEditText));

        type(main, R.id.selectEmojiEditText, "\u2615");
        type(main, R.id.pictionaryEditText, "coffee");
        main.findViewById(R.id.addPictionaryImageView).performClick();
        waitFor(() -> "Add Pictionary done for admin".equals(toast()));
        // The first post carries the action, company id, emoji and word.
        Map<String, String> post = posts().get(0);
        assertEquals(Arrays.asList("Add Pictionary", "C001", "\u2615", "coffee"),
                Arrays.asList(post.get("action"), post.get("companyid"), post.get("emoji"), post.get("message")));
        assertEquals("coffee", only("words/C001/pictionary").get("message"));
        RecyclerView list = list(main, R.id.pictionaryRecyclerView);
        assertTrue(texts(list).containsAll(Arrays.asList("\u2615", "coffee")));

        shadowOf(main).clickMenuItem(R.id.report);
        // The report is written as <company>/<user>_Pictionary.pdf in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "C001/admin_Pictionary.pdf").isFile());

        // The word decorates a message sent in a chat.
        open(main, R.id.nav_chats);
        list(main, R.id.chatsRecyclerView).getChildAt(0).findViewById(R.id.chatLinearLayout).performClick();
        Chatpage chat = next(main, Chatpage.class);
        type(chat, R.id.messageEditText, "Coffee break?");
        chat.findViewById(R.id.sendImageView).performClick();
        idle();
        // The message starts with "Coffee" but the word was stored as "coffee", so the match
        // ignores case. The emoji is appended after two spaces.
        assertEquals("Coffee break?  \u2615", only("messages/C001/bob/bob_admin").get("message"));

        // Reopening Words builds a new list, so the earlier reference is replaced.
        list = list(open(main, R.id.nav_words), R.id.pictionaryRecyclerView);
        list.getChildAt(0).findViewById(R.id.deletePictionaryImageView).performClick();
        confirm();
        waitFor(() -> "Delete Pictionary done for admin".equals(toast()));
        assertEquals("Delete Pictionary", posts().get(posts().size() - 1).get("action"));
        assertNull(read("words/C001/pictionary"));
        // After the delete, both the stored node and the adapter are empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void abbreviationIsAddedReportedAndDeleted() throws Exception {
        MainPage main = open(signIn("admin", "admin123"), R.id.nav_words);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select(); // "Abbreviation"
        // Switching tabs needs a looper pass before the abbreviation fields exist.
        idle();
        type(main, R.id.abbreviationEditText, "ETA");
        main.findViewById(R.id.addAbbreviationImageView).performClick();
        // The missing explanation is reported on its field, and nothing is posted.
        assertEquals("Require", error(main, R.id.explanationEditText));

        type(main, R.id.explanationEditText, "Estimated time of arrival");
        main.findViewById(R.id.addAbbreviationImageView).performClick();
        waitFor(() -> "Add Abbreviation done for admin".equals(toast()));
        assertEquals("ETA", posts().get(0).get("abbreviation"));
        assertEquals("Estimated time of arrival", only("words/C001/abbreviation").get("message"));
        RecyclerView list = list(main, R.id.abbreviationRecyclerView);
        assertTrue(texts(list).containsAll(Arrays.asList("ETA", "Estimated time of arrival")));

        shadowOf(main).clickMenuItem(R.id.report);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "C001/admin_Abbreviation.pdf").isFile());

        list.getChildAt(0).findViewById(R.id.deleteAbbreviationImageView).performClick();
        confirm();
        waitFor(() -> "Delete Abbreviation done for admin".equals(toast()));
        // The delete is the second post of this test, after the add.
        assertEquals("Delete Abbreviation", posts().get(1).get("action"));
        assertNull(read("words/C001/abbreviation"));
    }

    @Test
    public void wordsTappedInBeforeTheListsArriveAreAdded() throws Exception {
        MainPage main = signIn("admin", "admin123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_words, 0);
        // Runs queued main-thread tasks one at a time, at most 100, and stops once the
        // abbreviation tab's add button exists. The adds then happen before either list has
        // loaded.
        for (int i = 0; i < 100 && main.findViewById(R.id.addAbbreviationImageView) == null; i++)
            shadowOf(Looper.getMainLooper()).runOneTask(); // until the tabs are shown, not their lists
        type(main, R.id.selectEmojiEditText, "\u2615");
        type(main, R.id.pictionaryEditText, "coffee");
        main.findViewById(R.id.addPictionaryImageView).performClick();
        type(main, R.id.abbreviationEditText, "ETA");
        type(main, R.id.explanationEditText, "Estimated time of arrival");
        main.findViewById(R.id.addAbbreviationImageView).performClick();
        // Both words must be stored, even though they were added before their lists arrived.
        waitFor(() -> read("words/C001/pictionary") != null && read("words/C001/abbreviation") != null);
    }

    /** The one child stored under a path. */
    private static Map<?, ?> only(String path) {
        // The read value for a node with children is a map. Exactly one child is required, so zero
        // or several fail the test.
        Map<?, ?> children = (Map<?, ?>) read(path);
        assertEquals(1, children.size());
        return (Map<?, ?>) children.values().iterator().next();
    }

    private static RecyclerView list(Activity activity, int id) {
        // laidOut is applied so the rows are bound before they are read.
        return laidOut((RecyclerView) activity.findViewById(id));
    }

    private static void confirm() {
        // Clicks the positive button of the latest dialog and then idles so its callbacks run. It
        // fails if no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view that matches; it throws when nothing matches.
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // When no error is set, String.valueOf yields "null".
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }
}
