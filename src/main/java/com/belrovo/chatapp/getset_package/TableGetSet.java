package com.belrovo.chatapp.getset_package;

import java.util.ArrayList;

/**
 * One table row: key is the row index, value the row's cells. getValue returns the list itself,
 * so callers can pad the row in place.
 */
public class TableGetSet {

    private String key;
    private ArrayList<String> value;

    public TableGetSet(String key, ArrayList<String> value) {
        this.key = key;
        this.value = value;
    }

    public ArrayList<String> getValue() {
        return value;
    }
}
