package com.dy.dysdklib.http;

import java.io.InputStream;

/**
 * 描述：一次HTTP请求的结果（由 HttpRequest 填写，HttpCallback 读取）
 */
class HttpResponse {

    // 状态码，请求异常时为 0
    int statusCode;
    // 内容长度
    int contentLength;
    // 返回的数据流
    InputStream inputStream;
    // 错误数据流
    InputStream errorStream;
    // 请求异常
    Exception exception;

}
