/*
 * Writes debug-level log lines through android.util.Log, with a fixed or caller-given tag, only
 * while SettingKeys.isDebug() returns true.
 */
package com.dallenix;

import android.util.Log;

public abstract class AppLogger {

    private static final String TAG = "j1";

    public static void debug(String message) {
        if (SettingKeys.isDebug()) {
            Log.d(TAG, message);
        }
    }

    public static void debugWithTag(String tag, String message) {
        if (SettingKeys.isDebug()) {
            Log.d(tag, message);
        }
    }
}
