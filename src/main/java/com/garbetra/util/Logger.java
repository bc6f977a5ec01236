package com.garbetra.util;

import android.util.Log;

/**
 * The app's log; App switches it off for release builds.
 */
public class Logger {

    private static final String TAG = "Garbetra";

    /**
     * Public and mutable so App can switch it. While false, d and e print nothing.
     */
    public static boolean ACTIVATED = true;

    public static void d(String message) {
        if (ACTIVATED) Log.d(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        if (ACTIVATED) Log.e(TAG, message, throwable);
    }
}
