/*
 * Holds five strings; the single constructor sets them all, and each has a setter for later
 * changes.
 */
package com.belrovo.chatapp.getset_package;

public class ReplyMessageGetSet {

    /**
     * The constructor always replaces these empty-string initial values, so a null argument leaves
     * that field null.
     */
    private String username = "";
    private String message = "";
    private String filePaths = "";
    private String thumpPaths = "";
    private String date = "";

    /**
     * All five parameters are strings in the positional order username, message, filePaths,
     * thumpPaths, date, so swapping two of them still compiles.
     */
    public ReplyMessageGetSet(String username, String message, String filePaths, String thumpPaths, String date) {
        this.username = username;
        this.message = message;
        this.filePaths = filePaths;
        this.thumpPaths = thumpPaths;
        this.date = date;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(String filePaths) {
        this.filePaths = filePaths;
    }

    public String getThumpPaths() {
        return thumpPaths;
    }

    public void setThumpPaths(String thumpPaths) {
        this.thumpPaths = thumpPaths;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
