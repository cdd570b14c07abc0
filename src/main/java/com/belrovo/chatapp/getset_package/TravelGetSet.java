/*
 * Read-only holder for one travel expense entry: eight string fields, each with a getter and none
 * with a setter.
 */
package com.belrovo.chatapp.getset_package;

/**
 * A travel expense entry. The no-arg constructor leaves all 8 fields as "".
 */
public class TravelGetSet {

    private String username = "";
    private String email = "";
    private String mobile = "";
    /**
     * Kept as a String, so a caller that needs a number has to parse it and decide what to do with
     * "".
     */
    private String amount = "";
    private String remarks = "";
    private String reasons = "";
    private String date = "";
    private String location = "";

    public TravelGetSet() {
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

    public String getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getReasons() {
        return reasons;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }
}
