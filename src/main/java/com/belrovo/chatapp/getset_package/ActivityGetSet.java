/*
 * Carries five strings for one entry; only the key can change after construction, while the
 * constructor fixes the other four.
 */
package com.belrovo.chatapp.getset_package;

public class ActivityGetSet {
    /**
     * Every field starts as an empty string, so the no-argument constructor yields empty values
     * rather than nulls, and setKey can fill in the key afterwards.
     */
    private String key = "";
    private String message = "";
    private String date = "";
    private String action = "";
    private String location = "";

    public ActivityGetSet() {
    }

    public ActivityGetSet(String key, String message, String date, String action, String location) {
        this.key = key;
        this.message = message;
        this.date = date;
        this.action = action;
        this.location = location;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }

    public String getLocation() {
        return location;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
