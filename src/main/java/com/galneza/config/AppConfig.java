/*
 * Holds package, channel and init settings in static fields that any code in the process can read.
 * cachingInitData keeps the latest InitDao in memory and also saves it as Gson JSON under
 * init_data in the galneza_config preferences file.
 */
package com.galneza.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galneza.remote.bean.InitDao;
import com.google.gson.Gson;

/**
 * 应用配置：包信息、渠道号以及初始化接口返回的数据
 */
public class AppConfig {
    public static int appId;//应用id
    public static String appKey;//应用key
    public static String packageName;//包名
    public static int versionCode;//版本号
    public static String versionName;//版本名
    public static String channel;//渠道号
    public static InitDao initDao;//最近一次初始化返回的数据

    private static final String SP_NAME = "galneza_config";
    private static final String KEY_INIT_DATA = "init_data";

    /**
     * 缓存初始化数据：内存里一份，SharedPreferences 里存一份 json
     */
    public static void cachingInitData(Context context, InitDao data) {
        initDao = data;
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously, but the memory copy is set first, so readers in this
        // process see the new data at once.
        sp.edit().putString(KEY_INIT_DATA, new Gson().toJson(data)).apply();
    }
}
