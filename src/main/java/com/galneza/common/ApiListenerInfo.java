package com.galneza.common;

/**
 * 登录、支付等接口的结果回调
 */
public interface ApiListenerInfo {
    // 结果对象：登录时为RHUserInfo，支付时为字符串
    void onSuccess(Object obj);
}
