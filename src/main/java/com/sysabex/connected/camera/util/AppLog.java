/*
 * Writes to android.util.Log. String.valueOf turns a null tag or message into "null" instead of
 * passing null to Log.
 */
package com.sysabex.connected.camera.util;

import android.util.Log;

/**
 * The app's log, on android.util.Log under one tag.
 */
public class AppLog {
    private static final String TAG = "SysabexCamera";

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logWithTag(String tag, String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void logException(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
