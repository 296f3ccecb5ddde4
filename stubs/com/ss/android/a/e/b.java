// 替身：字节跳动统计 SDK 的事件上报类（混淆后的短名 com.ss.android.a.e.b），只记录并打印收到的事件。
package com.ss.android.a.e;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class b {
    private static final String TAG = "TeaStub";
    // 最近收到的调用，供测试查看
    private static final LinkedList<String> CALLS = new LinkedList<>();

    // 登录事件
    public static void a(String method, boolean success) {
        record("a(" + method + "," + success + ")");
    }

    // 升级事件
    public static void a(int level) {
        record("a(" + level + ")");
    }

    // 注册事件
    public static void b(String method, boolean success) {
        record("b(" + method + "," + success + ")");
    }

    // 付费事件
    public static void a(String type, String name, String id, int num, String channel, String currency,
                         boolean success, int amount) {
        record("a(" + type + "," + name + "," + id + "," + num + "," + channel + "," + currency + ","
                + success + "," + amount + ")");
    }

    // 最近的调用（最多 20 条），最早的在前
    public static synchronized List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    private static synchronized void record(String call) {
        Log.d(TAG, call);
        CALLS.add(call);
        if (CALLS.size() > 20) {
            CALLS.removeFirst();
        }
    }
}
