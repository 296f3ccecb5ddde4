/*
 * Builds every backend endpoint by adding a fixed path to the base URL. getBaseUrl reads the
 * dysdk.base_url system property on every call and falls back to a built-in default when it is
 * unset. Setting the property at any time therefore redirects all later requests, which is how
 * GameExampleRunner points the SDK at its server. The base must not end in a slash, or every path
 * would gain a double one.
 */
package com.dy.dysdklib.config;

/**
 * 描述：SDK后台接口地址，域名由系统属性 dysdk.base_url 设置
 */
public class ApiUrls {

    // 域名（不带结尾的 /），每次调用时读取
    public static String getBaseUrl() {
        // For example, with the property set to some server's base, getInitUrl returns that base
        // followed by /api/sdk/init.
        return System.getProperty("dysdk.base_url", "http://sdk.example");
    }

    // 初始化
    public static String getInitUrl() {
        return getBaseUrl() + "/api/sdk/init";
    }

    // 版本检查
    public static String getVersionUrl() {
        return getBaseUrl() + "/api/sdk/version";
    }

    // 公告
    public static String getNoticeUrl() {
        return getBaseUrl() + "/api/sdk/notice";
    }

    // 设备上报
    public static String getDeviceReportUrl() {
        return getBaseUrl() + "/api/device/report";
    }

    // 发送短信验证码
    public static String getSmsCodeUrl() {
        return getBaseUrl() + "/api/sms/send";
    }

    // 账号登录
    public static String getAccountLoginUrl() {
        return getBaseUrl() + "/api/user/login";
    }

    // 自动登录
    public static String getLoginUrl() {
        // Points at auto_login; password login uses getAccountLoginUrl instead.
        return getBaseUrl() + "/api/user/auto_login";
    }

    // 用户信息
    public static String getUserInfoUrl() {
        return getBaseUrl() + "/api/user/info";
    }

    // 用户详情
    public static String getUserDetailUrl() {
        return getBaseUrl() + "/api/user/detail";
    }

    // 一键注册
    public static String getQuickRegisterUrl() {
        return getBaseUrl() + "/api/user/quick_register";
    }

    // 手机号注册
    public static String getPhoneRegisterUrl() {
        return getBaseUrl() + "/api/user/phone_register";
    }

    // 账号注册
    public static String getAccountRegisterUrl() {
        return getBaseUrl() + "/api/user/register";
    }

    // 找回密码
    public static String getResetPasswordUrl() {
        // Separate from bind_phone, though the bind screen's button in GameExampleRunner is named
        // btn_reset_password.
        return getBaseUrl() + "/api/user/reset_password";
    }

    // 绑定手机
    public static String getBindPhoneUrl() {
        return getBaseUrl() + "/api/user/bind_phone";
    }

    // 实名认证
    public static String getRealNameUrl() {
        return getBaseUrl() + "/api/user/real_name";
    }

    // 角色上报
    public static String getSubmitRoleUrl() {
        return getBaseUrl() + "/api/role/submit";
    }

    // 角色等级上报
    public static String getSubmitRoleLevelUrl() {
        return getBaseUrl() + "/api/role/level";
    }

    // 创建订单
    public static String getCreateOrderUrl() {
        // Creating and confirming an order are separate calls; PayRusultBean and ConfirmOrderBean
        // hold their responses.
        return getBaseUrl() + "/api/order/create";
    }

    // 订单确认
    public static String getOrderConfirmUrl() {
        return getBaseUrl() + "/api/order/confirm";
    }
}
