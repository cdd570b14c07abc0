package com.belrovo.chatapp.global_package;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session values kept on the phone. get answers "" for a key never set or set to null.
 */
public class SharedPreferenceClass {

    private SharedPreferences sharedPreferences;

    public SharedPreferenceClass(Context context) {
        sharedPreferences = context.getSharedPreferences("chatapp_prefs", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return sharedPreferences.getString(key, "");
    }

    /** A null value removes the key, so get answers "" again. */
    public void set(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
