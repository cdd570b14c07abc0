/*
 * Holds nine strings and a boolean for one user record; only deleteflag can change after
 * construction, and the constructor fixes the rest.
 */
package com.belrovo.chatapp.getset_package;

public class UsersGetSet {
    /**
     * No-argument construction leaves every string empty rather than null.
     */
    private String companyid = "";
    private String username = "";
    private String mobile = "";
    private String email = "";
    private String password = "";
    private String date = "";
    private String usertype = "";
    private String profile = "";
    private String device_token = "";
    /**
     * Defaults to false when the no-argument constructor is used; setDeleteflag is the only
     * mutator in the class.
     */
    private boolean deleteflag;

    public UsersGetSet() {
    }

    /**
     * Ten positional parameters, nine of them strings, so swapping two strings compiles silently;
     * follow the order companyid through device_token, then the flag.
     */
    public UsersGetSet(String companyid, String username, String mobile, String email, String password, String date, String usertype, String profile, String device_token, boolean deleteflag) {
        this.companyid = companyid;
        this.username = username;
        this.mobile = mobile;
        this.email = email;
        this.password = password;
        this.date = date;
        this.usertype = usertype;
        this.profile = profile;
        this.device_token = device_token;
        this.deleteflag = deleteflag;
    }

    public String getCompanyid() {
        return companyid;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getDate() {
        return date;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getProfile() {
        return profile;
    }

    public String getDevice_token() {
        return device_token;
    }

    public boolean isDeleteflag() {
        return deleteflag;
    }

    public void setDeleteflag(boolean deleteflag) {
        this.deleteflag = deleteflag;
    }
}
