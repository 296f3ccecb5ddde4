/*
 * Looks up resource ids by name in the calling context's own package. Each resource type has its
 * own method, and each is a thin call to Resources.getIdentifier. A name that does not exist gives
 * 0, so callers must check for 0 before using the id.
 */
package com.dy.dysdklib.ui;

import android.content.Context;

/**
 * 类描述: 按名称查找资源 id
 */
public class ResourceHelper {

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
