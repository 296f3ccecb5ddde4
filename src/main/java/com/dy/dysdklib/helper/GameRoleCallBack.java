/*
 * Role upload result: Success carries a code, ErrorMsg a message.
 */
package com.dy.dysdklib.helper;

/**
 * 描述：角色信息上报回调
 */
public interface GameRoleCallBack {

    void Success(int code);

    void ErrorMsg(String message);

}
