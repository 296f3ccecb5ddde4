/*
 * Subclasses implement onNext(ApiResult) for 2xx bodies and may override networkError, clientError
 * and serverError, whose default versions only log the tag with the error or status code. tag2 is
 * stored for subclasses and is not read here.
 */
package com.galneza.remote.http;

import com.galneza.remote.http.result.ApiResult;
import com.galneza.utils.LogUtils;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;
import rx.Subscriber;

/**
 * 把 Result 分流：网络异常、4xx、5xx 各走自己的方法，2xx 交给 onNext(ApiResult)。
 * 这些情况都不经过 onError。
 */
public abstract class BaseSubscriber<T> extends Subscriber<Result<ApiResult<T>>> {
    protected final String tag;
    protected final String tag2;

    public BaseSubscriber(String tag, String tag2) {
        this.tag = tag;
        this.tag2 = tag2;
    }

    @Override
    public void onNext(Result<ApiResult<T>> result) {
        if (result.isError()) {
            Throwable error = result.error();
            // 解析失败等非 IO 异常也按网络错误处理，让用户可以重试
            IOException e = error instanceof IOException ? (IOException) error : new IOException(String.valueOf(error.getMessage()), error);
            networkError(e);
            return;
        }
        Response<ApiResult<T>> response = result.response();
        int code = response.code();
        if (code >= 200 && code < 300) {
            onNext(response.body());
        } else if (code >= 400 && code < 500) {
            clientError(response);
        } else {
            serverError(response);
        }
    }

    // 2xx 的返回体
    public abstract void onNext(ApiResult<T> result);

    public void networkError(IOException e) {
        LogUtils.print("[" + tag + "] 网络异常: " + e);
    }

    public void clientError(Response<?> response) {
        LogUtils.print("[" + tag + "] 客户端错误: " + response.code());
    }

    public void serverError(Response<?> response) {
        LogUtils.print("[" + tag + "] 服务器错误: " + response.code());
    }
}
