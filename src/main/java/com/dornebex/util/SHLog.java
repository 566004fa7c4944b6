/*
 * Thin wrappers over android.util.Log under the one tag "SHLog". String.valueOf turns a null
 * message into the text "null" instead of passing null on.
 */
package com.dornebex.util;

import android.util.Log;

/**
 * SDK日志，统一使用一个TAG
 */
public class SHLog {
    private static final String TAG = "SHLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
