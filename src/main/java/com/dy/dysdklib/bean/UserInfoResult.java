/*
 * Holds the user-info response: username, the bound mobile (null when none is bound) and
 * is_real_name, which is 1 when verified and 0 when not. A missing is_real_name reads as 0.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：用户信息接口返回
 */
public class UserInfoResult {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 用户信息
     */
    public static class Data {

        // 用户名
        private String username;
        // 绑定的手机号，未绑定为 null
        private String mobile;
        // 是否已实名：1是 0否
        private int is_real_name;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public int getIs_real_name() {
            return is_real_name;
        }
    }
}
