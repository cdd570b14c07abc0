/*
 * Holds one selectable entry of five strings and a boolean; only the selected flag can change
 * after construction.
 */
package com.belrovo.chatapp.getset_package;

public class UserAndGroupGetSet {
    private String type = "";
    private String groupid = "";
    private String userorgroupname = "";
    private String profile = "";
    private boolean selectedflag = false;
    /**
     * Has no initial value, but the only constructor always sets it.
     */
    private String groupusers;

    /**
     * The parameter order differs from the field order: groupusers comes third, before
     * userorgroupname, and all are strings, so a swap compiles silently.
     */
    public UserAndGroupGetSet(String type, String groupid, String groupusers, String userorgroupname, String profile, boolean selectedflag) {
        this.type = type;
        this.groupid = groupid;
        this.groupusers = groupusers;
        this.userorgroupname = userorgroupname;
        this.profile = profile;
        this.selectedflag = selectedflag;
    }

    public String getType() {
        return type;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getUserorgroupname() {
        return userorgroupname;
    }

    public String getGroupusers() {
        return groupusers;
    }

    public String getProfile() {
        return profile;
    }

    public boolean isSelectedflag() {
        return selectedflag;
    }

    public void setSelectedflag(boolean selectedflag) {
        this.selectedflag = selectedflag;
    }
}
