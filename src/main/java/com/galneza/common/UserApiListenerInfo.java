/*
 * Callback the game implements to learn of a logout or an account switch.
 */
package com.galneza.common;

/**
 * 账号注销/切换回调
 */
public interface UserApiListenerInfo {
    void onLogout(Object obj);
}
