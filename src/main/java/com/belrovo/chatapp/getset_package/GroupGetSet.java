/*
 * Holds seven strings for a group; users and status have setters and the other five are fixed once
 * constructed.
 */
package com.belrovo.chatapp.getset_package;

public class GroupGetSet {
    /**
     * With the no-argument constructor all seven fields stay empty strings, never null, until the
     * two setters change users or status.
     */
    private String groupid = "";
    private String groupname = "";
    private String date = "";
    private String status = "";
    private String profile = "";
    private String users = "";
    private String email = "";

    public GroupGetSet() {
    }

    /**
     * Arguments are positional and all strings, so swapping two of them still compiles; they must
     * follow the order groupid, groupname, date, status, profile, users, email.
     */
    public GroupGetSet(String groupid, String groupname, String date, String status, String profile, String users, String email) {
        this.groupid = groupid;
        this.groupname = groupname;
        this.date = date;
        this.status = status;
        this.profile = profile;
        this.users = users;
        this.email = email;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getProfile() {
        return profile;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getUsers() {
        return users;
    }

    public String getEmail() {
        return email;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
