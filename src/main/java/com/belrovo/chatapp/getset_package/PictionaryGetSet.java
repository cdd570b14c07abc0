/*
 * Holds six strings fixed at construction and a key assigned later through setKey, the only
 * setter.
 */
package com.belrovo.chatapp.getset_package;

public class PictionaryGetSet {
    private String username;

    private String emoji;

    private String message;

    private String location;

    private String date;

    private String deleteflag;

    /**
     * Null after either constructor until setKey runs.
     */
    private String key;

    /**
     * Leaves all seven fields null, and with no setter except setKey, the other six stay null.
     */
    public PictionaryGetSet() {

    }

    public PictionaryGetSet(String username, String emoji, String message, String location, String date, String deleteflag) {
        this.username = username;
        this.emoji = emoji;
        this.message = message;
        this.location = location;
        this.date = date;
        this.deleteflag = deleteflag;
    }

    public String getUsername() {
        return username;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getMessage() {
        return message;
    }

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getDeleteflag() {
        return deleteflag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
