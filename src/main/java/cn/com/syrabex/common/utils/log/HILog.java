/*
 * Writes info and error lines to the Android log under one fixed tag; the two-argument form writes
 * "title: value".
 */
package cn.com.syrabex.common.utils.log;

import android.util.Log;

public class HILog {
    private static final String TAG = "HILog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String title, Object value) {
        Log.i(TAG, title + ": " + value);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
