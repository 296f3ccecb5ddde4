/*
 * Stores and reads simple values in one private SharedPreferences file, choosing the typed setter
 * or getter from the runtime type of the value or of the default. Calls to put and get must use
 * matching types: a value saved as an Integer can only be read back with an Integer default.
 */
package com.dy.dysdklib.sdkutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：SharedPreferences 存取（同一个文件）
 */
public class SpUtils {

    private static final String FILE_NAME = "dysdk_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按值的类型存
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as Double 1.5, is saved as its text "1.5"; a null value saves a
            // null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously, so put returns before the write is done.
        editor.apply();
    }

    /**
     * 读取数据，返回值的类型与默认值相同
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default that is not one of the four boxed types above must be a String or null,
        // otherwise this cast throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

}
