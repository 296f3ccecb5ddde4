/*
 * Lazily created process-wide holder for the app id, the mark name, the application context and
 * the API domain. setDomain replaces the domain only with a non-empty value, and getDomain falls
 * back to ApiUrls.getBaseUrl until one is set, so callers always get some base address.
 */
package com.galneza.remote;

import android.content.Context;
import android.text.TextUtils;

import com.dy.dysdklib.config.ApiUrls;

/**
 * 请求配置：应用信息和接口域名
 */
public class ApiConfig {
    private volatile static ApiConfig instance;
    private Context context;//应用上下文
    private int appId;
    private String markName;//包的标记名（meta-data markname）
    // 初始化接口返回新域名前为空，此时用和 SDK 相同的基础地址设置
    private volatile String domain;

    private ApiConfig() {
    }

    public static ApiConfig getInstance() {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig();
                }
            }
        }
        return instance;
    }

    public void setAppInfo(int appId, String markName) {
        this.appId = appId;
        this.markName = markName;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held.
        this.context = context.getApplicationContext();
    }

    /**
     * 设置新域名；新域名为空时保留原来的
     */
    public void setDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            this.domain = domain;
        }
    }

    public String getDomain() {
        // Reads the volatile field once, so the empty check and the returned value see the same
        // domain even if setDomain runs in between.
        String current = domain;
        return TextUtils.isEmpty(current) ? ApiUrls.getBaseUrl() : current;
    }
}
