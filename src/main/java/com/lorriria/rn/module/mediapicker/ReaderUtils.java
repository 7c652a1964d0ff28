/*
 * Turns a picker Uri into a filesystem path by its scheme: file URIs directly, all others through
 * the content resolver.
 */
package com.lorriria.rn.module.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves picker URIs to files.
 */
public class ReaderUtils {

    /**
     * The path of a file:// URI, or the data column of a content:// URI; null when the provider
     * has no row for it.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks only for the DATA column, so it is column 0; try-with-resources closes the cursor,
        // even on the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A null cursor and an empty result both lead to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
