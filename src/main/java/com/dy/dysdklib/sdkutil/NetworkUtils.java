/*
 * Reads network state and device identifiers from Android system services through one lazily
 * created shared instance. Both connection checks go through getActiveNetworkInfo, which turns a
 * missing ConnectivityManager into null so the check answers false instead of throwing. The
 * address getters read WifiManager from the application context, and getMacAddress tries the wlan0
 * interface before falling back to WifiInfo. getVersionCode returns 0 when the package lookup
 * fails, and the Build getters return the system constants unchanged.
 */
package com.dy.dysdklib.sdkutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;

/**
 * 描述：网络与设备信息
 */
public class NetworkUtils {

    /**
     * volatile so a thread that sees a non-null instance also sees it fully built; the outer null
     * check skips the lock once the instance exists.
     */
    private volatile static NetworkUtils instance;

    private NetworkUtils() {
    }

    public static NetworkUtils getInstance() {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service and no active network both give null, which the callers read as not
        // available or not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * 网络是否已连接
     */
    public boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * WiFi的IP地址
     */
    public String getMacIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * MAC地址：先取 wlan0 网卡，取不到用 WifiInfo 的
     */
    public String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Masking with 0xff turns a negative byte such as -86 into 170, printed as aa,
                    // so every byte is two hex digits and a colon.
                    sb.append(String.format("%02x:", b & 0xff));
                }
                // Drops the trailing colon, so six bytes give a 17-character string.
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            // Any failure here falls through to the WifiInfo address below instead of reaching the
            // caller.
            Logger.log("NetworkUtils", "getMacAddress-----" + e.getMessage());
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? "" : wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * 设备id（ANDROID_ID）
     */
    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null; a missing id becomes an empty string.
        return id == null ? "" : id;
    }

    /**
     * 当前应用的版本号，取不到返回 0
     */
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // 设备品牌
    public String getBrand() {
        return Build.BRAND;
    }

    // 机型
    public String getModel() {
        return Build.MODEL;
    }

    // 系统版本号
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

}
