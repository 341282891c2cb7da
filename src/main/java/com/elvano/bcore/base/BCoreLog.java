/*
 * Writes verbose, debug and warning messages to Android's log under one shared tag, so that all
 * SDK output can be filtered together.
 */
package com.elvano.bcore.base;

import android.util.Log;

/**
 * SDK 日志
 */
public class BCoreLog {
    private static final String TAG = "BCore";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
