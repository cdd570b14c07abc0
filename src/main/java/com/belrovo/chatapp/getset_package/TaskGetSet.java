/*
 * Holds thirteen strings for one task entry, each with a getter and a setter. The full constructor
 * takes twelve of them and leaves out the key, which is supplied separately through setKey.
 */
package com.belrovo.chatapp.getset_package;

public class TaskGetSet {

    /**
     * Every field starts as an empty string, so after the no-argument constructor the getters
     * return empty strings, not null, until the fields are set.
     */
    private String readStatus = "";
    private String taskType = "";
    private String sendername = "";
    private String groupname = "";
    private String task = "";
    private String date = "";
    private String location = "";
    private String tastpriority = "";
    private String taskstatus = "";
    private String delete = "";
    /**
     * Not a constructor parameter; it stays empty after either constructor until setKey assigns
     * it.
     */
    private String key = "";
    private String bell = "";
    private String time = "";

    public TaskGetSet() {
    }

    /**
     * Twelve positional string parameters in the order readStatus, taskType, sendername,
     * groupname, task, date, location, tastpriority, taskstatus, delete, bell, time. Because all
     * are strings, swapping any two compiles without error and silently stores values in the wrong
     * fields.
     */
    public TaskGetSet(String readStatus, String taskType, String sendername, String groupname, String task, String date, String location, String tastpriority, String taskstatus, String delete, String bell, String time) {
        this.readStatus = readStatus;
        this.taskType = taskType;
        this.sendername = sendername;
        this.groupname = groupname;
        this.task = task;
        this.date = date;
        this.location = location;
        this.tastpriority = tastpriority;
        this.taskstatus = taskstatus;
        this.delete = delete;
        this.bell = bell;
        this.time = time;
    }

    /**
     * Accessors read and write fields directly with no checks, so null, empty or any other string
     * passes through unchanged.
     */
    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getSendername() {
        return sendername;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTastpriority() {
        return tastpriority;
    }

    public void setTastpriority(String tastpriority) {
        this.tastpriority = tastpriority;
    }

    public String getTaskstatus() {
        return taskstatus;
    }

    public void setTaskstatus(String taskstatus) {
        this.taskstatus = taskstatus;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBell() {
        return bell;
    }

    public void setBell(String bell) {
        this.bell = bell;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
