/*
 * Robolectric tests of the admin's work: activating, inactivating, adding and syncing users;
 * creating, toggling and syncing groups; and adding and removing group members, with their report
 * PDFs. Each test seeds users and groups under company C001 and signs in as admin. It then reaches
 * the screen through adminTab, groupsTab, members or userListOther. Actions confirm through a
 * dialog whose message is checked. post(n) awaits the n-th posted action and its "done" toast
 * before the stored result is read. Group member lists are strings of name||date entries joined by
 * semicolons, and the tests check that they are rewritten correctly.
 */
package com.belrovo.chatapp;

import static com.belrovo.chatapp.PeopleJobsTest.refresh;
import static com.belrovo.chatapp.StartJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The Admin manages users and groups. */
public class AdminJobsTest extends AppTestBase {

    @Test
    public void adminInactivatesActivatesSyncsAndReportsUsers() throws Exception {
        db("users/C001/bob").setValue(user("bob", "User"));
        Map<String, Object> carol = user("carol", "User");
        carol.put("deleteflag", true);
        db("users/C001/carol").setValue(carol);
        // CG_0 holds every user added, as the later activation and AdminAddUser checks show.
        db("groups/C001/CG_0/users").setValue("admin||Mon Jan 01 09:00:00 UTC 2024;bob||Mon Jan 01 09:00:00 UTC 2024");
        MainPage main = adminTab();
        // Active and inactive users are both listed, each row giving the name and then the email.
        assertEquals(Arrays.asList("bob", "bob@example.com", "carol", "carol@example.com"), texts(list(main, R.id.userListRecyclerView)));

        row(main, R.id.userListRecyclerView, "bob").findViewById(R.id.delete).performClick();
        confirm("Do you want to InActivate the User ( bob )?");
        assertEquals("InactivateUser", post(1).get("action"));
        assertEquals("InactivateUser done for bob", toast());
        assertEquals(true, read("users/C001/bob/deleteflag"));
        // Inactivating sets the flag and also drops the user from CG_0's member string.
        assertFalse(((String) read("groups/C001/CG_0/users")).contains("bob"));

        row(main, R.id.userListRecyclerView, "carol").findViewById(R.id.delete).performClick();
        confirm("Do you want to Activate the User ( carol )?");
        assertEquals("ActiveUser", post(2).get("action"));
        assertEquals(false, read("users/C001/carol/deleteflag"));
        // Reactivation appends the user as a new ";carol||date" entry.
        assertTrue(((String) read("groups/C001/CG_0/users")).contains(";carol||"));

        shadowOf(main).clickMenuItem(R.id.syncUsers);
        // Sync posts one AdminAddUser per user. Skipping the two toggle posts leaves posts 3 to 5
        // for admin, bob and carol, and post(5) waits for the last.
        assertEquals("AdminAddUser", post(5).get("action"));
        assertEquals("[admin, bob, carol]", posts().stream().skip(2).map(p -> p.get("username")).collect(Collectors.toList()).toString());

        shadowOf(main).clickMenuItem(R.id.report);
        // The report name is <company>/<user>_User List.pdf.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "C001/admin_User List.pdf").length() > 0);
    }

    @Test
    public void adminAddsUserWhoSignsInWithMobile() throws Exception {
        MainPage main = adminTab();
        main.findViewById(R.id.addUserFabButton).performClick();
        AdminAddUser add = next(main, AdminAddUser.class);
        shadowOf(add).clickMenuItem(R.id.addUserButton);
        assertEquals("Require!", ((EditText) add.findViewById(R.id.name)).getError().toString());
        // An empty name gives "Require!" and posts nothing.
        assertTrue(posts().isEmpty());

        type(add, R.id.name, "dave");
        type(add, R.id.email, "dave@example.com");
        type(add, R.id.mobile, "9123456789");
        shadowOf(add).clickMenuItem(R.id.addUserButton);
        Map<String, String> post = post(1);
        assertEquals("AdminAddUser", post.get("action"));
        // With no password typed, the mobile number becomes the password, which is why dave can
        // sign in with it below.
        assertEquals("9123456789", post.get("password"));
        assertEquals("AdminAddUser done for dave", toast());
        assertTrue(add.isFinishing());
        assertEquals("User", read("users/C001/dave/usertype"));
        assertTrue(((String) read("groups/C001/CG_0/users")).contains(";dave||"));

        // Logout runs through the navigation handler directly.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout));
        signIn("dave", "9123456789");
        assertEquals("dave", new SharedPreferenceClass(app).get("username"));
    }

    @Test
    public void adminSyncsTogglesAndReportsGroups() throws Exception {
        group("NG_1", "Sales", "active", "admin||Tue Jan 02 09:00:00 UTC 2024");
        group("NG_2", "Ops", "inactive", "admin||Wed Jan 03 09:00:00 UTC 2024");
        group("NG_3", "Hidden", "active", "bob||Wed Jan 03 09:00:00 UTC 2024");
        group("NG_4", "Empty", "active", "bob||Wed Jan 03 09:00:00 UTC 2024");
        // NG_4 is left with no users node, and NG_3 lacks admin; neither should be listed.
        db("groups/C001/NG_4/users").removeValue(); // a group with no members
        MainPage main = groupsTab();
        List<String> shown = texts(list(main, R.id.groupListRecyclerView));
        // Each row holds two texts, so indices 0, 2 and 4 are the names. The inactive Ops group is
        // still listed after the All Users row.
        assertEquals(Arrays.asList("All Users", "Sales", "Ops"), Arrays.asList(shown.get(0), shown.get(2), shown.get(4)));
        assertFalse(shown.contains("Hidden") || shown.contains("Empty"));
        // The All Users row has no toggle.
        assertEquals(View.GONE, row(main, R.id.groupListRecyclerView, "All Users").findViewById(R.id.deleteGroupImageView).getVisibility());

        shadowOf(main).clickMenuItem(R.id.syncUsers);
        assertEquals("AddGroup", post(3).get("action"));
        // Sync posts AddGroup, and its third post is for Ops.
        assertEquals("Ops", post(3).get("groupname"));

        row(main, R.id.groupListRecyclerView, "Sales").findViewById(R.id.deleteGroupImageView).performClick();
        confirm("Do you want to InActivate the Group ( Sales )?");
        assertEquals("InactivateGroup", post(4).get("action"));
        assertEquals("InactivateGroup done for Sales", toast());
        assertEquals("inactive", read("groups/C001/NG_1/status"));
        row(main, R.id.groupListRecyclerView, "Ops").findViewById(R.id.deleteGroupImageView).performClick();
        confirm("Do you want to Activate the Group ( Ops )?");
        assertEquals("ActivateGroup", post(5).get("action"));
        assertEquals("active", read("groups/C001/NG_2/status"));
        // The five posts are three from the sync and two from the toggles.
        assertEquals(5, posts().size());

        shadowOf(main).clickMenuItem(R.id.report);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "C001/admin_Group List.pdf").length() > 0);
    }

    @Test
    public void adminListsHoldOneListenerUntilLeft() {
        MainPage main = signIn("admin", "admin123");
        // Baseline counts after sign-in; showing both lists and refreshing each twice must add
        // exactly one listener per path, and leaving must return to the baseline.
        int users = listeners("users/C001"), groups = listeners("groups/C001");
        open(main, R.id.nav_groups);
        list(main, R.id.userListRecyclerView);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the Groups tab needs a looper pass before its list exists.
        idle();
        for (int i = 0; i < 2; i++) {
            refresh(main, R.id.userlistswipe);
            refresh(main, R.id.grouplistswipe);
        }
        assertEquals(users + 1, listeners("users/C001"));
        assertEquals(groups + 1, listeners("groups/C001"));
        open(main, R.id.nav_words);
        assertEquals(users, listeners("users/C001"));
        assertEquals(groups, listeners("groups/C001"));
    }

    @Test
    public void groupSyncWithNoGroupOfMineEndsTheWait() throws Exception {
        // CG_0 here lacks admin, so the admin belongs to no group. The sync must still dismiss its
        // progress dialog, and it posts nothing.
        db("groups/C001/CG_0/users").setValue("bob||Mon Jan 01 09:00:00 UTC 2024");
        MainPage main = groupsTab();
        shadowOf(main).clickMenuItem(R.id.syncUsers);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(posts().isEmpty());
    }

    @Test
    public void scrolledGroupRowsKeepTheirToggle() {
        // Forty groups make the list scroll, so rows are recycled: the row that showed All Users,
        // with its toggle hidden, gets reused for normal groups.
        for (int i = 1; i <= 40; i++) group("NG_" + i, "Team " + i, "active", "admin||Tue Jan 02 09:00:00 UTC 2024");
        MainPage main = groupsTab();
        RecyclerView rows = list(main, R.id.groupListRecyclerView);
        for (int i = 0; i < 10; i++) {
            rows.scrollBy(0, 300);
            list(main, R.id.groupListRecyclerView);
        }
        assertFalse(texts(rows).contains("All Users"));
        // Every shown row must show its toggle again after being recycled.
        for (int i = 0; i < rows.getChildCount(); i++)
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.deleteGroupImageView).getVisibility());
    }

    @Test
    public void adminCreatesGroup() throws Exception {
        group("NG_1", "Sales", "active", "admin||Tue Jan 02 09:00:00 UTC 2024");
        MainPage main = groupsTab();
        main.findViewById(R.id.addGroupFabButton).performClick();
        AdminCreateGroup create = next(main, AdminCreateGroup.class);
        type(create, R.id.groupNameEditText, "Support");
        type(create, R.id.groupEmailEditText, "support@example.com");
        shadowOf(create).clickMenuItem(R.id.addUserButton);
        Map<String, String> post = post(1);
        assertEquals("AddGroup", post.get("action"));
        assertEquals("Support", post.get("groupname"));
        assertEquals("admin", post.get("user"));
        assertEquals("AddGroup done for Support", toast());
        assertTrue(create.isFinishing());
        // With NG_1 present, the new group becomes NG_2, active, with the creating admin as its
        // first member.
        assertEquals("Support", read("groups/C001/NG_2/groupname"));
        assertEquals("active", read("groups/C001/NG_2/status"));
        assertTrue(((String) read("groups/C001/NG_2/users")).startsWith("admin||"));
        assertTrue(texts(list(main, R.id.groupListRecyclerView)).contains("Support"));
    }

    @Test
    public void newGroupTakesTheNumberAfterTheHighest() throws Exception {
        // With ten groups, the last id in string order would be NG_9. The new group must take
        // NG_11, the number after the numeric highest, and leave NG_3 untouched.
        for (int i = 1; i <= 10; i++) group("NG_" + i, "Team " + i, "active", "admin||Tue Jan 02 09:00:00 UTC 2024");
        MainPage main = groupsTab();
        main.findViewById(R.id.addGroupFabButton).performClick();
        AdminCreateGroup create = next(main, AdminCreateGroup.class);
        type(create, R.id.groupNameEditText, "Support");
        shadowOf(create).clickMenuItem(R.id.addUserButton);
        // Only waits for the post to finish.
        post(1);
        assertEquals("Support", read("groups/C001/NG_11/groupname"));
        assertEquals("Team 3", read("groups/C001/NG_3/groupname"));
    }

    @Test
    public void adminRemovesGroupMember() throws Exception {
        AdminGroupExistingUsers members = members();
        List<String> shown = texts(list(members, R.id.groupUsersRecyclerView));
        assertEquals(Arrays.asList("admin", "bob"), Arrays.asList(shown.get(0), shown.get(2)));
        // admin comes first and cannot be removed.
        assertEquals(View.GONE, row(members, R.id.groupUsersRecyclerView, "admin").findViewById(R.id.deleteUserImageView).getVisibility());

        row(members, R.id.groupUsersRecyclerView, "bob").findViewById(R.id.deleteUserImageView).performClick();
        confirm("Do you want to remove the bob  from ( Sales )?");
        Map<String, String> post = post(1);
        assertEquals("DeleteGroupUser", post.get("action"));
        assertEquals("NG_1", post.get("groupid"));
        assertEquals("bob", post.get("username"));
        // Removal rewrites the member string without bob and refreshes the shown list.
        assertFalse(((String) read("groups/C001/NG_1/users")).contains("bob"));
        assertFalse(texts(list(members, R.id.groupUsersRecyclerView)).contains("bob"));
    }

    @Test
    public void groupMembersScreenListensOnceSearchesMembersAndStopsWhenClosed() {
        db("users/C001/carol").setValue(user("carol", "User"));
        ActivityController<AdminGroupExistingUsers> screen = membersScreen();
        AdminGroupExistingUsers members = screen.get();
        // Counts every listener in the database, so it covers all paths this screen holds.
        int listening = listeners("");
        group("NG_2", "Ops", "active", "admin||Wed Jan 03 09:00:00 UTC 2024");
        db("groups/C001/NG_2/email").setValue("ops@example.org");
        idle();
        // Adding another group must not add listeners.
        assertEquals(listening, listeners(""));

        Menu menu = ((Toolbar) members.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(R.id.search, 0);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("o", false);
        // "o" keeps bob but drops admin, whose address also contains an o, so an address alone
        // does not make a match. Carol, who is not a member, never appears.
        assertEquals(Arrays.asList("bob", "bob@example.com"), texts(list(members, R.id.groupUsersRecyclerView)));

        screen.pause().stop().destroy();
        // Destroying the screen releases three listeners.
        assertEquals(listening - 3, listeners(""));
    }

    @Test
    public void adminAddsMembersToGroup() throws Exception {
        db("users/C001/carol").setValue(user("carol", "User"));
        AdminGroupExistingUsers members = members();
        members.findViewById(R.id.newUsersFabButton).performClick();
        UserListOther others = next(members, UserListOther.class);
        // In add mode, only users outside the group are offered.
        assertEquals(Arrays.asList("carol", "carol@example.com"), texts(list(others, R.id.listMailRecyclerView)));

        row(others, R.id.listMailRecyclerView, "carol").performClick();
        shadowOf(others).clickMenuItem(R.id.done);
        idle();
        confirm("Do you  want to Add selected Users to Sales Group?");
        Map<String, String> post = post(1);
        assertEquals("AddUserToGroup", post.get("action"));
        // Tapping a row selects it; after the dialog is confirmed, the selected names are posted.
        assertEquals("carol", post.get("users"));
        assertTrue(others.isFinishing());
        assertTrue(((String) read("groups/C001/NG_1/users")).contains(";carol||"));
        assertTrue(texts(list(members, R.id.groupUsersRecyclerView)).contains("carol"));
    }

    @Test
    public void removingSelectedMembersKeepsTheOthersWithTheirDates() throws Exception {
        for (String name : new String[]{"bob", "carol", "dave"}) db("users/C001/" + name).setValue(user(name, "User"));
        String all = "admin||Mon Jan 01 09:00:00 UTC 2024;bob||Tue Jan 02 09:00:00 UTC 2024;carol||Wed Jan 03 09:00:00 UTC 2024;dave||Thu Jan 04 09:00:00 UTC 2024";
        group("NG_1", "Sales", "active", all);
        // Only created: nothing is loaded or selected yet, so done is refused with a toast.
        ActivityController<UserListOther> screen = userListOther("RemoveUser", all);
        shadowOf(screen.get()).clickMenuItem(R.id.done);
        assertEquals("please select at least 1 person", toast());
        UserListOther others = screen.start().resume().visible().get();
        assertEquals(Arrays.asList("bob", "bob@example.com", "carol", "carol@example.com", "dave", "dave@example.com"), texts(list(others, R.id.listMailRecyclerView)));

        row(others, R.id.listMailRecyclerView, "bob").performClick();
        row(others, R.id.listMailRecyclerView, "carol").performClick();
        shadowOf(others).clickMenuItem(R.id.done);
        idle();
        // Cancelling the first dialog keeps the selection, so the second done asks again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(others).clickMenuItem(R.id.done);
        idle();
        confirm("Do you  want to Remove selected Users From Sales Group?");
        assertEquals("bob;carol", post(1).get("users"));
        // bob and carol are posted joined by ";". The other members keep their original dates.
        assertEquals("admin||Mon Jan 01 09:00:00 UTC 2024;dave||Thu Jan 04 09:00:00 UTC 2024", read("groups/C001/NG_1/users"));
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnUsersSelection() {
        // A hundred users make the list recycle rows.
        for (int i = 100; i < 200; i++) db("users/C001/user" + i).setValue(user("user" + i, "User"));
        UserListOther others = userListOther("AdminAddUser", "admin||Mon Jan 01 09:00:00 UTC 2024").start().resume().visible().get();
        RecyclerView rows = list(others, R.id.listMailRecyclerView);
        // Selects every row shown before scrolling.
        for (int i = 0; i < rows.getChildCount(); i++) rows.getChildAt(i).performClick();
        rows.scrollToPosition(99);
        list(others, R.id.listMailRecyclerView);
        // After scrolling to the end, none of the selected rows is still on screen. Each reused
        // row must show the unselected white background.
        assertFalse(texts(rows).contains("user100"));
        for (int i = 0; i < rows.getChildCount(); i++)
            assertEquals(texts(rows.getChildAt(i)).toString(), Color.WHITE, ((ColorDrawable) rows.getChildAt(i).getBackground()).getColor());
    }

    private static MainPage adminTab() {
        // The Groups item opens on its user list tab, which is laid out so its rows exist.
        MainPage main = open(signIn("admin", "admin123"), R.id.nav_groups);
        list(main, R.id.userListRecyclerView);
        return main;
    }

    private static MainPage groupsTab() {
        MainPage main = adminTab();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 is the group list, which needs a looper pass to appear.
        idle();
        return main;
    }

    /** Group Sales (admin, bob) opened from the Groups tab's members icon. */
    private static AdminGroupExistingUsers members() {
        // Returns the members screen for group Sales (NG_1).
        return membersScreen().get();
    }

    private static ActivityController<AdminGroupExistingUsers> membersScreen() {
        // Seeds bob and Sales, then taps Sales's members icon.
        db("users/C001/bob").setValue(user("bob", "User"));
        group("NG_1", "Sales", "active", "admin||Tue Jan 02 09:00:00 UTC 2024;bob||Tue Jan 02 09:00:00 UTC 2024");
        MainPage main = groupsTab();
        row(main, R.id.groupListRecyclerView, "Sales").findViewById(R.id.existingUserImageView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdminGroupExistingUsers.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started intent itself, so the screen is built from that
        // same intent and taken through setup.
        ActivityController<AdminGroupExistingUsers> screen = Robolectric.buildActivity(AdminGroupExistingUsers.class, intent).setup();
        idle();
        return screen;
    }

    /** UserListOther for group NG_1 (Sales) in the given mode, created as the members screen starts it, before the users have loaded. */
    private static ActivityController<UserListOther> userListOther(String option, String users) {
        // Signs in first so that the screen has a signed-in admin to run as.
        Intent intent = new Intent(signIn("admin", "admin123"), UserListOther.class);
        intent.putExtra("option", option);
        intent.putExtra("groupid", "NG_1");
        intent.putExtra("groupname", "Sales");
        intent.putExtra("users", users);
        // Only create() runs, so the users have not loaded yet; callers start the screen
        // themselves.
        return Robolectric.buildActivity(UserListOther.class, intent).create();
    }

    private static void group(String id, String name, String status, String users) {
        Map<String, Object> group = new HashMap<>();
        group.put("groupid", id);
        group.put("groupname", name);
        // The group date is the 28 characters after the first "||". "admin||Tue Jan 02 09:00:00
        // UTC 2024" gives "Tue Jan 02 09:00:00 UTC 2024". Shorter strings throw.
        group.put("date", users.substring(users.indexOf("||") + 2, users.indexOf("||") + 30));
        group.put("status", status);
        group.put("profile", "");
        group.put("users", users);
        group.put("email", name.toLowerCase() + "@example.com");
        db("groups/C001/" + id).setValue(group);
    }

    /** Waits for the n-th post of this test and returns it. */
    private static Map<String, String> post(int n) throws Exception {
        // Waits until at least n posts exist and the toast starts with the n-th post's action plus
        // " done". For example, n = 2 with action ActiveUser waits for "ActiveUser done …". The
        // later idle lets the writes that follow land.
        waitFor(() -> posts().size() >= n && toast() != null && toast().startsWith(posts().get(n - 1).get("action") + " done"));
        idle();
        return posts().get(n - 1);
    }

    /** The shown row of a list that holds the given text. */
    private static View row(android.app.Activity activity, int list, String name) {
        // Searches only the rows currently laid out and fails if none holds the text.
        RecyclerView rows = list(activity, list);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        throw new AssertionError(name + " not listed");
    }

    /** Lays the screen out, as a frame would, and returns one of its lists. */
    private static RecyclerView list(android.app.Activity activity, int id) {
        // Measures and lays out at 1080 x 1920 three times, idling between passes, because data
        // bound after one layout can need another before all rows exist.
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            idle();
        }
        return (RecyclerView) activity.findViewById(id);
    }
}
