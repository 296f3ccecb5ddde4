/*
 * Three login outcomes: success, failure with a code, and account change.
 */
package com.dy.dysdklib.helper;

/**
 * 描述：登录结果回调
 */
public interface LoginListerer {

    // 登录成功：用户id、token、昵称
    void Success(String uid, String token, String nick);

    void Fail(int code, String message);

    // 切换账号、注销
    void change(String message);

}
