/*
 * Builds the init request parameters as strings from the arguments, AppConfig and Build, so the
 * form can send them as they are.
 */
package com.galneza.remote.params;

import android.content.Context;
import android.os.Build;

import com.galneza.config.AppConfig;

import java.util.HashMap;

/**
 * 组装请求参数
 */
public class ParamsBuilder {

    /**
     * 初始化接口的参数（值都不为 null，表单提交不接受 null）
     */
    public static HashMap<String, String> buildInitParams(Context context, int appId, String packageName, int loginType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", String.valueOf(appId));
        // A null packageName falls back to the context's own package.
        params.put("package_name", packageName != null ? packageName : context.getPackageName());
        params.put("login_type", String.valueOf(loginType));
        // versionCode is 0 and versionName is empty until AppConfig is filled in.
        params.put("version_code", String.valueOf(AppConfig.versionCode));
        params.put("version_name", AppConfig.versionName != null ? AppConfig.versionName : "");
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        params.put("model", String.valueOf(Build.MODEL));
        return params;
    }
}
