/*
 * Mutable holder for one appointment record, with a getter and a setter for each of its nine
 * string fields. It can be filled field by field through the setters, or through the eight-value
 * constructor followed by setKey.
 */
package com.belrovo.chatapp.getset_package;

/**
 * The no-arg constructor leaves all 9 fields as "". delete "true" means the row is shown, status is
 * "Incomplete" or "Complete", and key is the database push key.
 */
public class AppointmentGetSet {

    /**
     * No setter checks its argument, so a null passed to a setter or to the constructor replaces
     * the "" default with null.
     */
    private String username = "";
    private String email = "";
    private String mobile = "";
    private String appointments = "";
    private String location = "";
    private String date = "";
    private String delete = "";
    private String status = "";
    private String key = "";

    public AppointmentGetSet() {
    }

    /**
     * Takes 8 values but not key, so key remains "" until setKey is called.
     */
    public AppointmentGetSet(String username, String email, String mobile, String appointments, String location, String date, String delete, String status) {
        this.username = username;
        this.email = email;
        this.mobile = mobile;
        this.appointments = appointments;
        this.location = location;
        this.date = date;
        this.delete = delete;
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAppointments() {
        return appointments;
    }

    public void setAppointments(String appointments) {
        this.appointments = appointments;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    /**
     * The only way key gets a value other than "", because neither constructor sets it.
     */
    public void setKey(String key) {
        this.key = key;
    }
}
