/*
 * Sends debug, info and error messages to android.util.Log under one fixed tag, turning any number
 * of arguments into one message string through join.
 */
package com.quamevan.player.common;

import android.util.Log;

/**
 * Logs through android.util.Log under one tag. The arguments are joined with spaces, so
 * d("tag", 3) logs "tag 3".
 */
public class LogUtil {

    private static final String TAG = "QuamevanPlayer";

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void e(Throwable tr) {
        // A lone Throwable argument picks this overload over e(Object...), since Java prefers
        // non-varargs matches, so the stack trace is kept. A throwable without a message logs the
        // text "null".
        Log.e(TAG, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }

    public static void e(Throwable tr, Object... args) {
        Log.e(TAG, join(args), tr);
    }

    private static String join(Object... args) {
        // An array passed as null gives "null", and a null element is appended as "null" by
        // StringBuilder.
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
