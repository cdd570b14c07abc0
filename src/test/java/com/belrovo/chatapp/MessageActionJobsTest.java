/*
 * Tests the message actions of the one-to-one chat screen against database records under C001:
 * approval, reminders and appointments, forwarding, archiving and locking, copy, share, delete,
 * search and PDF export. Each test seeds records with message(), opens the admin–bob chat with
 * openChat(), and drives the screen through popup(), select(), cab(), confirm() and search(). It
 * then checks the records with read() and stored() and the outgoing server calls with posts().
 * Every helper that acts on the UI calls idle() before returning, so each following step and
 * assertion comes after the action it depends on.
 */
package com.belrovo.chatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a user does with the messages of a one-to-one chat. */
public class MessageActionJobsTest extends AppTestBase {
    /**
     * Every seeded message and approval value carries this date, so the screens show it as
     * "01-Jan-2024" and reminders as "01-Jan-2024 09:00:00".
     */
    private static final String DATE = "Mon Jan 01 09:00:00 UTC 2024";

    @Test
    public void approvingARequestMarksBothCopiesDoneAndTellsBoth() throws Exception {
        Chatpage chat = approveBobsRequest();
        // The notice the app writes on approval; only its prefix is fixed, because the date it
        // adds is the time of approval.
        String notice = "Your below message is approved \nName: admin\nDate: ";
        assertTrue(String.join("|", texts(list(chat))).contains(notice));
        // The request was seeded as "receive||" in admin's copy and "send||" in bob's copy, and
        // approving must turn both into "done||".
        assertTrue(((String) read("messages/C001/admin/admin_bob/m1/approval")).startsWith("done||"));
        assertTrue(((String) read("messages/C001/bob/bob_admin/b1/approval")).startsWith("done||"));
        // stored() lists records in key order, so index 0 is the first record of bob's
        // conversation, and it must carry the notice.
        assertTrue(stored("messages/C001/bob/bob_admin", "message").get(0).startsWith(notice));
        assertTrue(stored("messages/C001/bob/bob_admin", "approval").get(0).startsWith("done||"));
        // Approval sends nothing to the server.
        assertTrue(posts().isEmpty());
    }

    @Test
    public void anApprovalKeepsItsTimeWhenLaterMessagesArrive() throws Exception {
        approveBobsRequest();
        Object approved = read("messages/C001/bob/bob_admin/b1/approval");
        // The wait is over one second, so a rewritten approval time with second precision would no
        // longer equal the saved value.
        Thread.sleep(1100);
        // A message in a different conversation, bob with carol, is what must leave both approval
        // values unchanged.
        message("bob", "carol", "c1", "carol", "Lunch?", "");
        idle();
        assertEquals(approved, read("messages/C001/bob/bob_admin/b1/approval"));
        assertEquals(approved, read("messages/C001/admin/admin_bob/m1/approval"));
    }

    @Test
    public void reminderAndAppointmentsForBothFromTheMessageMenu() throws Exception {
        message("admin", "bob", "m1", "bob", "Buy six chairs", "");
        Chatpage chat = openChat();
        popup(chat, "Buy six chairs", R.id.reminderPopup);
        String reminder = "\ud83d\udd34 Reminder \ud83d\udd14 \n\nDate: 01-Jan-2024 09:00:00\nMessage: Buy six chairs";
        assertTrue(texts(list(chat)).contains(reminder));
        // Bob's conversation had no seeded records, so the reminder is the only record there.
        assertEquals(Arrays.asList(reminder), stored("messages/C001/bob/bob_admin", "message"));
        // The server post is not made before this point, so the test waits until exactly one has
        // been made.
        waitFor(() -> posts().size() == 1);
        assertEquals("/dev/cont2/do_chat.php", posts().get(0).get("path"));
        assertEquals("AddMessage", posts().get(0).get("action"));
        assertEquals(reminder, posts().get(0).get("message"));

        popup(chat, "Buy six chairs", R.id.reminderAllPopup);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2025, 0, 15) is the "15-Jan-2025" expected below.
        picker.updateDate(2025, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String appointment = "@ 01-Jan-2024 By bob\nAppointment Date: 15-Jan-2025\nMessage: Buy six chairs";
        assertTrue(String.join("|", texts(list(chat))).contains(appointment));
        // The stored appointment adds an alarm suffix to the text that the list shows, so the list
        // check above matches a substring only.
        assertEquals(appointment + " \u23f0  \ud83d\udd14", stored("messages/C001/bob/bob_admin", "message").get(1));
        for (String who : new String[]{"admin", "bob"}) {
            // Each user's appointment node is expected to hold one child under a generated key,
            // and the first value is that record.
            Map<?, ?> made = (Map<?, ?>) ((Map<?, ?>) read("appointment/C001/" + who)).values().iterator().next();
            assertEquals(who + "|15-Jan-2025|Incomplete|true", made.get("username") + "|" + made.get("date") + "|" + made.get("status") + "|" + made.get("delete"));
            assertTrue(((String) made.get("appointments")).startsWith("@ 01-Jan-2024 By bob\nMessage: Buy six chairs"));
        }
    }

    @Test
    public void remindMeShowsTheAlarmClockWhole() throws Exception {
        message("admin", "bob", "m1", "bob", "Buy six chairs", "");
        Chatpage chat = openChat();
        popup(chat, "Buy six chairs", R.id.reminderMePopup);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Unlike the shared appointment, the list must show a row whose whole text includes the
        // alarm suffix.
        assertTrue(texts(list(chat)).contains("@ 01-Jan-2024 By bob\nAppointment Date: 15-Jan-2025\nMessage: Buy six chairs \u23f0  \ud83d\udd14"));
        // Only admin's appointment is read, and its "appointments" text must keep the suffix.
        Map<?, ?> made = (Map<?, ?>) ((Map<?, ?>) read("appointment/C001/admin")).values().iterator().next();
        assertEquals("@ 01-Jan-2024 By bob\nMessage: Buy six chairs \u23f0  \ud83d\udd14", made.get("appointments"));
    }

    @Test
    public void forwardingAMessageToAGroupAndASearchedUser() throws Exception {
        db("users/C001/carol").setValue(StartJobsTest.user("carol", "User"));
        // Group members are stored as "name||date" entries joined by ";", which makes admin and
        // bob members of CG_0.
        db("groups/C001/CG_0/users").setValue("admin||" + DATE + ";bob||" + DATE);
        message("admin", "bob", "m1", "bob", "Buy six chairs", "");
        Chatpage chat = openChat();
        popup(chat, "Buy six chairs", R.id.forwardPopup);
        ForwardMessages forward = next(chat, ForwardMessages.class);
        RecyclerView targets = (RecyclerView) forward.findViewById(R.id.forwardRecyclerView);
        // The group "All Users" is listed under "Groups", and the users other than admin are
        // listed under "Users".
        assertEquals(Arrays.asList("Groups", "All Users", "Users", "bob", "carol"), texts(laidOut(targets)));
        click(targets, "All Users");
        // The search is case-insensitive: "CAR" keeps carol and drops both the group section and
        // bob.
        search(forward, "CAR");
        assertEquals(Arrays.asList("Users", "carol"), texts(laidOut(targets)));
        // The group chosen before the search stays selected, which is why two posts follow.
        click(targets, "carol");
        shadowOf(forward).clickMenuItem(R.id.forwardSend);
        assertTrue(forward.isFinishing());

        for (String member : new String[]{"admin", "bob"})
            assertEquals(Arrays.asList("Buy six chairs"), stored("groupmessages/C001/CG_0/" + member, "message"));
        assertEquals(Arrays.asList("Buy six chairs"), stored("messages/C001/carol/carol_admin", "message"));
        // Admin's copy of the forwarded message keeps bob, the first sender, as originator.
        assertEquals(Arrays.asList("bob"), stored("messages/C001/admin/admin_carol", "originator"));
        waitFor(() -> posts().size() == 2);
        // The group post comes first and the user post second, both on a different path from the
        // reminder post.
        assertEquals("/dev/pois/do_chat.php AddGroupMessage All Users", posts().get(0).get("path") + " " + posts().get(0).get("action") + " " + posts().get(0).get("to"));
        assertEquals("/dev/pois/do_chat.php AddMessage carol", posts().get(1).get("path") + " " + posts().get(1).get("action") + " " + posts().get(1).get("to"));
    }

    @Test
    public void forwardListShowsASelectionAfterSearchAndStopsWithTheScreen() throws Exception {
        db("users/C001/carol").setValue(StartJobsTest.user("carol", "User"));
        message("admin", "bob", "m1", "bob", "Buy six chairs", "");
        Chatpage chat = openChat();
        popup(chat, "Buy six chairs", R.id.forwardPopup);
        // The activity is built through a controller, not next(), so that the test can stop and
        // destroy it later.
        ActivityController<ForwardMessages> screen = Robolectric.buildActivity(ForwardMessages.class, shadowOf(chat).getNextStartedActivity()).setup();
        ForwardMessages forward = screen.get();
        idle();
        RecyclerView targets = (RecyclerView) forward.findViewById(R.id.forwardRecyclerView);
        click(targets, "carol");
        search(forward, "CAR");
        // A row chosen before the search must keep its selected colour once the list is filtered.
        Drawable carol = row(targets, "carol").findViewById(R.id.selectCardView).getBackground();
        assertTrue(String.valueOf(carol), carol instanceof ColorDrawable && ((ColorDrawable) carol).getColor() == Color.rgb(254, 199, 143));

        // The adapter is read after destroy, and then a new user is added to check that the
        // destroyed screen no longer rebuilds its list.
        screen.pause().stop().destroy();
        RecyclerView.Adapter<?> shown = targets.getAdapter();
        db("users/C001/dave").setValue(StartJobsTest.user("dave", "User"));
        idle();
        assertSame(shown, targets.getAdapter());
    }

    @Test
    public void archivingTwoSelectedMessagesAndLockingOneFromItsMenu() throws Exception {
        message("admin", "bob", "m1", "bob", "Buy six chairs", "");
        message("admin", "bob", "m2", "admin", "Which colour?", "");
        message("admin", "bob", "m3", "bob", "Blue", "");
        Chatpage chat = openChat();
        select(chat, "Buy six chairs", "Which colour?");
        cab(chat, R.id.archivePopup);
        // The expected text matches the app's dialog text character for character, double space
        // included.
        assertEquals("Do you  want to Archive selected record(s)?", confirm(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Done", toast());
        assertFalse(texts(list(chat)).contains("Which colour?"));
        assertEquals(Arrays.asList("Buy six chairs", "Which colour?"), stored("archive/C001/admin", "message"));
        // Archived copies have their "to" field set to "Archive"; locked ones, below, to "Locker".
        assertEquals(Arrays.asList("Archive", "Archive"), stored("archive/C001/admin", "to"));
        assertEquals(Arrays.asList("Blue"), stored("messages/C001/admin/admin_bob", "message"));

        popup(chat, "Blue", R.id.lockerPopup);
        assertEquals("Done", toast());
        assertEquals(Arrays.asList("Blue"), stored("locker/C001/admin", "message"));
        assertEquals(Arrays.asList("Locker"), stored("locker/C001/admin", "to"));
        // Locking the last remaining message removes admin's whole conversation node.
        assertNull(read("messages/C001/admin/admin_bob"));
    }

    @Test
    public void archivingAMessageFoundBySearchArchivesThatMessage() throws Exception {
        message("admin", "bob", "m1", "bob", "Buy six chairs", "");
        message("admin", "bob", "m2", "admin", "Lunch at the canteen?", "");
        message("admin", "bob", "m3", "bob", "Blue", "");
        Chatpage chat = openChat();
        search(chat, "canteen");
        // In the filtered list this message is at position 0, where the full list has "Buy six
        // chairs", so the archive must use the filtered row's message.
        select(chat, "Lunch at the canteen?");
        cab(chat, R.id.archivePopup);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Lunch at the canteen?"), stored("archive/C001/admin", "message"));
        assertEquals(Arrays.asList("Buy six chairs", "Blue"), stored("messages/C001/admin/admin_bob", "message"));
    }

    @Test
    public void copyShareDeleteSearchAndExportTheChat() throws Exception {
        message("admin", "bob", "m1", "bob", "Buy six chairs", "");
        message("admin", "bob", "m2", "admin", "Which colour?", "");
        message("admin", "bob", "m3", "bob", "Blue chairs", "");
        // Bob's copy of the admin question uses a different key, b2, and must survive admin's
        // delete.
        message("bob", "admin", "b2", "admin", "Which colour?", "");
        Chatpage chat = openChat();
        select(chat, "Buy six chairs", "Which colour?");
        cab(chat, R.id.copyMessage);
        assertEquals("Copied", toast());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copied message is put after a newline, so two messages give "\nBuy six
        // chairs\nWhich colour?".
        assertEquals("\nBuy six chairs\nWhich colour?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        popup(chat, "Blue chairs", R.id.sharePopup);
        // The share starts a chooser, and the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " Blue chairs", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));

        select(chat, "Which colour?");
        cab(chat, R.id.deleteMessage);
        // Pressing the negative button cancels the delete, and the selection is then made again
        // before the real delete.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Canceled!", toast());
        select(chat, "Which colour?");
        cab(chat, R.id.deleteMessage);
        assertEquals("Do you  want to delete selected record(s)?", confirm(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Buy six chairs", "Blue chairs"), stored("messages/C001/admin/admin_bob", "message"));
        // Deleting affects only admin's copy; bob's copy b2 remains.
        assertEquals(Arrays.asList("Which colour?"), stored("messages/C001/bob/bob_admin", "message"));

        // The search is case-insensitive: "BLUE" finds "Blue chairs".
        search(chat, "BLUE");
        assertTrue(texts(list(chat)).contains("Blue chairs"));
        assertFalse(texts(list(chat)).contains("Buy six chairs"));

        shadowOf(chat).clickMenuItem(R.id.report);
        Intent view = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(view.getData().getPath()), 1);
        // The PDF holds the whole remaining conversation, including messages hidden by the search,
        // but not the deleted message.
        assertTrue(pdf.contains("Buy six chairs") && pdf.contains("Blue chairs") && !pdf.contains("Which colour?"));
    }

    /** Bob asked admin to buy six chairs; admin opens the chat and taps the request's approval mark. */
    private static Chatpage approveBobsRequest() {
        // Admin's copy marks the request as received for approval and bob's copy as sent; both get
        // the "Approval" tag.
        message("admin", "bob", "m1", "bob", "Buy six chairs", "receive||" + DATE);
        message("bob", "admin", "b1", "bob", "Buy six chairs", "send||" + DATE);
        Chatpage chat = openChat();
        // The approval mark on admin's row is the control being tested.
        row(chat, "Buy six chairs").findViewById(R.id.approvalImageView).performClick();
        idle();
        return chat;
    }

    private static ListView list(Chatpage chat) {
        // The list is laid out first, so that its rows exist as views and can be found by text.
        return laidOut((ListView) chat.findViewById(R.id.messageListView));
    }

    private static View row(Chatpage chat, String text) {
        return row(list(chat), text);
    }

    /** Long-presses the first message (starting the selection mode), then taps the others. */
    private static void select(Chatpage chat, String... texts) {
        // The first item is checked directly, and the later ones are clicked, which toggles them
        // while the selection mode is active.
        ListView list = list(chat);
        for (int i = 0; i < texts.length; i++) {
            View row = row(list, texts[i]);
            // Positions come from the shown rows, so under a search they are positions in the
            // filtered list.
            int position = list.getPositionForView(row);
            if (i == 0) list.setItemChecked(position, true);
            else list.performItemClick(row, position, position);
        }
        idle();
    }

    /** Taps an item of the selection mode's bar, or of its overflow menu. */
    private static void cab(Chatpage chat, int itemId) {
        // If the item is not on the bar, it sits behind the overflow button, found by its "More
        // options" content description.
        View item = chat.findViewById(itemId);
        if (item == null) {
            ArrayList<View> more = new ArrayList<>();
            chat.getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // Only a visible button is taken; if several are shown, the last one found wins.
            for (View button : more) if (button.isShown()) item = button;
        }
        item.performClick();
        idle();
        // If the overflow button was clicked in place of the item, the item is then chosen from
        // the menu that opened.
        if (item.getId() != itemId) choosePopupItem(itemId);
    }

    /** Presses a button of the confirmation dialog on screen and returns its question. */
    private static String confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The question is read before the click, because pressing a button dismisses the dialog.
        String question = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        idle();
        return question;
    }

    /** Opens a message's option menu and chooses an item of it. */
    private static void popup(Chatpage chat, String text, int itemId) {
        // The option icon of the row opens its popup menu.
        row(chat, text).findViewById(R.id.optionAppCompatImageView).performClick();
        idle();
        choosePopupItem(itemId);
    }

    /** Taps the toolbar's search icon and types the query. */
    private static void search(android.app.Activity screen, String query) {
        screen.findViewById(R.id.search).performClick();
        // The SearchView is looked up in the whole window, and the query is set without
        // submitting, so only the list filter reacts.
        find(screen.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
        idle();
    }

    /** One field of every record under path, in key order. */
    private static List<String> stored(String path, String field) {
        List<String> out = new ArrayList<>();
        // The single read fills out only when its callback runs during idle(). If the read is
        // cancelled, the list stays empty, and a field that is not a String makes the cast throw.
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot records) {
                for (DataSnapshot record : records.getChildren()) out.add((String) record.child(field).getValue());
            }
            @Override public void onCancelled(DatabaseError error) { }
        });
        idle();
        return out;
    }

    /** One copy of a message in owner's conversation with peer. */
    private static void message(String owner, String peer, String key, String from, String text, String approval) {
        Map<String, Object> m = new HashMap<>();
        m.put("key", key);
        m.put("threadkey", key);
        m.put("from", from);
        // The receiver is the other party. For example, message("admin", "bob", "m2", "admin",
        // ...) gives "to" = "bob", while from "bob" gives "admin".
        m.put("to", from.equals(owner) ? peer : owner);
        m.put("message", text);
        m.put("date", DATE);
        m.put("approval", approval);
        // Only messages seeded with an approval value carry the "Approval" tag.
        m.put("tags", approval.isEmpty() ? "" : "Approval");
        m.put("originator", from);
        m.put("deleteflag", "false");
        m.put("readflag", "true");
        // The record goes under owner_peer, so admin's and bob's copies of one message live in
        // different nodes, for example admin/admin_bob/m1 and bob/bob_admin/b1.
        db("messages/C001/" + owner + "/" + owner + "_" + peer + "/" + key).setValue(m);
    }
}
