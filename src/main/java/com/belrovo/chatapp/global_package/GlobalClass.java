/*
 * Gathers shared helpers for the chat app. Builders turn model objects into ordered key/value form
 * lists, which postServer or the SendServerLookUps and SendServer tasks send as multipart POSTs.
 * Firebase helpers edit each group's "users" string, a ';'-separated list of "name||date" entries
 * parsed by getSplitUserDate. View factories build tables, images, avatars, links and dialogs. One
 * instance shares its Context, a SharedPreferenceClass and a groups reference scoped to the stored
 * company id, so that id must be saved before construction, and dates pass through getServerDate,
 * which reorders the six parts of a Date.toString()-style string.
 */
package com.belrovo.chatapp.global_package;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.AbbreviationGetSet;
import com.belrovo.chatapp.getset_package.AppointmentGetSet;
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.getset_package.LateGetSet;
import com.belrovo.chatapp.getset_package.LookupsGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.PictionaryGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.ReplyMessageGetSet;
import com.belrovo.chatapp.getset_package.TableGetSet;
import com.belrovo.chatapp.getset_package.TagsGetSet;
import com.belrovo.chatapp.getset_package.TaskGetSet;
import com.belrovo.chatapp.getset_package.TravelGetSet;
import com.belrovo.chatapp.getset_package.UsernameDateGetSet;
import com.belrovo.chatapp.others.PatternEditableBuilder;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pl.droidsonroids.gif.GifImageView;

public class GlobalClass {

    /**
     * Used for system services, resources, Glide loads and toasts; the SendServerLookUps task also
     * toasts through it after its request finishes.
     */
    private Context context;
    /**
     * Base address for postServer, which appends the script name to it; it goes through serverUrl
     * so the host can be redirected by the system property.
     */
    private String url = serverUrl("https://chat.example/dev/pois/");
    private SharedPreferenceClass sharedPreferenceClass;
    /**
     * Firebase node that holds every group of the current company, keyed by group id; each child
     * carries a "users" string.
     */
    private DatabaseReference GroupDB;

    public GlobalClass(Context context) {
        this.context = context;
        sharedPreferenceClass = new SharedPreferenceClass(context);
        // The path is groups/<companyid>, read from shared preferences once at construction, so a
        // company id changed later is not seen by this instance; keepSynced(true) asks Firebase to
        // keep this subtree synced locally even without active listeners.
        GroupDB = FirebaseDatabase.getInstance().getReference().child("groups").child(sharedPreferenceClass.get("companyid"));
        GroupDB.keepSynced(true);
    }

    /**
     * The given URL with its scheme and host replaced by the system property "chatapp.server"
     * (e.g. "http://127.0.0.1:8123") when that is set; otherwise unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("chatapp.server");
        // The regex strips only the leading scheme and host and keeps the path, so with a server
        // value S the path "/dev/pois/" becomes S + "/dev/pois/"; a null or empty property returns
        // the URL untouched.
        return server == null || server.isEmpty() ? url : server + url.replaceFirst("^[a-zA-Z]+://[^/]+", "");
    }

    /**
     * Returns true only when a ConnectivityManager exists, an active network is reported and that
     * network is connected; any missing piece yields false.
     */
    public boolean isNetworkConnection() {
        //check for connectivity
        boolean isConnect = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    isConnect = true;
                }
            }
        }
        //return boolean
        return isConnect;
    }

    /**
     * Adds each pair as a multipart form field, in list order, posts to the base URL plus
     * "do_chat.php" and returns the response body as text. execute() blocks, so this must run off
     * the main thread, where Android rejects network calls. Any exception, including a failed
     * connection, leaves the fallback message as the result.
     */
    public String postServer(ArrayList<PostGetSet> postGetSets) {
        String responseValue = "Could not connect to the Server";
        try {
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < postGetSets.size(); i++) {
                requestBody.addFormDataPart(postGetSets.get(i).getKey(), postGetSets.get(i).getValue());
            }
            RequestBody body = requestBody.build();
            Request request = new Request.Builder().url(url + "do_chat.php").post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            // body().string() reads the whole reply into memory, and the text is returned whatever
            // the HTTP status code, so callers see error pages the same way as normal replies.
            responseValue = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    /**
     * Builds the ordered form fields for a lookup record; action names the server operation and
     * companyid comes from shared preferences rather than from the record. The date goes through
     * getServerDate, so a Date.toString()-style value arrives as day-month-year time.
     */
    public ArrayList<PostGetSet> postDataToServer(LookupsGetSet lookupsGetSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("date", getServerDate(lookupsGetSet.getDate())));
        postGetSets.add(new PostGetSet("message", lookupsGetSet.getMessage()));
        postGetSets.add(new PostGetSet("username", lookupsGetSet.getUser()));
        postGetSets.add(new PostGetSet("location", lookupsGetSet.getLocation()));
        return postGetSets;
    }

    /**
     * Same layout as postDataToServer plus an "emoji" field, with the username taken from the
     * record.
     */
    public ArrayList<PostGetSet> postPictionaryToServer(PictionaryGetSet pictionaryGetSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("username", pictionaryGetSet.getUsername()));
        postGetSets.add(new PostGetSet("emoji", pictionaryGetSet.getEmoji()));
        postGetSets.add(new PostGetSet("message", pictionaryGetSet.getMessage()));
        postGetSets.add(new PostGetSet("date", getServerDate(pictionaryGetSet.getDate())));
        postGetSets.add(new PostGetSet("location", pictionaryGetSet.getLocation()));
        return postGetSets;
    }

    /**
     * Like postPictionaryToServer, but the extra field is "abbreviation".
     */
    public ArrayList<PostGetSet> postAbbrevationToServer(AbbreviationGetSet abbreviationGetSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("username", abbreviationGetSet.getUsername()));
        postGetSets.add(new PostGetSet("abbreviation", abbreviationGetSet.getAbbreviation()));
        postGetSets.add(new PostGetSet("message", abbreviationGetSet.getMessage()));
        postGetSets.add(new PostGetSet("date", getServerDate(abbreviationGetSet.getDate())));
        postGetSets.add(new PostGetSet("location", abbreviationGetSet.getLocation()));
        return postGetSets;
    }

    /**
     * Fields for a chat message post; the sender's mobile and email come from shared preferences,
     * not from the message, while from, to, tags and filepath are passed through as stored on the
     * message.
     */
    public ArrayList<PostGetSet> postMessageToServer(MessageGetSet messageGetSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("from", messageGetSet.getFrom()));
        postGetSets.add(new PostGetSet("to", messageGetSet.getTo()));
        postGetSets.add(new PostGetSet("message", messageGetSet.getMessage()));
        postGetSets.add(new PostGetSet("originator", messageGetSet.getOriginator()));
        postGetSets.add(new PostGetSet("filepath", messageGetSet.getFilepath()));
        postGetSets.add(new PostGetSet("mobile", sharedPreferenceClass.get("mobile")));
        postGetSets.add(new PostGetSet("email", sharedPreferenceClass.get("email")));
        postGetSets.add(new PostGetSet("date", getServerDate(messageGetSet.getDate())));
        postGetSets.add(new PostGetSet("location", messageGetSet.getLocation()));
        postGetSets.add(new PostGetSet("tags", messageGetSet.getTags()));
        return postGetSets;
    }

    /**
     * Differs from postMessageToServer by naming the sender's contact fields "frommobile" and
     * "fromemail" and by adding the recipient's "tomobile" and "toemail" from the arguments.
     */
    public ArrayList<PostGetSet> postOneToOneMessageToServer(MessageGetSet messageGetSet, String action, String toEmail, String toMobile) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("from", messageGetSet.getFrom()));
        postGetSets.add(new PostGetSet("to", messageGetSet.getTo()));
        postGetSets.add(new PostGetSet("message", messageGetSet.getMessage()));
        postGetSets.add(new PostGetSet("originator", messageGetSet.getOriginator()));
        postGetSets.add(new PostGetSet("filepath", messageGetSet.getFilepath()));
        postGetSets.add(new PostGetSet("frommobile", sharedPreferenceClass.get("mobile")));
        postGetSets.add(new PostGetSet("fromemail", sharedPreferenceClass.get("email")));
        postGetSets.add(new PostGetSet("tomobile", toMobile));
        postGetSets.add(new PostGetSet("toemail", toEmail));
        postGetSets.add(new PostGetSet("date", getServerDate(messageGetSet.getDate())));
        postGetSets.add(new PostGetSet("location", messageGetSet.getLocation()));
        postGetSets.add(new PostGetSet("tags", messageGetSet.getTags()));
        return postGetSets;
    }

    /**
     * postMessageToServer's fields plus "users", which is the alertUsers string passed in
     * unchanged.
     */
    public ArrayList<PostGetSet> postGroupMessageToServer(MessageGetSet messageGetSet, String action, String alertUsers) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("from", messageGetSet.getFrom()));
        postGetSets.add(new PostGetSet("to", messageGetSet.getTo()));
        postGetSets.add(new PostGetSet("message", messageGetSet.getMessage()));
        postGetSets.add(new PostGetSet("originator", messageGetSet.getOriginator()));
        postGetSets.add(new PostGetSet("filepath", messageGetSet.getFilepath()));
        postGetSets.add(new PostGetSet("mobile", sharedPreferenceClass.get("mobile")));
        postGetSets.add(new PostGetSet("email", sharedPreferenceClass.get("email")));
        postGetSets.add(new PostGetSet("date", getServerDate(messageGetSet.getDate())));
        postGetSets.add(new PostGetSet("location", messageGetSet.getLocation()));
        postGetSets.add(new PostGetSet("tags", messageGetSet.getTags()));
        postGetSets.add(new PostGetSet("users", alertUsers));
        return postGetSets;
    }

    /**
     * Null or empty input returns false before the pattern runs; otherwise the whole sequence must
     * match Android's EMAIL_ADDRESS pattern.
     */
    public boolean isValidEmail(CharSequence target) {
        //check for the email
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Reorders a six-part space-separated date in the Date.toString() shape "weekday month day
     * time zone year" into "day-month-year time". For example, tokens "Dd Mmm DD hh:mm:ss ZZZ
     * YYYY" become "DD-Mmm-YYYY hh:mm:ss". Empty strings, strings without a space and strings with
     * any other part count come back unchanged, and date must not be null because equalsIgnoreCase
     * is called on it.
     */
    public String getServerDate(String date) {
        String fullDate = date;
        if (!date.equalsIgnoreCase("")) {
            if (date.contains(" ")) {
                if (date.split(" ").length == 6) {
                    String[] splits = date.split(" ");
                    fullDate = splits[2] + "-" + splits[1] + "-" + splits[5] + " " + splits[3]; //0-day, 1-month, 2-date 3-time, 4-timezone, 5- year;
                }
            }
        }
        return fullDate;
    }

    /**
     * Same parsing and fallbacks as getServerDate, but it drops the time and gives only
     * "day-month-year".
     */
    public String getDate(String date) {
        String fullDate = date;
        if (!date.equalsIgnoreCase("")) {
            if (date.contains(" ")) {
                if (date.split(" ").length == 6) {
                    String[] splits = date.split(" ");
                    fullDate = splits[2] + "-" + splits[1] + "-" + splits[5]; //0-day, 1-month, 2-date 3-time, 4-timezone, 5- year;
                }
            }
        }
        return fullDate;
    }

    /**
     * Returns the fourth space-separated part, which is the time in the Date.toString() shape.
     * Unlike the two methods above it does not check the part count, so input that contains a
     * space must have at least four parts or the index access throws.
     */
    public String getDisplayTime(String date) {
        String time = date;
        if (!date.equalsIgnoreCase("")) {
            if (date.contains(" ")) {
                String[] splits = date.split(" ");
                time = splits[3];
            }
        }
        return time;
    }

    /**
     * Background task that posts a field list to the lookups endpoint and shows the server's reply
     * as a toast. As an inner class it uses the outer Context. doInBackground runs on a worker
     * thread and onPostExecute on the main thread, where the toast can be shown.
     */
    public class SendServerLookUps extends AsyncTask<Void, Void, Void> {
        private ArrayList<PostGetSet> postArrayList;
        /**
         * A full endpoint that already includes the script name, unlike the outer base url;
         * serverUrl applies the same host override.
         */
        private String url = serverUrl("https://chat.example/dev/pois/do_chat.php");
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the request
         * throws.
         */
        private String responseValue;

        public SendServerLookUps(ArrayList<PostGetSet> postArrayList) {
            this.postArrayList = postArrayList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (int i = 0; i < postArrayList.size(); i++) {
                    requestBody.addFormDataPart(postArrayList.get(i).getKey(), postArrayList.get(i).getValue());
                }
                RequestBody body = requestBody.build();
                Request request = new Request.Builder().url(url).post(body).build();
                Response response = new OkHttpClient().newCall(request).execute();
                responseValue = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask runs onPostExecute only after doInBackground has returned, so
            // responseValue has already been written by this point.
            Toast.makeText(context, responseValue, Toast.LENGTH_SHORT).show();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fire-and-forget variant: it posts the list to a different endpoint on a worker thread,
     * ignores the reply and has no onPostExecute step.
     */
    public class SendServer extends AsyncTask<Void, Void, Void> {
        private ArrayList<PostGetSet> postArrayList;
        private String url = serverUrl("https://chat.example/dev/cont2/do_chat.php");

        public SendServer(ArrayList<PostGetSet> postArrayList) {
            this.postArrayList = postArrayList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (int i = 0; i < postArrayList.size(); i++) {
                    requestBody.addFormDataPart(postArrayList.get(i).getKey(), postArrayList.get(i).getValue());
                }
                RequestBody body = requestBody.build();
                Request request = new Request.Builder().url(url).post(body).build();
                // Only the request's effect on the server is wanted here; the reply is not read.
                Response response = new OkHttpClient().newCall(request).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the group's "users" string once, drops every entry whose name equals username ignoring
     * case, and writes the rebuilt string back to the same node.
     */
    public void removeUserFromGroup(final String groupid, final String username) {
        GroupDB.child(groupid).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Parsed by getSplitUserDate; for example "a||d1;b||d2;c||d3" with username "B"
                // yields a, b and c, and keeps only a and c.
                String currentValue = dataSnapshot.getValue().toString();
                ArrayList<UsernameDateGetSet> splitUserDate = getSplitUserDate(currentValue);
                String userDate = "";
                for (int i = 0; i < splitUserDate.size(); i++) {
                    if (!splitUserDate.get(i).getUsername().equalsIgnoreCase(username)) {
                        // A ';' follows every kept entry except the one at the list's last index;
                        // removing b from the example above gives "a||d1;c||d3".
                        if (splitUserDate.size() - 1 == i) {
                            userDate = userDate + splitUserDate.get(i).getUsername() + "||" + splitUserDate.get(i).getDate();
                        } else {
                            userDate = userDate + splitUserDate.get(i).getUsername() + "||" + splitUserDate.get(i).getDate() + ";";
                        }
                    }
                }
                GroupDB.child(groupid).child("users").setValue(userDate);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Appends one "username||date" entry to the group's users string, using Calendar's current
     * time in Date.toString() form, which getServerDate can later reformat. It does not look for
     * an existing entry, so calling it twice for the same user adds two entries.
     */
    public void insertUserToGroup(final String groupid, final String username) {
        GroupDB.child(groupid).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String currentValue = dataSnapshot.getValue().toString();
                // The ';' is always prepended. An empty current value therefore gives a leading
                // ';', which getSplitUserDate tolerates because the empty piece has no tokens and
                // is skipped.
                String value = currentValue + ";" + username + "||" + Calendar.getInstance().getTime();
                GroupDB.child(groupid).child("users").setValue(value);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads every group of the company in one read and, for each one, writes back its users string
     * without the entries matching username ignoring case. Every group is rewritten, including
     * groups the user was not in.
     */
    public void removeUserFromAllGroups(final String username) {
        GroupDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each child is mapped onto GroupGetSet, whose getUsers supplies the same ';'
                    // and '||' string that the per-group methods read directly.
                    GroupGetSet groupGetSet = postSnapshot.getValue(GroupGetSet.class);
                    String users = groupGetSet.getUsers();
                    ArrayList<UsernameDateGetSet> splitUserDate = getSplitUserDate(users);
                    String userDate = "";
                    for (int i = 0; i < splitUserDate.size(); i++) {
                        if (!splitUserDate.get(i).getUsername().equalsIgnoreCase(username)) {
                            if (splitUserDate.size() - 1 == i) {
                                userDate = userDate + splitUserDate.get(i).getUsername() + "||" + splitUserDate.get(i).getDate();
                            } else {
                                userDate = userDate + splitUserDate.get(i).getUsername() + "||" + splitUserDate.get(i).getDate() + ";";
                            }
                        }
                    }
                    // postSnapshot.getKey() is the group id, so the write targets the same child
                    // that was just read.
                    GroupDB.child(postSnapshot.getKey()).child("users").setValue(userDate);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Splits on ';' into entries, then tokenizes each entry on '|'. StringTokenizer treats each
     * character of "||" as its own delimiter and skips empty tokens, so "a||d" and "a|d" both give
     * name "a" and date "d". An entry with no tokens is skipped, but any other entry must hold at
     * least two tokens because nextToken is called twice.
     */
    public ArrayList<UsernameDateGetSet> getSplitUserDate(String users) {
        String[] tokens = users.split(";");
        ArrayList<UsernameDateGetSet> splitUserDate = new ArrayList<>();
        for (int i = 0; i < tokens.length; i++) {
            StringTokenizer stringTokenizer = new StringTokenizer(tokens[i], "||");
            if (stringTokenizer.hasMoreTokens())
                splitUserDate.add(new UsernameDateGetSet(stringTokenizer.nextToken(), stringTokenizer.nextToken()));
        }
        return splitUserDate;
    }

    /**
     * Returns a fresh list of the three fixed tags on each call, all unselected, so callers can
     * toggle flags without affecting other lists.
     */
    public ArrayList<TagsGetSet> loadTags() {
        ArrayList<TagsGetSet> tags = new ArrayList<>();
        String[] tagsList = {"Approval", "Mail/SMS", "Task"};
        for (int i = 0; i < tagsList.length; i++)
            tags.add(new TagsGetSet(tagsList[i], false));
        return tags;
    }

    /**
     * Joins the names of the selected tags with "||" and strips the trailing separator. For
     * example, Approval and Task selected give "Approval||Task", and with none selected the result
     * is "".
     */
    public String getSelectedTags(ArrayList<TagsGetSet> getSets) {
        String selectedTags = "";
        for (int i = 0; i < getSets.size(); i++) {
            if (getSets.get(i).isTagflag()) {
                selectedTags = selectedTags + getSets.get(i).getTag() + "||";
            }
        }
        // contains() is true only when at least one tag was appended, and substring then removes
        // the two characters of the final "||".
        if (selectedTags.contains("||")) {
            selectedTags = selectedTags.substring(0, selectedTags.length() - 2);
        }
        return selectedTags;
    }

    /**
     * Inverse of getSelectedTags: it starts from loadTags and sets the flag on each fixed tag
     * named in the '|'-separated string, ignoring case. Unknown names are ignored, and an empty
     * string leaves every flag false.
     */
    public ArrayList<TagsGetSet> getSplitTags(String split) {
        ArrayList<TagsGetSet> getSets = loadTags();
        if (!split.equalsIgnoreCase("")) {
            StringTokenizer tags = new StringTokenizer(split, "||");
            while (tags.hasMoreTokens()) {
                String tag = tags.nextToken();
                for (int i = 0; i < getSets.size(); i++) {
                    if (tag.equalsIgnoreCase(getSets.get(i).getTag()))
                        getSets.get(i).setTagflag(true);
                }
            }
        }
        return getSets;
    }

    /**
     * Builds a round avatar that shows the first letter of text in upper case, colored from the
     * Material palette keyed by position. Empty text falls back to the profile drawable, and a
     * null text throws on length().
     */
    public Drawable getTextDrawer(String text, int position) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.profile);
        if (text.length() > 0) {
            int color = ColorGenerator.MATERIAL.getColor(position);
            TextDrawable textDrawable = TextDrawable.builder().buildRound(String.valueOf(text.toUpperCase().charAt(0)), color);
            drawable = textDrawable;
        }
        return drawable;
    }

    /**
     * Unlike the other builders, username, email and mobile come from the signed-in user's shared
     * preferences; only task, date and location are taken from the record.
     */
    public ArrayList<PostGetSet> postTaskToServer(TaskGetSet getSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("username", sharedPreferenceClass.get("username")));
        postGetSets.add(new PostGetSet("email", sharedPreferenceClass.get("email")));
        postGetSets.add(new PostGetSet("mobile", sharedPreferenceClass.get("mobile")));
        postGetSets.add(new PostGetSet("task", getSet.getTask()));
        postGetSets.add(new PostGetSet("date", getServerDate(getSet.getDate())));
        postGetSets.add(new PostGetSet("location", getSet.getLocation()));
        return postGetSets;
    }

    /**
     * Contact fields come from the record itself, and "appointments" carries its appointments
     * text.
     */
    public ArrayList<PostGetSet> postAppointmentToServer(AppointmentGetSet getSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("username", getSet.getUsername()));
        postGetSets.add(new PostGetSet("email", getSet.getEmail()));
        postGetSets.add(new PostGetSet("mobile", getSet.getMobile()));
        postGetSets.add(new PostGetSet("appointments", getSet.getAppointments()));
        postGetSets.add(new PostGetSet("date", getServerDate(getSet.getDate())));
        postGetSets.add(new PostGetSet("location", getSet.getLocation()));
        return postGetSets;
    }

    /**
     * Same shape as postAppointmentToServer, with "comments" as the record-specific field.
     */
    public ArrayList<PostGetSet> postLateActivityToServer(LateGetSet getSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("username", getSet.getUsername()));
        postGetSets.add(new PostGetSet("email", getSet.getEmail()));
        postGetSets.add(new PostGetSet("mobile", getSet.getMobile()));
        postGetSets.add(new PostGetSet("comments", getSet.getComments()));
        postGetSets.add(new PostGetSet("date", getServerDate(getSet.getDate())));
        postGetSets.add(new PostGetSet("location", getSet.getLocation()));
        return postGetSets;
    }

    /**
     * Keys and getters differ in number: "remark" is filled from getRemarks and "reason" from
     * getReasons.
     */
    public ArrayList<PostGetSet> postTravelExpensesToServer(TravelGetSet getSet, String action) {
        ArrayList<PostGetSet> postGetSets = new ArrayList<>();
        postGetSets.add(new PostGetSet("action", action));
        postGetSets.add(new PostGetSet("companyid", sharedPreferenceClass.get("companyid")));
        postGetSets.add(new PostGetSet("username", getSet.getUsername()));
        postGetSets.add(new PostGetSet("email", getSet.getEmail()));
        postGetSets.add(new PostGetSet("mobile", getSet.getMobile()));
        postGetSets.add(new PostGetSet("remark", getSet.getRemarks()));
        postGetSets.add(new PostGetSet("reason", getSet.getReasons()));
        postGetSets.add(new PostGetSet("date", getServerDate(getSet.getDate())));
        postGetSets.add(new PostGetSet("location", getSet.getLocation()));
        return postGetSets;
    }

    /**
     * Wraps the table built from the "~~" and "~" encoded content in a vertical, full-width
     * LinearLayout. Empty content produces a null inner view, which ViewGroup.addView rejects by
     * throwing, so callers must pass non-empty content.
     */
    public View getTableFormat(String tableFormatContent) {
        LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);

        View tableView = setEmptyValueToTableCells(tableFormatContent);
        mainLinearLayout.addView(tableView);
        return mainLinearLayout;
    }

    private View setEmptyValueToTableCells(String tableFormatContent) {
        ArrayList<TableGetSet> getSets = null;
        View tableLayout = null;
        // Rows are separated by "~~" and cells by "~", and the first row is drawn as the header.
        // Content without "~~" is a single row; only empty content yields null, not a view.
        if (!tableFormatContent.isEmpty()) {
            getSets = new ArrayList<>();
            String[] split = tableFormatContent.split("~~");
            int count = 0;
            for (int i = 0; i < split.length; i++) {
                StringTokenizer details = new StringTokenizer(split[i], "~");
                ArrayList<String> data = new ArrayList<>(); //cells in table
                while (details.hasMoreTokens()) {
                    data.add(details.nextToken());
                }
                // count tracks the widest row, so that every row can later be padded to the same
                // number of cells.
                if (count < data.size()) {
                    count = data.size();
                }
                getSets.add(new TableGetSet(String.valueOf(i), data));
            }

            // Rows shorter than count get "" cells appended, so columns line up under the header.
            // For example, "Name~Age~~Bob" gives [Name, Age] and [Bob, ""].
            for (int j = 0; j < getSets.size(); j++) {
                if (getSets.get(j).getValue().size() < count) {
                    ArrayList<String> data = getSets.get(j).getValue();
                    for (int k = getSets.get(j).getValue().size(); k < count; k++) {
                        data.add(""); //cells in table
                    }
                    // The padded list replaces the row under the same index-based key.
                    getSets.set(j, new TableGetSet(String.valueOf(j), data));
                }
            }
            tableLayout = createTableLayout(getSets);
        }
        return tableLayout;
    }

    /**
     * Builds one TableRow per parsed row inside a TableLayout held in a HorizontalScrollView, so a
     * wide table scrolls sideways instead of squeezing its columns.
     */
    private View createTableLayout(ArrayList<TableGetSet> getSets) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < getSets.size(); i++) {
            TableRow tableRow = new TableRow(context);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            // Rows alternate between white and TableBackground. Row 0 is then overridden with the
            // accent color and given white text, because the first row is the header.
            if (i % 2 == 0)
                tableRow.setBackgroundColor(Color.WHITE);
            else
                tableRow.setBackgroundColor(context.getResources().getColor(R.color.TableBackground));

            if (i == 0) {
                tableRow.setBackgroundColor(context.getResources().getColor(R.color.accent));
            }

            for (int j = 0; j < getSets.get(i).getValue().size(); j++) {
                AppCompatTextView rowTextView = new AppCompatTextView(context);
                // Cell width is capped at 300 px, so long text wraps. Text size 10 is in sp, and
                // the padding values are in pixels.
                rowTextView.setMaxWidth(300);
                rowTextView.setText(getSets.get(i).getValue().get(j).trim() + " ");
                if (i == 0) {
                    rowTextView.setTextColor(Color.WHITE);
                }
                rowTextView.setTextSize(10);
                rowTextView.setPadding(16, 5, 16, 4);
                tableRow.addView(rowTextView);
            }
            tableLayout.addView(tableRow);
        }
        scrollView.addView(tableLayout);
        return scrollView;
    }

    /**
     * Expects exactly three "::"-separated parts: the second is shown as a title and the third is
     * loaded as the image; any other part count shows an error text instead. The image arrives
     * asynchronously, so the returned layout first holds only the title. It gains an ImageView 400
     * px high when Glide delivers the bitmap, and nothing is added if loading fails.
     */
    public View getImage(String imageFormatContent) {
        String[] split = imageFormatContent.split("::");
        final LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.TableTitleStyle);
        if (split.length == 3) {
            textView.setText(split[1]);
            mainLinearLayout.addView(textView);

            Glide.with(context).load(split[2]).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 400));
                    imageView.setImageBitmap(resource);
                    mainLinearLayout.addView(imageView);
                }
            });
        } else {
            textView.setText("Image format is wrong!");
            mainLinearLayout.addView(textView);
        }
        return mainLinearLayout;
    }

    /**
     * Builds the gallery popup dialog but does not show it, so the caller must call show(). The
     * download icon is hidden, and the image is loaded as a still bitmap into the GifImageView,
     * fitted to center. The transformed result is cached on disk, and load1 is shown on error.
     */
    public Dialog getImages(String url) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("PlumImage");
        dialog.setContentView(View.inflate(context, R.layout.fragment_gallery_popup_view, null));
        GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.imgPopUp);
        ImageView imageViewDownLoad = (ImageView) dialog.findViewById(R.id.imgDownload);
        imageViewDownLoad.setVisibility(View.GONE);
        Glide.with(context).load(url).asBitmap().fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.load1)
                .into(gifImageView);
        return dialog;
    }

    /**
     * Glide transformation that rotates a bitmap by a fixed angle in degrees.
     */
    public static class RotateTransformation extends BitmapTransformation {
        private float rotateRotationAngle = 0F;

        public RotateTransformation(Context context, float rotateRotationAngle) {
            super(context);
            this.rotateRotationAngle = rotateRotationAngle;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransoform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateRotationAngle);
            // createBitmap with the rotation matrix returns a new bitmap sized to the rotated
            // bounds, so 90 or 270 degrees swaps width and height; filtering is on for smoother
            // edges.
            return Bitmap.createBitmap(toTransoform, 0, 0, toTransoform.getWidth(), toTransoform.getHeight(), matrix, true);
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so including the angle keeps bitmaps rotated by
            // different angles from sharing a cache entry.
            return "rotate" + rotateRotationAngle;
        }
    }

    /**
     * Compresses an image file in two stages and returns its JPEG bytes. Compressor first produces
     * a bitmap at quality result, then Bitmap.compress re-encodes it at quality resultCompress (0
     * to 100). With type "Normal", ignoring case, Compressor's default size limits apply; any
     * other type caps the bitmap at 100 by 100. Any exception returns null.
     */
    public byte[] getImageByte(File actualImage, int result, int resultCompress, String type) {
        Bitmap compressedImageBitmap = null;
        byte[] data = null;
        try {
            if (type.equalsIgnoreCase("Normal")) {
                compressedImageBitmap = new Compressor(context)
                        .setQuality(result)
                        .compressToBitmap(actualImage);
            } else {
                compressedImageBitmap = new Compressor(context)
                        .setQuality(result)
                        .setMaxHeight(100)
                        .setMaxWidth(100)
                        .compressToBitmap(actualImage);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, resultCompress, stream);
            data = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Loads the image into profile, cropped to center and drawn as a circle. The letter avatar
     * from getTextDrawer is shown while loading and again when loading fails.
     */
    public void getProfile(String imagePath, String name, final AppCompatImageView profile, int position) {
        Glide.with(context).load(imagePath).asBitmap().centerCrop()
                .error(getTextDrawer(name, position))
                .placeholder(getTextDrawer(name, position))
                .into(new BitmapImageViewTarget(profile) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource replaces Glide's plain bitmap with a circular
                        // drawable before it reaches the view.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profile.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Makes email addresses, phone numbers and web links in the TextView blue and clickable, each
     * pattern with its own click handler, and into applies them to the view's text. The handlers
     * start activities from the application context, which Android allows only with
     * FLAG_ACTIVITY_NEW_TASK, so every intent carries that flag.
     */
    public void linkMethod(TextView linkTextView) {
        new PatternEditableBuilder().

                addPattern(Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                        "\\@" +
                        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                        "(" +
                        "\\." +
                        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                        ")+"), Color.BLUE, new PatternEditableBuilder.SpannableClickedListener() {
                    @Override
                    public void onSpanClicked(String text) {
                        // A mailto URI opens a mail app addressed to the tapped address.
                        context.getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                                "mailto", text, null)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }).addPattern(Pattern.compile("(\\+[+][9][1]|[0]|[0][ ]|[+][9][1][ ]|[+][9][1]){0,1}" +
                "([6-9]{1})([0-9]{9})"), Color.BLUE, new PatternEditableBuilder.SpannableClickedListener() {
            @Override
            public void onSpanClicked(String text) {
                // The phone pattern accepts an optional prefix, then one digit from 6 to 9 and
                // nine more digits. ACTION_DIAL only opens the dialer with the number filled in
                // and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + text));
                context.getApplicationContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }).addPattern(Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)"), Color.BLUE, new PatternEditableBuilder.SpannableClickedListener() {
            @Override
            public void onSpanClicked(String text) {
                // links without a scheme get https; the match may begin with the space before it
                if (!text.contains("://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://" + text.trim()));
                    context.getApplicationContext().startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(text.trim()));
                    context.getApplicationContext().startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }).into(linkTextView);
    }

    /**
     * Splits a "||"-joined path list into single paths; without "||" the whole string, even an
     * empty one, becomes the only item. When "||" is present, StringTokenizer splits on each '|'
     * and drops empty pieces.
     */
    public ArrayList<String> getFilesFromPath(String filePath) {
        ArrayList<String> files = new ArrayList<>();
        if (filePath.contains("||")) {
            StringTokenizer multipleFiles = new StringTokenizer(filePath, "||");
            while (multipleFiles.hasMoreTokens()) {
                files.add(multipleFiles.nextToken());
            }
        } else {
            files.add(filePath);
        }
        return files;
    }

    /**
     * Picks an attachment icon by extension. Audio, image and video extensions get their own
     * icons, while documents, archives, gif and any unlisted extension keep the generic file icon
     * set first. Matching is case-sensitive, so "JPG" gets the file icon, and a null extension
     * throws NullPointerException from the string switch.
     */
    public Drawable getFileDrawableTypes(String extension) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_attachment_files);
        switch (extension) {
            case "txt":
            case "rtf":
            case "doc":
            case "docx":
            case "pdf":
            case "xls":
            case "xlsx":
            case "zip":
            case "rar":
            case "ppt":
            case "pptx":
                drawable = context.getResources().getDrawable(R.drawable.ic_attachment_files);
                break;
            case "wav":
            case "mp3":
                drawable = context.getResources().getDrawable(R.drawable.ic_attachment_audios);
                break;
            case "gif":
                drawable = context.getResources().getDrawable(R.drawable.ic_attachment_files);
                break;
            case "bmp":
            case "jpg":
            case "jpeg":
            case "png":
            case "dwg":
                drawable = context.getResources().getDrawable(R.drawable.ic_attachment_gallery);
                break;
            case "avi":
            case "mpg":
            case "mpeg":
            case "3gp":
            case "mpe":
            case "mp4":
                drawable = context.getResources().getDrawable(R.drawable.ic_attachment_videos);
                break;
        }
        return drawable;
    }

    /**
     * Caption counterpart of getFileDrawableTypes with the same grouping: "Audio", "Image" or
     * "Video", and "File" for documents, gif and any unmatched extension. It is also
     * case-sensitive and also throws on null.
     */
    public String getFileCaptionTypes(String extension) {
        String text = "File";
        switch (extension) {
            case "txt":
            case "rtf":
            case "doc":
            case "docx":
            case "pdf":
            case "xls":
            case "xlsx":
            case "zip":
            case "rar":
            case "ppt":
            case "pptx":
            case "gif":
                text = "File";
                break;
            case "wav":
            case "mp3":
                text = "Audio";
                break;
            case "bmp":
            case "jpg":
            case "jpeg":
            case "png":
            case "dwg":
                text = "Image";
                break;
            case "avi":
            case "mpg":
            case "mpeg":
            case "3gp":
            case "mpe":
            case "mp4":
                text = "Video";
                break;
        }
        return text;
    }

    /**
     * Splits a reply on "~`~" into exactly five fields; any other count yields five empty strings,
     * so the list always holds exactly one element. String.split drops trailing empty strings, so
     * a reply whose last field is empty has fewer than five parts and also gives the empty entry.
     */
    public ArrayList<ReplyMessageGetSet> splitReplyMessage(String reply) {
        ArrayList<ReplyMessageGetSet> replyMessageGetSets = new ArrayList<>();
        String[] split = reply.split("~`~");
        if (split.length == 5) {
            replyMessageGetSets.add(new ReplyMessageGetSet(split[0], split[1], split[2], split[3], split[4]));
        } else {
            replyMessageGetSets.add(new ReplyMessageGetSet("", "", "", "", ""));
        }
        return replyMessageGetSets;
    }

    /**
     * Returns percent of the screen width in pixels, read from the system display metrics. Integer
     * division truncates, so 95 percent of 1080 gives 102600 / 100 = 1026.
     */
    public int getDisplayWidth(Activity activity, int percent){
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int width = (percent * widthPixels) / 100;
        return width;
    }

    /**
     * Height counterpart of getDisplayWidth, with the same truncating arithmetic.
     */
    public int getDisplayHeight(Activity activity, int percent){
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        int height = (percent * heightPixels) / 100;
        return height;
    }

    /**
     * Reverse-geocodes a coordinate and returns the first address line of at most one result,
     * rebuilt by appending ", " after each comma-separated piece, so the text always ends with ",
     * ". No result gives the sorry message, and an exception such as an IOException from the
     * lookup is printed and "" is returned. getFromLocation is synchronous and may use the
     * network, so callers should keep it off the main thread.
     */
    public String getLatitudeLongitudeAddress(Double latitude, Double longitude) {
        String fullAddress = "";
        try {
            Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                String address = addresses.get(0).getAddressLine(0);
                String[] split = address.split(",");
                for (int i = 0; i < split.length; i++)
                    fullAddress = fullAddress + split[i] + ", ";
            } else {
                fullAddress = "Sorry, No Address...";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullAddress;
    }

    /**
     * Shows a dialog that fills 95 percent of the screen in each direction, with a transparent
     * window background, and closes on an outside touch. The name and image are filled in after
     * show(), with the letter avatar as both placeholder and error image; unlike getProfile, the
     * image is center-cropped but not made circular.
     */
    public void popupProfile(Activity activity, String imagePath, String name, int position) {
        final Dialog dialog = new Dialog(activity, R.style.MyThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.popup_profile, null);
        dialog.setContentView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the dialog's other window settings; only
        // width and height change before setAttributes applies them.
        lp.copyFrom(dialog.getWindow().getAttributes());

        int width = getDisplayWidth(activity, 95);
        int height = getDisplayHeight(activity,  95);

        lp.width = width;
        lp.height = height;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        AppCompatTextView username = (AppCompatTextView) view.findViewById(R.id.chatUsernameTextView);
        AppCompatImageView profile = (AppCompatImageView) view.findViewById(R.id.chatUserProfileImageView);

        username.setText(name);
        Glide.with(context).load(imagePath).asBitmap().centerCrop()
                .error(getTextDrawer(name, position))
                .placeholder(getTextDrawer(name, position)).into(profile);
    }

    /**
     * Appends to the message the emoji of each pictionary entry whose keyword appears as a whole
     * space-bounded word, ignoring case. For message "good morning" and keyword "Morning", the
     * padded copy " good morning  " contains " morning ", so the result is "good morning" followed
     * by two spaces and the emoji. Punctuation touching a word, as in "morning!", prevents a
     * match, and each matching entry adds its emoji once, in list order.
     */
    public String pictionaryEmoji(ArrayList<PictionaryGetSet> pictionary, String message){
        String emojiMessage = message + " ";
        for(int i = 0; i < pictionary.size(); i++) {
            String emojiKeyword = pictionary.get(i).getMessage().trim().toLowerCase();
            emojiKeyword = " "+ emojiKeyword +" ";
            String changedMessage = emojiMessage.toLowerCase();
            // Padding both ends lets a keyword match at the very start or end of the message. The
            // copy is rebuilt on each pass, so it also includes the emojis appended for earlier
            // entries.
            changedMessage =" " +changedMessage + " ";
            if(changedMessage.indexOf(emojiKeyword) != -1){
                emojiMessage = emojiMessage +" "+ pictionary.get(i).getEmoji();
            }
        }
        return emojiMessage;
    }
}
