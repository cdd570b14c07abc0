/*
 * Holds a summary row of six strings and an integer count; every field has a getter and a setter,
 * so instances can be built empty and filled in step by step.
 */
package com.belrovo.chatapp.getset_package;

public class MessageCountGetSet {

    /**
     * With no-argument construction every string starts empty and count starts at zero, so a
     * partly filled instance returns null only if a setter or the full constructor passed null.
     */
    private String lastMessage = "";
    private String lastDate = "";
    private String chatName = "";
    private String profile = "";
    private String chatuseremil = "";
    private String chatusermobile = "";
    /**
     * Plain int with no bounds check; any value, including a negative one, is stored as given.
     */
    private int count = 0;

    public MessageCountGetSet() {
    }

    /**
     * Seven positional arguments, six of them strings in a row, so swapping two strings compiles
     * silently and stores them in the wrong fields.
     */
    public MessageCountGetSet(String lastMessage, String lastDate, String chatName, String profile, String chatuseremil, String chatusermobile, int count) {
        this.lastMessage = lastMessage;
        this.lastDate = lastDate;
        this.chatName = chatName;
        this.profile = profile;
        this.chatuseremil = chatuseremil;
        this.chatusermobile = chatusermobile;
        this.count = count;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getChatuseremil() {
        return chatuseremil;
    }

    public void setChatuseremil(String chatuseremil) {
        this.chatuseremil = chatuseremil;
    }

    public String getChatusermobile() {
        return chatusermobile;
    }

    public void setChatusermobile(String chatusermobile) {
        this.chatusermobile = chatusermobile;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
