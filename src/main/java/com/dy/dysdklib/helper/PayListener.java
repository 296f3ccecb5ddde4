/*
 * Payment result: success or error, each with a message, or cancel with none.
 */
package com.dy.dysdklib.helper;

/**
 * 描述：支付结果回调
 */
public interface PayListener {

    void Success(String message);

    void ErrorMsg(String message);

    void Cancel();

}
