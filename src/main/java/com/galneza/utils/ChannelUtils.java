/*
 * Reads the channel value from the application's meta-data and falls back to an empty string when
 * it is absent.
 */
package com.galneza.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：读取 application 的 meta-data "channel"
 */
public class ChannelUtils {

    // 没有配置时返回空串；纯数字的渠道号在 Bundle 里是 Integer，统一转成字符串
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object channel = appInfo.metaData.get("channel");
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and also ends in the empty string.
            LogUtils.print(e);
        }
        return "";
    }
}
