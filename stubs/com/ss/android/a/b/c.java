// 替身：字节跳动统计 SDK 的入口类（混淆后的短名 com.ss.android.a.b.c），只记录并打印收到的调用。
package com.ss.android.a.b;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class c {
    private static final String TAG = "TeaStub";
    // 最近收到的调用，供测试查看
    private static final LinkedList<String> CALLS = new LinkedList<>();

    // onResume
    public static void a(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    // onPause
    public static void b(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    // 用 f 构造的配置初始化
    public static void a(f config) {
        record("init " + config);
    }

    public static void a(boolean flag) {
        record("a(" + flag + ")");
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
