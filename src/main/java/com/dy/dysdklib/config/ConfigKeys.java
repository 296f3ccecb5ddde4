/*
 * String constants shared across the SDK: the value sent in the dyzyphone request header, the
 * SharedPreferences keys, and the statistics event names.
 */
package com.dy.dysdklib.config;

/**
 * 描述：SDK常量（SharedPreferences 的 key、请求头的值、统计事件名）
 */
public class ConfigKeys {

    // 请求头 dyzyphone 的值
    public static final String DYZY_PHONE = "android";

    // 平台id、密钥、渠道id（SharedPreferences 的 key）
    public static final String PLATFORM_ID = "platform_id";
    public static final String SECRET_KEY = "secret_key";
    public static final String CHANNEL_ID = "channel_id";

    // 个人中心地址：初始化与版本检查保存，悬浮窗读取（同一个 key）
    public static final String KEY_ACCOUNT_U = "account_u";
    /**
     * ACCOUNT_URL and PERSONAL_CENTER_URL are the same string, so a value saved under one name is
     * read back under the other.
     */
    public static final String ACCOUNT_URL = KEY_ACCOUNT_U;
    public static final String PERSONAL_CENTER_URL = KEY_ACCOUNT_U;

    // 社区地址（同一个 key）
    public static final String KEY_DISCUSS_U = "discuss_u";
    /**
     * Both aliases compare equal to KEY_DISCUSS_U, so code using either one reads the same stored
     * entry.
     */
    public static final String DISCUSS_URL = KEY_DISCUSS_U;
    public static final String COMMUNITY_URL = KEY_DISCUSS_U;

    // 悬浮窗开关：公告接口的 buoy_status，"1" 为显示（同一个 key）
    public static final String KEY_BUOY_STATUS = "buoy_status";
    public static final String FLOAT_ENABLED = KEY_BUOY_STATUS;

    // 统计事件：登录、注册
    public static final String KEY_TEA_LOGIN = "login";
    public static final String KEY_TEA_REGISTER = "register";

}
