package com.dralatec.traceback;

import android.util.Log;

/**
 * Logging over {@link android.util.Log}; debug lines are written only while {@link #logDebug} is set.
 */
public final class LogUtils {
    public static boolean logDebug = false;

    public static void LogDebug(String tag, String msg) {
        if (logDebug) {
            Log.d(tag, msg);
        }
    }

    public static void LogDebug(String tag, String msg, String extra) {
        LogDebug(tag, msg + extra);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
