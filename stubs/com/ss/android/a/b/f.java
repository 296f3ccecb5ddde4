// 替身：字节跳动统计 SDK 的初始化配置构造器（混淆后的短名 com.ss.android.a.b.f），只保存传入的值。
package com.ss.android.a.b;

import android.content.Context;

public class f {
    private String appId;
    private String appName;
    private int channel;

    private f() {
    }

    // 开始构造（这里用不到 context）
    public static f a(Context context) {
        return new f();
    }

    // appId
    public f a(String appId) {
        this.appId = appId;
        return this;
    }

    // 应用名
    public f b(String appName) {
        this.appName = appName;
        return this;
    }

    // 渠道号
    public f a(int channel) {
        this.channel = channel;
        return this;
    }

    // 构造完成，配置就是构造器本身
    public f a() {
        return this;
    }

    @Override
    public String toString() {
        return "appId=" + appId + ",name=" + appName + ",channel=" + channel;
    }
}
