/*
 * Holds the reset-password response; the only value it exposes is data.open_id, and getData
 * returns null when the response has no data.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：找回密码接口返回
 */
public class BindPhoneBean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 找回密码结果
     */
    public static class Data {

        // 用户id
        private String open_id;

        public String getOpen_id() {
            return open_id;
        }
    }
}
