/*
 * Holds one record of six strings set together at construction, plus a key that the constructor
 * does not take and that is filled in later through setKey. Apart from the key, every field is
 * read-only once the object is built.
 */
package com.belrovo.chatapp.getset_package;

public class AbbreviationGetSet {
    private String username;

    private String abbreviation;

    private String message;

    private String location;

    private String date;

    private String deleteflag;

    /**
     * Stays null after either constructor until setKey is called, so readers must allow for a
     * missing key.
     */
    private String key;

    public AbbreviationGetSet() {
    }

    public AbbreviationGetSet(String username, String abbreviation, String message, String location, String date, String deleteflag) {
        this.username = username;
        this.abbreviation = abbreviation;
        this.message = message;
        this.location = location;
        this.date = date;
        this.deleteflag = deleteflag;
    }

    public String getUsername() {
        return username;
    }

    public String getAbbreviation() {
        return abbreviation;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
