/*
 * Holds the one-click register response: status, an error description, and under data the
 * generated username and password along with open_id and session_token. Of the register responses
 * here, only this one carries a status and a password.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：一键注册接口返回
 */
public class QuickResultBean {

    // 状态码，200为成功
    private int status;
    // 错误描述
    private String error_description;
    private Data data;

    /**
     * A missing status reads as 0, not 200.
     */
    public int getStatus() {
        return status;
    }

    public String getError_description() {
        return error_description;
    }

    public Data getData() {
        return data;
    }

    /**
     * 注册的账号
     */
    public static class Data {

        // 用户名
        private String username;
        // 密码
        private String password;
        // 用户id
        private String open_id;
        // 登录token
        private String session_token;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getOpen_id() {
            return open_id;
        }

        public String getSession_token() {
            return session_token;
        }
    }
}
