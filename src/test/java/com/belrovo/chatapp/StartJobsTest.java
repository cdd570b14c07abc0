/*
 * Drives sign-in, the home screen, log-out and the chat list through Robolectric, with the
 * database seeded through db(...) and checked through read(...). Those two come from AppTestBase,
 * as do launch, signIn, idle, toast, type and the view helpers. Each test writes its records under
 * company C001 before or while screens are open, then calls idle() so the queued main-thread work
 * reaches the screens before asserting. user and message build the record shapes the app reads.
 * bobSignedIn keeps the home screen's ActivityController so a test can end that screen itself.
 */
package com.belrovo.chatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

/** Sign in, the home screen, log out, the chat list. */
public class StartJobsTest extends AppTestBase {

    @Test
    public void signInAnswersBlankWrongAndRightCredentials() {
        LoginPage login = launch();
        login.findViewById(R.id.loginButton).performClick();
        // With both fields empty the button marks the user name field with an error and goes no
        // further.
        assertEquals("Can't be blank", ((EditText) login.findViewById(R.id.username)).getError().toString());

        type(login, R.id.username, "ADMIN");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("User name and Password is wrong...!", toast());
        // Only the case of the password differs from the stored admin123, and no screen is
        // started. Yet "ADMIN" signs in on the next step and is stored as "admin", so user names
        // match regardless of case and passwords do not.
        type(login, R.id.password, "ADMIN123");
        login.findViewById(R.id.loginButton).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());

        MainPage main = signIn("ADMIN", "admin123");
        SharedPreferenceClass prefs = new SharedPreferenceClass(main);
        assertEquals("admin", prefs.get("username"));
        assertEquals("C001", prefs.get("companyid"));
        assertEquals("Admin", prefs.get("usertype"));
        // The token kept in preferences must be the same non-empty value the sign-in wrote into
        // the user's record.
        assertEquals(prefs.get("device_token"), read("users/C001/admin/device_token"));
        assertFalse(prefs.get("device_token").isEmpty());
    }

    @Test
    public void homeShowsAdminItemsTaskBadgeAndLogsOutInactivatedUser() {
        db("users/C001/bob").setValue(user("bob", "User"));
        // Three tasks: two are incomplete with different casing and one is complete. The badge of
        // "2" shows that the status is compared without case and that Complete tasks are left out.
        db("task/C001/bob/t1/taskstatus").setValue("Incomplete");
        db("task/C001/bob/t2/taskstatus").setValue("Complete");
        db("task/C001/bob/t3/taskstatus").setValue("INCOMPLETE");
        MainPage main = signIn("bob", "pw");
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // A user of type "User" gets no groups or words items; the admin checked at the end gets
        // both.
        assertFalse(drawer.findItem(R.id.nav_groups).isVisible());
        assertFalse(drawer.findItem(R.id.nav_words).isVisible());
        assertEquals("2", ((TextView) drawer.findItem(R.id.nav_task).getActionView()).getText().toString());
        assertTrue(texts(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)).contains("Demo Company"));

        // Inactivating a signed-in user logs him out: a toast appears, his stored token and
        // preferences are blanked, and the login screen is started.
        db("users/C001/bob/deleteflag").setValue(true);
        idle();
        assertEquals("You are Inactivated Please contact the Admin...!", toast());
        assertEquals("", read("users/C001/bob/device_token"));
        assertEquals("", new SharedPreferenceClass(main).get("username"));
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Menu adminDrawer = ((NavigationView) signIn("admin", "admin123").findViewById(R.id.nav_view)).getMenu();
        assertTrue(adminDrawer.findItem(R.id.nav_groups).isVisible());
        assertTrue(adminDrawer.findItem(R.id.nav_words).isVisible());
    }

    @Test
    public void logOutBlanksTokenAndPreferences() {
        MainPage main = signIn("admin", "admin123");
        // Log-out ends the same way as inactivation: the record's token and the user name in
        // preferences become "" and the login screen follows.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        idle();
        assertEquals("Logout Successfully", toast());
        assertEquals("", read("users/C001/admin/device_token"));
        assertEquals("", new SharedPreferenceClass(main).get("username"));
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inactivatingASignedOutUserLeavesTheNextUserSignedIn() {
        ActivityController<MainPage> bobs = bobSignedIn();
        bobs.get().onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        idle();
        bobs.pause().stop().destroy(); // as the system ends a finished screen
        // Bob's home screen is already destroyed, so his inactivation must leave the admin's
        // preferences and non-empty token untouched.
        MainPage main = signIn("admin", "admin123");
        db("users/C001/bob/deleteflag").setValue(true);
        idle();
        assertEquals("admin", new SharedPreferenceClass(main).get("username"));
        assertFalse(((String) read("users/C001/admin/device_token")).isEmpty());
    }

    @Test
    public void aClosedHomeScreenNoLongerFollowsTasksAndCompanyName() {
        ActivityController<MainPage> bobs = bobSignedIn();
        // The drawer is taken before the screen is destroyed so it can be read afterwards.
        NavigationView nav = bobs.get().findViewById(R.id.nav_view);
        bobs.get().onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        idle();
        bobs.pause().stop().destroy();
        db("task/C001/bob/t1/taskstatus").setValue("Incomplete");
        db("company/C001/companyname").setValue("Renamed Company");
        idle();
        // Bob had no tasks when he signed in, so the badge keeps its "0". Likewise the header
        // keeps the old company name after the rename.
        assertEquals("0", ((TextView) nav.getMenu().findItem(R.id.nav_task).getActionView()).getText().toString());
        assertTrue(texts(nav.getHeaderView(0)).contains("Demo Company"));
    }

    @Test
    public void chatListShowsConversationsWithUnreadCountAndOpensThem() {
        db("users/C001/bob").setValue(user("bob", "User"));
        // One chat with two messages to admin: the first is read, the second unread. The list
        // shows a single row with the latest text and an unread count of 1.
        message("admin_bob", "m1", "hello", "true");
        message("admin_bob", "m2", "are you there?", "false");
        MainPage main = signIn("admin", "admin123");
        // A RecyclerView creates its rows only on layout, so it is laid out before getChildAt(0)
        // can find a row.
        RecyclerView list = laidOut((RecyclerView) main.findViewById(R.id.chatsRecyclerView));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("bob", "are you there?", "1")));

        list.getChildAt(0).findViewById(R.id.chatLinearLayout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Chatpage.class.getName(), open.getComponent().getClassName());
        assertEquals("bob", open.getStringExtra("chatusername"));
        assertEquals("bob@example.com", open.getStringExtra("chatuseremail"));
        assertEquals("555", open.getStringExtra("chatusermobile"));

        shadowOf(main).clickMenuItem(R.id.newChat);
        assertEquals(ChatUserList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesArrivingAfterAChatIsLeftStayUnread() {
        db("users/C001/bob").setValue(user("bob", "User"));
        message("admin_bob", "m1", "hello", "false");
        MainPage main = signIn("admin", "admin123");
        RecyclerView list = laidOut((RecyclerView) main.findViewById(R.id.chatsRecyclerView));
        list.getChildAt(0).findViewById(R.id.chatLinearLayout).performClick();
        // Opening the chat marked m1 read; after going back, m2 must stay "false" and show in the
        // list as 1 unread.
        next(main, Chatpage.class).onBackPressed();
        idle();
        assertEquals("true", read("messages/C001/admin/admin_bob/m1/readflag"));
        message("admin_bob", "m2", "are you there?", "false");
        idle();
        assertEquals("false", read("messages/C001/admin/admin_bob/m2/readflag"));
        assertTrue(texts(laidOut(list)).containsAll(java.util.Arrays.asList("are you there?", "1")));
    }

    static Map<String, Object> user(String name, String type) {
        Map<String, Object> user = new HashMap<>();
        user.put("username", name);
        user.put("password", "pw");
        user.put("email", name + "@example.com");
        user.put("mobile", "555");
        user.put("companyid", "C001");
        user.put("usertype", type);
        user.put("profile", "");
        user.put("device_token", "");
        user.put("date", "Mon Jan 01 09:00:00 UTC 2024");
        user.put("deleteflag", false);
        return user;
    }

    /** Bob, a plain user, signs in through the login screen; his home screen is started as the system would. */
    private static ActivityController<MainPage> bobSignedIn() {
        db("users/C001/bob").setValue(user("bob", "User"));
        LoginPage login = launch();
        type(login, R.id.username, "bob");
        type(login, R.id.password, "pw");
        login.findViewById(R.id.loginButton).performClick();
        idle();
        // The home screen is built from the intent the login click produced. setup() then takes it
        // through create, start and resume as the system would.
        ActivityController<MainPage> bobs = Robolectric.buildActivity(MainPage.class, shadowOf(login).getNextStartedActivity()).setup();
        idle();
        return bobs;
    }

    /**
     * The chat key is "recipient_sender". For "admin_bob", the from field is bob, the to field is
     * admin, and the record is written under messages/C001/admin/admin_bob/<key>. Both flags are
     * the strings "true" and "false", not booleans.
     */
    static void message(String chat, String key, String text, String readflag) {
        Map<String, Object> message = new HashMap<>();
        message.put("key", key);
        message.put("from", chat.split("_")[1]);
        message.put("to", chat.split("_")[0]);
        message.put("message", text);
        message.put("date", "Mon Jan 01 09:00:00 UTC 2024");
        message.put("deleteflag", "false");
        message.put("readflag", readflag);
        db("messages/C001/" + chat.split("_")[0] + "/" + chat + "/" + key).setValue(message);
    }
}
