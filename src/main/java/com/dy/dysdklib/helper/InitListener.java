/*
 * Init result; both Success and Fail carry a code and a message.
 */
package com.dy.dysdklib.helper;

/**
 * 描述：初始化结果回调
 */
public interface InitListener {

    void Success(int code, String message);

    void Fail(int code, String message);

}
