package com.telmenex.vkfastmessenger.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Turns a picture's Uri into its file path, so that ExifInterface can read the file.
 */
public class PathUtil {

    /**
     * A file Uri gives its path and a content Uri the DATA column of its row. Any other Uri, or one
     * without a path, throws URISyntaxException.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        String path = null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
                cursor.close();
            }
        }
        if (path == null) {
            throw new URISyntaxException(uri.toString(), "No file path for the uri");
        }
        return path;
    }
}
