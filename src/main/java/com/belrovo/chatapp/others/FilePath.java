package com.belrovo.chatapp.others;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Turns a picker's or the FileProvider's Uri into a file path, or at least a usable file name.
 */
public class FilePath {

    /**
     * file: gives its path; content: gives the MediaStore _data column where the provider has
     * one, else its display name. The last path segment is the fallback, so the answer is never
     * null.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (data >= 0 && cursor.getString(data) != null) {
                            return cursor.getString(data);
                        }
                        int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (name >= 0 && cursor.getString(name) != null) {
                            return cursor.getString(name);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.toString();
    }
}
