/*
 * Resolves a resource id from its name and type in the host package, returning 0 when none
 * matches.
 */
package com.galneza.utils;

import android.content.Context;

/**
 * 按名字查资源 id（资源在宿主包名下）
 */
public class ResourceUtils {

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
