package com.dy.dysdklib.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 描述：HTTP请求  收发请求
 */

class HttpTask {

    private Thread thread;

    /**
     * 发送HTTP请求 收发请求
     *
     * @param method   请求方式
     * @param url      接口
     * @param params   请求 的参数
     * @param headers  请求 写字段
     * @param callback 请求结果回调
     */
    HttpTask(String method, String url, Map<String, String> params, Map<String, String> headers, final HttpCallback callback) {
        // Only "GET" and "POST" are handled, case-sensitively. Any other method leaves thread
        // null, so start() does nothing and the callback is never called. A null method throws
        // NullPointerException here.
        switch (method) {
            case "GET"://GET请求方式
                startGet(url, params, headers, callback);
                break;
            case "POST"://POST请求方式
                // POST always passes null json, so the body is the form-encoded params.
                startPost(url, params, null, headers, callback);
                break;
        }
    }

    /**
     * GET请求方式
     * @param url 接口地址
     * @param params 请求参数
     * @param headers 表头数据
     * @param callback
     */
    private void startGet(final String url, final Map<String, String> params, final Map<String, String> headers, final HttpCallback callback) {
        // This only builds the thread. Nothing is sent until start().
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                HttpResponse response = httpRequest.get(buildUrl(url, params), headers);
                // Only exactly 200 counts as success. 201, 204 and every other status go to
                // dispatchError.
                if (response.statusCode == 200) {
                    callback.dispatchSuccess(response);
                } else {
                    callback.dispatchError(response);
                }
            }
        });
    }

    /**
     *
     * @param url 接口地址
     * @param params 请求参数
     * @param json json参数
     * @param headers 表头数据
     * @param callback
     */
    private void startPost(final String url, final Map<String, String> params, final String json,
                           final Map<String, String> headers, final HttpCallback callback) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                HttpResponse response = httpRequest.post(url, buildBody(params, json), resolveContentType(params, json), headers);
                if (response.statusCode == 200) {
                    callback.dispatchSuccess(response);
                } else {
                    callback.dispatchError(response);
                }
            }
        });
    }

    /**
     * Keys and values are URL-encoded as in encodeForm, in map iteration order, e.g. {a=1} gives
     * url + "?a=1". An empty non-null map leaves url unchanged.
     */
    private String buildUrl(String url, Map<String, String> params) {
        String result = url;
        if (null != params && !params.isEmpty()) {
            result = url + "?" + encodeForm(params);
        }
        return result;
    }

    /**
     * params take precedence over json. With params null and json empty, there is no body.
     */
    private String buildBody(Map<String, String> params, String json) {
        return params != null ? encodeForm(params) : TextUtils.isEmpty(json) ? null : json;
    }

    /**
     * Both keys and values are encoded here with URLEncoder's form rules, so a space becomes "+".
     */
    private String encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (isFirst) isFirst = false;
                else sb.append("&");
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The JSON type is set only when the body is the raw string json. Form bodies get no Content-Type
     * from here.
     */
    private String resolveContentType(Map<String, String> params, String json) {
        if (params == null && !TextUtils.isEmpty(json)) {
            return "application/json;charset=utf-8";
        }
        return null;
    }

    /**
     * Each task's thread can be started once. A second start() throws IllegalThreadStateException.
     */
    void start() {
        if (thread != null) {
            thread.start();
        }
    }

}
