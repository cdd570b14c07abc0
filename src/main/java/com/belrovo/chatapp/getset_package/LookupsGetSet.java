/*
 * Holds five strings given at construction plus a key assigned later through setKey, the only
 * setter.
 */
package com.belrovo.chatapp.getset_package;

public class LookupsGetSet {

    /**
     * Null after both constructors until setKey runs.
     */
    private String key;

    private String message;

    private String user;

    private String location;

    private String date;

    private String deleteflag;

    public LookupsGetSet(String message, String user, String location, String date, String deleteflag) {
        this.message = message;
        this.user = user;
        this.location = location;
        this.date = date;
        this.deleteflag = deleteflag;
    }

    /**
     * Leaves every field null, and since only the key has a setter, the other five stay null for
     * the life of the object.
     */
    public LookupsGetSet() {
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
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
