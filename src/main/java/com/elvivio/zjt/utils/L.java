package com.elvivio.zjt.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
    private static final String TAG = "zjt";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
