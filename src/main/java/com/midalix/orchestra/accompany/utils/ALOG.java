/*
 * Logging wrapper that writes info messages to Logcat only while debug mode is on, under a default
 * tag or a given one.
 */
package com.midalix.orchestra.accompany.utils;

import android.util.Log;

/**
 * SDK 日志，AccompanyManager.setLogDebugMode 开关
 */
public class ALOG {
    private static final String TAG = "Accompany";
    /**
     * On by default, so messages are logged until setDebugMode(false) is called.
     */
    private static boolean isDebug = true;

    public static void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }
}
