// Stand-in for the maker's logging utility (com.voipswitch.util.Logger): writes through android.util.Log.
package com.voipswitch.util;

import android.util.Log;

public final class Logger {

    private static final String TAG = "obvovan";

    private Logger() {
    }

    public static void verbose(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg, Throwable t) {
        Log.i(TAG, msg, t);
    }

    public static void warn(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "exception", t);
    }
}
