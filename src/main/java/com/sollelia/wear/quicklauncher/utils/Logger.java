/*
 * Writes debug lines to the Android log under one fixed tag.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "QuickLauncher";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }
}
