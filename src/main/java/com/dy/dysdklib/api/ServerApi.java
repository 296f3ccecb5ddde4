/*
 * Thin singleton wrappers, each sending the caller's map unchanged to one ApiUrls endpoint through
 * HttpManager with headers and relaying both callbacks as they come. No parameters, timestamps or
 * signatures are added here, so callers such as SdkManager.guestLogin must build the complete map,
 * signature included.
 */
package com.dy.dysdklib.api;

import android.content.Context;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;

import java.util.HashMap;

public class ServerApi {

    private volatile static ServerApi instance;

    /**
     * A private constructor forces all callers through getInstance.
     */
    private ServerApi() {
    }

    public static ServerApi getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    /**
     * Posts to the SMS code endpoint; the code and raw JSON or error text reach the caller's
     * listener untouched.
     */
    public void sendSmsCode(Context context, HashMap<String, String> maps, final HttpListener listener) {
        HttpManager.getInstance().postWithHeader(context, ApiUrls.getSmsCodeUrl(), maps, new HttpListener() {
            @Override
            public void onSuccess(int code, String json) {
                listener.onSuccess(code, json);
            }

            @Override
            public void onError(int code, String errorMsg) {
                listener.onError(code, errorMsg);
            }
        });
    }

    /**
     * Used by SdkManager.guestLogin, whose map is already signed before it arrives here.
     */
    public void reportDevice(Context context, HashMap<String, String> maps, final HttpListener listener) {
        HttpManager.getInstance().postWithHeader(context, ApiUrls.getDeviceReportUrl(), maps, new HttpListener() {
            @Override
            public void onSuccess(int code, String json) {
                listener.onSuccess(code, json);
            }

            @Override
            public void onError(int code, String errorMsg) {
                listener.onError(code, errorMsg);
            }
        });
    }

    /**
     * The only wrapper that sends a GET; the map is passed to getWithHeader as it stands.
     */
    public void getUserInfo(Context context, HashMap<String, String> maps, final HttpListener listener) {
        HttpManager.getInstance().getWithHeader(context, ApiUrls.getUserInfoUrl(), maps, new HttpListener() {
            @Override
            public void onSuccess(int code, String json) {
                listener.onSuccess(code, json);
            }

            @Override
            public void onError(int code, String errorMsg) {
                listener.onError(code, errorMsg);
            }
        });
    }

    /**
     * Posts to the account login endpoint; any reading of the JSON is left to the listener.
     */
    public void accountLogin(Context context, HashMap<String, String> maps, final HttpListener listener) {
        HttpManager.getInstance().postWithHeader(context, ApiUrls.getAccountLoginUrl(), maps, new HttpListener() {
            @Override
            public void onSuccess(int code, String json) {
                listener.onSuccess(code, json);
            }

            @Override
            public void onError(int code, String errorMsg) {
                listener.onError(code, errorMsg);
            }
        });
    }

}
