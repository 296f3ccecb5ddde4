/*
 * A single-method callback interface; implementers react when onFinish is called at the
 * countdown's end.
 */
package com.dy.dysdklib.sdkutil;

/**
 * 描述：验证码倒计时结束回调
 */
public interface CountDownListener {

    void onFinish();

}
