/*
 * Thin entry points. Each one creates a new HttpTask with the method name, URL, params and
 * optional headers, then starts it. The plain variants pass null headers; otherwise HttpTask
 * receives the same arguments.
 */
package com.dy.dysdklib.http;

import java.util.Map;

/**
 * 描述：发起GET、POST请求，结果在主线程回调
 */
public class HttpClient {

    // GET请求
    public static void get(String url, Map<String, String> params, HttpCallback callback) {
        new HttpTask("GET", url, params, null, callback).start();
    }

    // 带请求头的GET请求
    public static void getWithHeader(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        new HttpTask("GET", url, params, headers, callback).start();
    }

    // POST请求
    public static void post(String url, Map<String, String> params, HttpCallback callback) {
        new HttpTask("POST", url, params, null, callback).start();
    }

    // 带请求头的POST请求
    public static void postWithHeader(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        new HttpTask("POST", url, params, headers, callback).start();
    }

}
