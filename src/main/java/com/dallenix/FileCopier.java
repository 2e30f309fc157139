/*
 * Copies whatever a content URI points to into a cache file named cache_file plus the source's
 * extension, and records the path in filePath only when the copy succeeds. The extension comes
 * from the display name returned by a content-resolver query.
 */
package com.dallenix;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;

class FileCopier {
    /**
     * Keeps its previous value after a failed copy, so read it only after copyUriToCache returns
     * true.
     */
    public String filePath = "";
    private static final String TAG = "e1";

    // Copies the content behind the URI into the cache directory, keeping its file extension.
    public boolean copyUriToCache(Context context, Uri sourceUri) {
        FileOutputStream fileOutputStream = null;

        Cursor cursor = context.getContentResolver().query(sourceUri, null, null, null, null);
        if (cursor == null) return false;
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        cursor.moveToFirst();
        // The literal "_display_name" is the standard OpenableColumns display-name column; a
        // provider without it leaves the name empty and the copy fails.
        int nameIndex = cursor.getColumnIndex("_display_name");
        String fileName;
        if (nameIndex >= 0) {
            fileName = cursor.getString(nameIndex);
        } else {
            fileName = "";
        }
        cursor.close();
        if (TextUtils.isEmpty(fileName)) {
            AppLogger.debugWithTag(TAG, "fileName.isBlank");
            return false;
        }

        // The extension starts at the last dot: "photo.jpg" gives cache_file.jpg, "a.tar.gz" gives
        // cache_file.gz, and a name with no dot gives plain cache_file. A later copy with the same
        // extension overwrites the earlier file.
        int dotIndex = fileName.lastIndexOf(".");
        String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        File destination = new File(context.getCacheDir(), "cache_file" + extension);
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);
            // Passing false truncates any existing cache_file before writing.
            fileOutputStream = new FileOutputStream(destination, false);
            fileOutputStream.getChannel().transferFrom(Channels.newChannel(inputStream), 0, Long.MAX_VALUE);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        }
        filePath = destination.getPath();
        return true;
    }
}
