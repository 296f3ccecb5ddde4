/*
 * Opens HttpURLConnection requests and wraps their outcome in an HttpResponse without reading any
 * body. get and post set up the connection through openConnection, apply headers, connect, and
 * collect the status code, content length and both streams. Any exception along the way, including
 * one from reading the status, becomes an HttpResponse that carries only the exception, after the
 * connection is disconnected.
 */
package com.dy.dysdklib.http;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 描述：这个类是用来建立链接的
 */

class HttpRequest {
    private static final String boundary = UUID.randomUUID().toString();

    /**
     * 此方法是用来建立链接那请求数据的、
     * @param url
     * @param headers
     * @return
     */
    HttpResponse get(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        HttpResponse response = null;
        try {
            connection = openConnection(url, "GET");
            connection.setDoInput(true);
            if (headers != null) setHeaders(connection, headers);
            connection.connect();
            response = readResponse(connection);
        } catch (Exception e) {
            response = handleException(connection, e);
        }
        return response;
    }

    /**
     *  在此方法将数据提交给后台数据
     * @param url
     * @param params
     * @param contentType
     * @param headers
     * @return
     */
    HttpResponse post(String url, String params, String contentType, Map<String, String> headers) {
        HttpURLConnection connection = null;
        HttpResponse response = null;
        try {
            connection = openConnection(url, "POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Content-Type and custom headers are applied before connect(), since
            // HttpURLConnection rejects property changes once it is connected.
            if (!TextUtils.isEmpty(contentType)) connection.setRequestProperty("Content-Type", contentType);
            if (headers != null) setHeaders(connection, headers);
            connection.connect();
            // A null or empty params string sends no body at all. Otherwise the body is written as
            // UTF-8 and the writer is closed to flush it.
            if (!TextUtils.isEmpty(params)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                writer.write(params);
                writer.close();
            }
            response = readResponse(connection);
        } catch (Exception e) {
            response = handleException(connection, e);
        }
        return response;
    }

    /**
     * 建立链接
     * @param url 接口地址
     * @param method 请求方式
     * @return
     */
    private HttpURLConnection openConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The 10-second connect and 15-second read timeouts apply to every request. Exceeding
        // either one throws, which lands in handleException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        return connection;
    }

    private void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
    }

    /**
     * The streams are returned open and unread, and whoever consumes them, such as
     * HttpCallback.readStream, must close them.
     */
    private HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        HttpResponse response = new HttpResponse();
        response.statusCode = connection.getResponseCode();
        response.contentLength = connection.getContentLength();
        response.inputStream = connection.getInputStream();
        response.errorStream = connection.getErrorStream();
        return response;
    }

    private HttpResponse handleException(HttpURLConnection connection, Exception e) {
        if (connection != null) connection.disconnect();
        e.printStackTrace();
        HttpResponse response = new HttpResponse();
        // Only exception is set here; the status code, length and streams keep their HttpResponse
        // defaults.
        response.exception = e;
        return response;
    }
}
