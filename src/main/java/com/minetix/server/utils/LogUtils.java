package com.minetix.server.utils;

import android.util.Log;

/**
 * Writes to the Android log under one tag.
 */
public class LogUtils {

    private static final String TAG = "NDServer";

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
