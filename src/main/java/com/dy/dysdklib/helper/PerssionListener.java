/*
 * Permission request result, each outcome reported with a message string.
 */
package com.dy.dysdklib.helper;

/**
 * 描述：权限申请结果回调
 */
public interface PerssionListener {

    void Success(String msg);

    void ErrorMsg(String msg);

}
