/*
 * Defines the contract a channel adapter meets for the game: init, login, role reporting, pay,
 * exit, account switching and forwarding of each Activity lifecycle call. Most results come back
 * through the listener objects passed in. Only loginResult, exit and startWelcomanie return a
 * boolean, and the three map methods return a HashMap.
 */
package com.dordavex.rh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dordavex.rh.entity.GameRoleInfo;
import com.galneza.common.ApiListenerInfo;
import com.galneza.common.ExitListener;
import com.galneza.common.InitListener;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.pay.SjyxPaymentInfo;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 渠道适配接口：游戏通过它调用各渠道 SDK
 */
public interface IAdapter {
    // 登录
    void login(Activity activity, ApiListenerInfo listener);

    // 账号注销/切换的回调
    void setLogoutLisenter(UserApiListenerInfo logoutLisenter);

    // 上报角色信息
    void setGameRoleInfo(Activity activity, GameRoleInfo info);

    GameRoleInfo getGameRoleInfo();

    boolean loginResult(int requestCode, String resultMsg, JSONObject resultData);

    // 初始化
    void init(Activity activity, String appId, JSONObject dataInfo, HashMap<String, Object> map, InitListener listener);

    // 退出，返回 true 表示渠道自己处理了退出
    boolean exit(Activity activity, ExitListener mExitLis);

    /**
     * Application-level hooks take a Context rather than an Activity, because they are tied to the
     * app and not to one screen.
     */
    void onApplicationInit(Context context);

    void applicationDestroy(Context context);

    boolean startWelcomanie(Activity activity);

    // 支付
    void pay(Activity activity, JSONObject json, SjyxPaymentInfo paymentInfo, GameRoleInfo levelinfo, ApiListenerInfo listener);

    HashMap<String, Object> getInitMap(HashMap<String, Object> map);

    HashMap<String, Object> getLoginMap(HashMap<String, Object> map);

    HashMap<String, Object> getPayMap(HashMap<String, Object> map);

    // 生命周期
    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * GameActivity forwards only onCreate, onResume, onPause and onDestroy; the other hooks are
     * not called there.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    // 切换账号
    void switchUser(Activity activity, String channel);
}
