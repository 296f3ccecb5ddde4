/*
 * Reads SDK settings from SpUtils with fallback defaults, reports login state from the local
 * database, and picks a device identifier according to the channel. This class only reads these
 * values; they are written elsewhere, so each getter returns its default until its key is stored.
 */
package com.dy.dysdklib.sdkutil;

import android.content.Context;

import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;

public class SdkConfig {
    private volatile static SdkConfig instance;
    private static String TAG = SdkConfig.class.getSimpleName();

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否已登录
     */
    public boolean isLoggedIn(Context context) {
        User cachedLoginData = DBhelper.QueryLoginData(context);
        // A stored record without an id counts as logged out.
        return cachedLoginData != null && cachedLoginData.getId() != null;
    }

    public String getPlatformId(Context context) {
        return SpUtils.get(context, ConfigKeys.PLATFORM_ID, "16").toString();
    }

    public String getSecretKey(Context context) {
        return SpUtils.get(context, ConfigKeys.SECRET_KEY, "YOUR_SECRET_KEY").toString();
    }

    public String getChannelId(Context context) {
        return SpUtils.get(context, ConfigKeys.CHANNEL_ID, "1002|16").toString();
    }

    public boolean isRelease(Context context) {
        // True only when the stored value is exactly "1".
        return SpUtils.get(context, "isrelea", "false").toString().equals("1");
    }

    public String getUniqueDeviceId(Context context) {
        String deviceId;
        // The first four characters of the channel id choose the source: with the default
        // "1002|16" they are "1002", so the else branch is taken.
        if (getChannelId(context).substring(0, 4).equals("1004")) {
            deviceId = SpUtils.get(context, "googleid", "").toString();
            // An empty stored id, or that exact message text saved in place of an id, falls back
            // to the MAC address.
            if (deviceId.equals("Cannot call in the main thread, You must call in the other thread") || deviceId.isEmpty()) {
                deviceId = NetworkUtils.getInstance().getMacAddress(context);
            }

        } else {
            deviceId = NetworkUtils.getInstance().getDeviceId(context);
        }
        return deviceId;
    }

}
