package com.belrovo.chatapp.getset_package;

/**
 * Read from message and activity nodes; other properties of those nodes are ignored. selectItems
 * is kept only in memory and starts false.
 */
public class SelectedMessages {

    private String key = "";
    private String message = "";
    private String filepath = "";
    private boolean selectItems = false;

    public SelectedMessages() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public boolean isSelectItems() {
        return selectItems;
    }

    public void setSelectItems(boolean selectItems) {
        this.selectItems = selectItems;
    }
}
