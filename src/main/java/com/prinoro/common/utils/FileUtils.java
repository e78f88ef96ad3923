/*
 * Small file helpers: an existence check, directory creation, and turning a file or content Uri
 * into a filesystem path.
 */
package com.prinoro.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URISyntaxException;

public class FileUtils {
    public static boolean isExist(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    public static boolean createDir(String path) {
        // Returns the result of mkdirs, which is also false when the directory already exists, not
        // only on failure.
        return new File(path).mkdirs();
    }

    /** The file path behind a file:// or content:// Uri, or null. */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Asks the content provider for the DATA column of the Uri; the path is read from the
            // first row only, and the cursor is closed in finally. A null or other scheme falls
            // through to null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
