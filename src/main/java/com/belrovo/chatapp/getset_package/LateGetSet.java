/*
 * Read-only holder for one late-arrival entry: six string fields, each with a getter and none with
 * a setter.
 */
package com.belrovo.chatapp.getset_package;

/**
 * A late-arrival entry. The no-arg constructor leaves all 6 fields as "".
 */
public class LateGetSet {

    private String username = "";
    private String email = "";
    private String mobile = "";
    private String comments = "";
    private String date = "";
    private String location = "";

    /**
     * This is the only constructor, and with no setters nothing in this class changes the ""
     * defaults afterwards.
     */
    public LateGetSet() {
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getComments() {
        return comments;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }
}
