/*
 * Pairs a username string with a date string, both fixed once constructed.
 */
package com.belrovo.chatapp.getset_package;

public class UsernameDateGetSet {
    private String username;

    private String date;

    public UsernameDateGetSet(String username, String date) {
        this.username = username;
        this.date = date;
    }

    /**
     * Leaves both fields null for good, as there are no setters.
     */
    public UsernameDateGetSet() {

    }

    public String getUsername() {
        return username;
    }

    public String getDate() {
        return date;
    }
}
