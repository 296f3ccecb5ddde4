/*
 * Android log helpers under one tag, at debug, error and info level. Java picks the overload by
 * static type, so a Throwable passed as an Object is logged at debug level without its stack
 * trace.
 */
package com.galneza.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String TAG = "galneza";

    public static void print(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void print(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
