/*
 * Holds one message record of eighteen strings and lets Android components pass it to each other
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must stay aligned.
 * Every field has a getter and a setter.
 */
package com.belrovo.chatapp.getset_package;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageGetSet implements Parcelable {
    /**
     * Android looks up a public static field named CREATOR to rebuild instances from a Parcel, so
     * renaming or removing it breaks unparceling.
     */
    public static final Parcelable.Creator<MessageGetSet> CREATOR = new Parcelable.Creator<MessageGetSet>() {
        @Override
        public MessageGetSet createFromParcel(Parcel in) {
            return new MessageGetSet(in);
        }

        @Override
        public MessageGetSet[] newArray(int size) {
            // Returns an array of the requested size with every slot initially null.
            return new MessageGetSet[size];
        }
    };
    /**
     * Every field starts as an empty string, so a no-argument instance returns null only after a
     * setter or constructor has passed null.
     */
    private String key = "";
    private String threadkey = "";
    private String from = "";
    private String to = "";
    private String message = "";
    private String filepath = "";
    private String thumppath = "";
    private String date = "";
    private String receiveddate = "";
    private String readdate = "";
    private String location = "";
    private String approval = "";
    private String tags = "";
    private String originator = "";
    private String replay = "";
    private String deleteflag = "";
    private String readflag = "";
    private String starflag = "";

    public MessageGetSet() {
    }

    /**
     * A Parcel carries no field names, only a sequence, so each readString here must match the
     * writeString at the same position in writeToParcel. A new field has to go in at the same
     * place in both methods, or every later field is shifted into the wrong slot.
     */
    protected MessageGetSet(Parcel in) {
        // A null written by writeString comes back as null, so the empty-string defaults do not
        // survive for fields that were null when written.
        key = in.readString();
        threadkey = in.readString();
        from = in.readString();
        to = in.readString();
        message = in.readString();
        filepath = in.readString();
        thumppath = in.readString();
        date = in.readString();
        receiveddate = in.readString();
        readdate = in.readString();
        location = in.readString();
        approval = in.readString();
        tags = in.readString();
        originator = in.readString();
        replay = in.readString();
        deleteflag = in.readString();
        readflag = in.readString();
        starflag = in.readString();
    }

    /**
     * Eighteen positional string arguments; swapping two still compiles, so callers must follow
     * the declared order from key through starflag.
     */
    public MessageGetSet(String key, String threadkey, String from, String to, String message, String filepath, String thumppath, String date, String receiveddate, String readdate, String location, String approval, String tags, String originator, String replay, String deleteflag, String readflag, String starflag) {
        this.key = key;
        this.threadkey = threadkey;
        this.from = from;
        this.to = to;
        this.message = message;
        this.filepath = filepath;
        this.thumppath = thumppath;
        this.date = date;
        this.receiveddate = receiveddate;
        this.readdate = readdate;
        this.location = location;
        this.approval = approval;
        this.tags = tags;
        this.originator = originator;
        this.replay = replay;
        this.deleteflag = deleteflag;
        this.readflag = readflag;
        this.starflag = starflag;
    }

    /**
     * Accessors read and write fields directly with no checks, so null or empty values pass
     * through unchanged.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getThreadkey() {
        return threadkey;
    }

    public void setThreadkey(String threadkey) {
        this.threadkey = threadkey;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getThumppath() {
        return thumppath;
    }

    public void setThumppath(String thumppath) {
        this.thumppath = thumppath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReceiveddate() {
        return receiveddate;
    }

    public void setReceiveddate(String receiveddate) {
        this.receiveddate = receiveddate;
    }

    public String getReaddate() {
        return readdate;
    }

    public void setReaddate(String readdate) {
        this.readdate = readdate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getApproval() {
        return approval;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public String getReplay() {
        return replay;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public String getDeleteflag() {
        return deleteflag;
    }

    public void setDeleteflag(String deleteflag) {
        this.deleteflag = deleteflag;
    }

    public String getReadflag() {
        return readflag;
    }

    public void setReadflag(String readflag) {
        this.readflag = readflag;
    }

    public String getStarflag() {
        return starflag;
    }

    public void setStarflag(String starflag) {
        this.starflag = starflag;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which holds because only strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout that the Parcel constructor reads back; the flags argument is
        // not consulted.
        dest.writeString(key);
        dest.writeString(threadkey);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(message);
        dest.writeString(filepath);
        dest.writeString(thumppath);
        dest.writeString(date);
        dest.writeString(receiveddate);
        dest.writeString(readdate);
        dest.writeString(location);
        dest.writeString(approval);
        dest.writeString(tags);
        dest.writeString(originator);
        dest.writeString(replay);
        dest.writeString(deleteflag);
        dest.writeString(readflag);
        dest.writeString(starflag);
    }
}
