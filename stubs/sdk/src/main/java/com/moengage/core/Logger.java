// Stand-in for MoEngage's Logger, not the real SDK: writes to the Android log under the tag MoEngage.
package com.moengage.core;

import android.util.Log;

public final class Logger {

    private static final String TAG = "MoEngage";

    private Logger() {
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void f(String message, Throwable t) {
        Log.wtf(TAG, message, t);
    }
}
