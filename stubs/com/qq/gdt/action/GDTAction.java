// 替身：腾讯广点通行为上报 SDK（com.qq.gdt.action.GDTAction），只记录并打印收到的调用，不上报。
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GDTAction {
    private static final String TAG = "GDTAction";
    // 最近上报的行为名，供测试查看
    private static final LinkedList<String> ACTIONS = new LinkedList<>();

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d(TAG, "init " + userActionSetId);
        record("init");
    }

    public static void logAction(String action) {
        Log.d(TAG, "logAction " + action);
        record(action);
    }

    /**
     * extInfo is only logged, not recorded or sent; the real SDK reports it along with the action.
     */
    public static void logAction(String action, JSONObject extInfo) {
        Log.d(TAG, "logAction " + action + " " + extInfo);
        record(action);
    }

    // 最近的行为名（最多 20 个），最早的在前
    public static synchronized List<String> actions() {
        return new ArrayList<>(ACTIONS);
    }

    private static synchronized void record(String name) {
        ACTIONS.add(name);
        if (ACTIONS.size() > 20) {
            ACTIONS.removeFirst();
        }
    }
}
