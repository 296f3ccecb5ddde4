/*
 * Thin wrappers over android.util.Log: log, debug and d all write at debug level, using the fixed
 * "dysdk" tag when no tag is passed. info writes at info level with that tag, and print goes to
 * standard output rather than logcat.
 */
package com.dy.dysdklib.sdkutil;

import android.util.Log;

/**
 * 描述：SDK日志
 */
public class Logger {

    private static final String TAG = "dysdk";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    // 打印到控制台
    public static void print(String msg) {
        System.out.println(msg);
    }

}
