/*
 * Maps a uri to a file path without copying anything. A file uri passes straight through. A
 * MediaStore content uri is looked up by querying its DATA column, with the uri itself selecting
 * the row.
 */
package com.fenvara.iparkpro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's uri into a file path: a file uri gives its own path, a MediaStore content
 * uri the file path the media store keeps for it. Any other uri, or a row without a path, gives
 * null.
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())
                && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every path, including the early return.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider does not return the DATA
                    // column.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        return null;
    }
}
