/*
 * Static wrappers that pass a tag and message straight to android.util.Log; the error variant also
 * hands over the exception so its stack trace is logged.
 */
package com.mm.dogidentifier.feed.utils;

import android.util.Log;

/**
 * Logging for the feed classes.
 */
public class LogUtil {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }
}
