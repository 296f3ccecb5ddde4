/*
 * Provides a process-wide singleton that fronts HttpClient for GET and POST calls, with or without
 * a dyzyphone header taken from ConfigKeys. Each call first checks connectivity and, with no
 * network, fails at once on the caller's thread with code 1005. Otherwise it logs the request and
 * hands HttpClient a StringCallback whose handlers log and forward. Successful bodies pass through
 * handleResponse, which reads the JSON status field and turns anything other than "200" into an
 * onError carrying the server's status and error_description.
 */
package com.dy.dysdklib.http;

import android.content.Context;

import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.bean.CommonResultBean;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：SDK所有Http请求都使用到的帮助类
 */
public class HttpManager {

    public String tag = HttpManager.class.getSimpleName();
    /**
     * volatile plus the second null check inside the lock lets getInstance skip locking once the
     * instance exists, while still publishing a fully built object to other threads.
     */
    private volatile static HttpManager instance;

    private HttpManager() {
    }

    /**
     * 单例模式
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * 用HttpClient进行get请求
     *
     * @param context  上下文
     * @param url      请求地址
     * @param params   请求参数 请求参数
     * @param listener http状态的回调接口
     */
    public void get(final Context context, String url, final Map<String, String> params,
                    final HttpListener listener) {
        // The check comes before any logging or request, so with no network the listener's onError
        // runs synchronously, before get returns.
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {//判断网络是否正常
            listener.onError(1005, "请检查您的网络");//网络不可用回调接口
            return;
        }
        Logger.log(tag, "HttpGet------->url-----" + url);
        HttpClient.get(url, params, new HttpCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {//get 请求成功回调方法
                // When delivered through HttpCallback.dispatchSuccess, this handler runs on the
                // main thread, so the listener is called there too.
                Logger.log(tag, "HttpGet------->url-----" + response);
                handleResponse(response, listener);
            }

            @Override
            public void onError(int statusCode, String error) {//请求失败方法
                Logger.log(tag, "HttpGet------->url-----" + error);
                // HTTP-level failures skip handleResponse and reach the listener with the
                // transport status and message exactly as given.
                listener.onError(statusCode, error);
            }
        });
    }

    /**
     * 用HttpClient进行带请求头的get请求
     *
     * @param context  上下文
     * @param url      请求地址
     * @param params   请求参数 请求参数
     * @param listener http状态的回调接口
     */
    public void getWithHeader(final Context context, String url, final Map<String, String> params,
                              final HttpListener listener) {
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.onError(1005, "请检查您的网络");
            return;
        }
        Logger.log(tag, "HttpBGet------->url-----" + url);
        // A fresh map is built per call, holding a single header whose value is
        // ConfigKeys.DYZY_PHONE.
        Map<String, String> headers = new HashMap<>();
        headers.put("dyzyphone", ConfigKeys.DYZY_PHONE);
        HttpClient.getWithHeader(url, params, headers, new HttpCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(tag, "HttpBGet------->url-----" + response);
                handleResponse(response, listener);
            }

            @Override
            public void onError(int statusCode, String error) {
                Logger.log(tag, "HttpBGet------->url-----" + error);
                listener.onError(statusCode, error);
            }
        });
    }

    /**
     * 用HttpClient进行post请求
     *
     * @param context  上下文
     * @param url      请求地址
     * @param wrapper  请求参数
     * @param listener http状态的回调接口
     */
    public void post(final Context context, String url, Map<String, String> wrapper, final HttpListener listener) {
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.onError(1005, "请检查您的网络");
            return;
        }
        Logger.log(tag, "HttpPost------->url-----" + url);
        // wrapper must not be null, because toString() is called on it before the request is sent.
        Logger.log(tag, "HttpPost------->wrapper-----" + wrapper.toString());
        HttpClient.post(url, wrapper, new HttpCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(tag, "HttpPost------->url-----" + response);
                handleResponse(response, listener);
            }

            @Override
            public void onError(int statusCode, String error) {
                Logger.log(tag, "HttpPost------->url-----" + error);
                listener.onError(statusCode, error);
            }
        });
    }

    /**
     * 用HttpClient进行带请求头的post请求
     *
     * @param context  上下文
     * @param url      请求地址
     * @param wrapper  请求参数
     * @param listener http状态的回调接口
     */
    public void postWithHeader(final Context context, String url, final Map<String, String> wrapper, final HttpListener listener) {
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.onError(1005, "请检查您的网络");
            return;
        }
        Logger.log(tag, "HttpPost------->url-----" + url);
        Logger.log(tag, "HttpPost------->wrapper-----" + wrapper.toString());
        Map<String, String> headers = new HashMap<>();
        headers.put("dyzyphone", ConfigKeys.DYZY_PHONE);
        HttpClient.postWithHeader(url, wrapper, headers, new HttpCallback.StringCallback() {

            @Override
            public void onSuccess(String response) {
                Logger.log(tag, "HttpPost------->response-----" + response);
                handleResponse(response, listener);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                Logger.log(tag, "HttpPost------->errorMessage-----" + errorMessage);
                listener.onError(statusCode, errorMessage);
            }
        });
    }

    /**
     * 封装HTTP,统一返回的数据
     *
     * @param response 请求返回的数据
     * @param listener http状态的回调接口
     */
    private void handleResponse(String response, HttpListener listener) {
        // Compares the status field as text. For example, a body whose status reads as "401" goes
        // to onError with the status and error_description that CommonResultBean parses from that
        // same body, while a "200" body is passed on whole.
        if (!JsonUtils.getString(response, "status").equals("200")) {
            //请求失败
            CommonResultBean commonResultBean = JsonUtils.fromJson(response, CommonResultBean.class);
            listener.onError(commonResultBean.getStatus(), commonResultBean.getError_description());
        } else {//请求成功
            // The raw response text is passed on unchanged with a fixed 200, so listeners parse
            // their own payload.
            listener.onSuccess(200, response);
        }
    }

}
