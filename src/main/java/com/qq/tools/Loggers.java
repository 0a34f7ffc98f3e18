/*
 * Error-level Logcat output is gated on a static debug flag that stays off until setDebug(true);
 * the one-argument form uses tag "ads".
 */
package com.qq.tools;

import android.util.Log;

/**
 * 日志工具: 只在调试模式下输出到 Logcat
 */
public class Loggers {
    private static final String TAG = "ads";
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        if (sDebug) {
            // String.valueOf makes a null message print as null.
            Log.e(tag, String.valueOf(msg));
        }
    }
}
