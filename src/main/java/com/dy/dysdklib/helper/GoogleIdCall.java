/*
 * Single-method callback that receives the Google advertising id string.
 */
package com.dy.dysdklib.helper;

/**
 * 描述：谷歌广告id回调
 */
public interface GoogleIdCall {

    void onCall(String googleid);

}
