package com.belrovo.chatapp.getset_package;

/**
 * One key/value pair: a form field posted to the server, or a caption and cell of a PDF report.
 */
public class PostGetSet {

    private String key;
    private String value;

    public PostGetSet(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
