/*
 * Builds and sends the fusion init request with Retrofit and RxJava 1. init merges the caller's
 * params with app_id and channel, and getApi supplies a Retrofit client for the current ApiConfig
 * domain. The call adapter runs the request on the io scheduler, and observeOn moves the result to
 * the main thread. The Api client is cached and rebuilt only when the domain changes.
 */
package com.galneza.remote;

import android.os.Handler;
import android.os.Looper;

import com.galneza.remote.bean.InitDao;
import com.galneza.remote.http.result.ApiResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 融合初始化接口：Retrofit + RxJava1，在 io 线程请求，结果回到主线程
 */
public class ApiService {
    private volatile static ApiService instance;
    // 主线程调度器：把任务 post 到主线程的 Handler
    private final Scheduler mainThread = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });
    private String baseUrl;//当前 retrofit 对应的地址
    private Api api;

    private ApiService() {
    }

    public static ApiService getInstance() {
        if (instance == null) {
            synchronized (ApiService.class) {
                if (instance == null) {
                    instance = new ApiService();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化请求，app_id 和 channel 作为表单字段一起提交
     */
    public Observable<Result<ApiResult<InitDao>>> init(String appId, String channel, HashMap<String, String> params) {
        Map<String, Object> fields = new HashMap<>();
        if (params != null) {
            fields.putAll(params);
        }
        // Set after putAll, so these two always override same-named entries in params, such as the
        // app_id from ParamsBuilder; null becomes "" because Retrofit's field map does not accept
        // null values.
        fields.put("app_id", appId == null ? "" : appId);
        fields.put("channel", channel == null ? "" : channel);
        return getApi().init(fields).observeOn(mainThread);
    }

    // 域名可能被初始化结果替换，地址变了就重建 retrofit
    private synchronized Api getApi() {
        String domain = ApiConfig.getInstance().getDomain();
        // Strips every trailing slash and then adds exactly one, since Retrofit needs a base url
        // ending in a slash; "host//" and "host" both become "host/" and share one client.
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        String url = domain + "/";
        if (api == null || !url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            api = retrofit.create(Api.class);
            baseUrl = url;
        }
        return api;
    }

    interface Api {
        @FormUrlEncoded
        @POST("api/fusion/init")
        Observable<Result<ApiResult<InitDao>>> init(@FieldMap Map<String, Object> fields);
    }
}
