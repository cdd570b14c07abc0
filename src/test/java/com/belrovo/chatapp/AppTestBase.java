package com.belrovo.chatapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.chatapp.others.PermissionsClass;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import dochat.DoChatServer;

/** Starts the app as a phone would: the backend replacement, the database's starting content, LoginPage. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static DoChatServer backend;
    private static int postsBefore;
    protected Application app;

    @Before
    public void startFresh() throws Exception {
        if (backend == null) backend = DoChatServer.start(0, File.createTempFile("posts", ".txt"));
        // Each Robolectric sandbox has its own backend; the setting is the JVM's, so point it at ours.
        System.setProperty("chatapp.server", backend.address());
        postsBefore = backend.posts().size();
        FirebaseDatabase.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new PermissionsClass(app).permissionsArray());
    }

    protected static DatabaseReference db(String path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String part : path.split("/")) ref = ref.child(part);
        return ref;
    }

    /** The value at a path, read as the app reads it. */
    protected static Object read(String path) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        idle();
        return value[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: posts and uploads finish on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The forms the backend replacement received during this test. */
    protected static List<Map<String, String>> posts() throws Exception {
        List<Map<String, String>> all = backend.posts();
        return all.subList(postsBefore, all.size());
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static LoginPage launch() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belrovo.chatapp");
        LoginPage login = (LoginPage) Robolectric.buildActivity(LoginPage.class, start).setup().get();
        idle();
        return login;
    }

    protected static MainPage signIn(String user, String password) {
        LoginPage login = launch();
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginButton).performClick();
        idle();
        return next(login, MainPage.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text the screen shows, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.add(shown.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Signs in as admin, starts a new chat and picks bob from the user list. */
    protected static Chatpage chatWithBob() {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        MainPage main = signIn("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.newChat);
        ChatUserList users = next(main, ChatUserList.class);
        click(users.findViewById(R.id.userListRecyclerView), "bob");
        Chatpage chat = next(users, Chatpage.class);
        laidOut(chat.getWindow().getDecorView());
        return chat;
    }

    /** Seeds bob, signs admin in and opens the conversation with bob from the chat list. */
    protected static Chatpage openChat() {
        db("users/C001/bob").setValue(StartJobsTest.user("bob", "User"));
        MainPage main = signIn("admin", "admin123");
        RecyclerView chats = laidOut((RecyclerView) main.findViewById(R.id.chatsRecyclerView));
        chats.getChildAt(0).findViewById(R.id.chatLinearLayout).performClick();
        return next(main, Chatpage.class);
    }

    /** Lays out a list or screen and clicks the clickable view around the text shown. */
    protected static void click(View root, String text) {
        laidOut(root);
        View hit = findText(root, text);
        if (hit == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!hit.isClickable()) hit = (View) hit.getParent();
        hit.performClick();
        idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Chooses an item of MainPage's drawer as a user taps it. */
    protected static MainPage open(MainPage main, int drawerItem) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        idle();
        return main;
    }

    /** Measures and lays out a view as a 1000x3000 screen would, so that lists make their rows. */
    protected static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
        return view;
    }

    /** The shown row (of a list or recycler) whose texts include text. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < laidOut(list).getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** The first view of the given type in the tree. */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Checks the question the confirmation dialog asks and answers Yes. */
    protected static void confirm(String question) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps an item of the contextual action bar that checking a row opened. */
    protected static void cab(ListView list, int item) {
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Selects the row showing first and applies action to it, closes the bar, then selects only the row showing second and deletes it. */
    protected static void actThenDeleteAnother(ListView list, String first, int action, String second, int delete) {
        list.setItemChecked(list.getPositionForView(row(list, first)), true);
        cab(list, action);
        ActionMode stillOpen = ReflectionHelpers.getField(list, "mChoiceActionMode");
        if (stillOpen != null) stillOpen.finish();
        list.setItemChecked(list.getPositionForView(row(list, second)), true);
        cab(list, delete);
        confirm("Do you  want to delete selected record(s)?");
    }

    /** Chooses an item of the popup menu on screen. */
    protected static void choosePopupItem(int itemId) {
        idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        idle();
    }

    /** How many lasting listeners the database holds on exactly this path; "" counts those on every path. */
    protected static int listeners(String path) {
        int n = 0;
        for (Map.Entry<List<String>, Object> l : ReflectionHelpers.<List<Map.Entry<List<String>, Object>>>getStaticField(FirebaseDatabase.class, "listeners"))
            if (path.isEmpty() || String.join("/", l.getKey()).equals(path)) n++;
        return n;
    }

    /** listeners(path) for each of these paths. */
    protected static List<Integer> listenerCounts(String... paths) {
        List<Integer> counts = new ArrayList<>();
        for (String path : paths) counts.add(listeners(path));
        return counts;
    }
}
