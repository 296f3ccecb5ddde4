/*
 * Carries a login outcome to the game; GameActivity's login listener casts its result to this type
 * and reads uid and token. The fields have no checks, and result stays false until it is set.
 */
package com.dordavex.rh.entity;

/**
 * 登录结果，交给游戏
 */
public class RHUserInfo {
    private String message;//提示信息
    private boolean result;//是否成功
    private String uid;//用户id
    private String token;//登录令牌
    private String nick;//昵称

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
