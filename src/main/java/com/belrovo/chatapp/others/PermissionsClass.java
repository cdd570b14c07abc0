package com.belrovo.chatapp.others;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * The runtime permissions LoginPage asks for: location, and storage below API 33, where storage
 * permissions can no longer be granted.
 */
public class PermissionsClass {

    private Context context;

    public PermissionsClass(Context context) {
        this.context = context;
    }

    public String[] permissionsArray() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** True when every permission of permissionsArray is granted. */
    public boolean checkAppPermission() {
        for (String permission : permissionsArray()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
