/*
 * Holds the phone and account register response in the same shape as the login result: open_id and
 * session_token under data, with no status.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：手机号注册、账号注册接口返回
 */
public class PhoneRegisterResultBean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 注册结果
     */
    public static class Data {

        // 用户id
        private String open_id;
        // 登录token
        private String session_token;

        public String getOpen_id() {
            return open_id;
        }

        public String getSession_token() {
            return session_token;
        }
    }
}
