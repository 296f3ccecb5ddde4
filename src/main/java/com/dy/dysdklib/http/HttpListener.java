package com.dy.dysdklib.http;

/**
 * 描述：HTTP请求状态回调接口
 */

public interface HttpListener {

    /**
     * http请求回调成功方法
     * @param statusCode 状态码
     * @param response 请求返回的数据
     */
    void onSuccess(int statusCode, String response);

    /**
     * http请求回调失败方法
     * @param statusCode 状态码
     * @param error 错误信息
     */
    void onError(int statusCode, String error);

}
