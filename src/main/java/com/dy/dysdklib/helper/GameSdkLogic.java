/*
 * Entry layer the game calls into: it forwards init, login, pay, role submission and account
 * switching to LoginManager, and mirrors the host Activity's lifecycle to show, hide and destroy
 * the floating menu and report analytics. All shared state lives in statics. checkInit gates the
 * login, pay and role calls. Delegate.loginListener must be set through OnCreate or
 * OnOneActivityCreate before sdkLogin or ChangeUser run. floatManager is created once and reused
 * across activities. The float appears only when the stored FLOAT_ENABLED value is "1"; on resume
 * it also needs the stored "loginsuccess" flag to be "true", which close and onDestroy reset to
 * "false".
 */
package com.dy.dysdklib.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.dy.dysdklib.analytics.AnalyticsTracker;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.LoginManager;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.CommomDialog;
import com.dy.dysdklib.floattwo.FloatManager;
import com.dy.dysdklib.sdkutil.ActivityLifecycleHelper;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.ui.ResourceHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: gamesdk登陆逻辑
 */
public class GameSdkLogic {
    private volatile static GameSdkLogic sdkLogic;
    private static FloatManager floatManager;
    /**
     * Set outside this class; while it is false, sdkLogin, sdkPay and subGameInfoMethod report
     * "请先初始化" instead of calling LoginManager.
     */
    public static boolean checkInit;


    public GameSdkLogic() {
    }

    public static GameSdkLogic getInstance() {
        if (sdkLogic == null) {
            synchronized (GameSdkLogic.class) {
                if (sdkLogic == null) {
                    sdkLogic = new GameSdkLogic();
                }
            }
        }
        return sdkLogic;
    }

    // 初始化sdk
    public void sdkInit(final Activity activity, boolean auto, InitListener listener) {
        // new Handler() binds to the calling thread's Looper, so sdkInit must run on a thread that
        // has one, such as the main thread; close later replaces this handler.
        handler = new Handler();
        LoginManager.getInstance().login(activity, auto, listener);

        // The callback runs on getGoogleID's background thread. An id of exactly 32 characters is
        // stored as "googleid"; anything else, including the empty string sent on failure, stores
        // the MAC address instead, which SdkConfig.getUniqueDeviceId reads later.
        getGoogleID(activity, new GoogleIdCall() {
            @Override
            public void onCall(String googleid) {
                Logger.log("", "@@-----googleid---" + googleid);
                if (googleid.length() == 32) {
                    SpUtils.put(activity, "googleid", googleid);
                } else {
                    SpUtils.put(activity, "googleid", NetworkUtils.getInstance().getMacAddress(activity));
                }
            }
        });
    }

    public static void exit(Activity activity) {
        // Only a cached login record is updated; when there is none, the float is still closed.
        User user = DBhelper.QueryLoginData(activity);
        if (user != null) {
            DBhelper.UpdateData(activity, user.getId());
        }
        close(activity);
    }

    public void sdkLogin(final Activity activity) {
        if (checkInit) {
            LoginManager.getInstance().autoLogin(activity);
        } else {
            // Reports through the listener stored by OnCreate or OnOneActivityCreate, so one of
            // those must run first.
            Delegate.loginListener.Fail(1001, "请先初始化");
        }
    }

    public static void ChangeUser(Activity activity) {
        LoginManager.getInstance().switchAccount(activity);
        // close hides the float and clears "loginsuccess" before the game is told about the
        // switch.
        close(activity);
        Delegate.loginListener.change("切换账号");
    }

    public void Exit(Activity activity) {
        LoginManager.getInstance().clearLoginAccount(activity);
        close(activity);
    }

    /**
     * 显示退出游戏确认框
     */
    public static void onBack(Activity activity, ExitCall exitCall) {
        new CommomDialog(activity, ResourceHelper.getStyle(activity, "dialog"), "", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // One of Confirm or Cancle runs per click, and the dialog is dismissed afterwards
                // in both cases.
                if (confirm) {
                    exitCall.Confirm();
                } else {
                    exitCall.Cancle();
                }
                dialog.dismiss();
            }
        }).setTitle("您确定退出游戏吗？").show();
    }

    public void sdkPay(Activity activity, MVPPayBean mvpPayBean, PayListener payListener) {
        if (checkInit) {
            LoginManager.getInstance().pay(activity, mvpPayBean, payListener);
        } else {
            payListener.ErrorMsg("请先初始化");
        }
    }

    public void subGameInfoMethod(Activity activity, int type, MVPPlayerBean playerBean, GameRoleCallBack callBack) {
        if (checkInit) {
            LoginManager.getInstance().submitRole(activity, type, playerBean, callBack);
        } else {
            callBack.ErrorMsg("请先初始化");
        }
    }

    public static void showfloat(Activity activity) {
        Logger.log("", "THREAD---" + Thread.currentThread().getName());
        String floatSwitch = SpUtils.get(activity, ConfigKeys.FLOAT_ENABLED, "").toString();
        // Unlike onResume, this does not check "loginsuccess", so the float shows whenever the
        // switch is "1".
        if (floatSwitch.equals("1")) {
            // The first Activity passed in is kept by the shared FloatManager; later calls reuse
            // that object and only show it again.
            if (floatManager == null) {
                floatManager = new FloatManager(activity);
                floatManager.show(true);
            } else {
                floatManager.show(true);
            }
        }
    }

    public static void OnLaucherCreate(Activity activity) {

    }

    public static void OnCreate(Activity activity, LoginListerer listener) {
        Delegate.loginListener = listener;
    }

    public static void OnOneActivityCreate(Activity activity, LoginListerer listener) {
        Delegate.loginListener = listener;
    }

    /**
     * Shared between sdkInit and close; whichever assigned it last wins.
     */
    public static Handler handler = null;


    /**
     * Posted by close so that hideFloat runs on the main thread, whatever thread close was called
     * from.
     */
    public static Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            if (floatManager != null) {
                floatManager.hideFloat();
            }
        }
    };

    public static void close(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
        String floatSwitch = SpUtils.get(activity, ConfigKeys.FLOAT_ENABLED, "").toString();
        // Cleared before hiding, so a later onResume does not bring the float back until the flag
        // is "true" again.
        SpUtils.put(activity, "loginsuccess", "false");
        if (floatSwitch.equals("1")) {
            handler.post(runnableUi);
        }
    }

    public static void onStop(Activity activity) {

    }

    public static void onStart() {

    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onResume(Activity mActivity) {
        // Both values are read as strings; the float needs the switch to be "1" and the flag to be
        // "true" at the same time.
        String loginsuccess = (String) SpUtils.get(mActivity, "loginsuccess", "false");
        String floatSwitch = SpUtils.get(mActivity, ConfigKeys.FLOAT_ENABLED, "").toString();
        if (floatSwitch.equals("1") && loginsuccess.equals("true")) {
            if (floatManager == null) {
                floatManager = new FloatManager(mActivity);
                floatManager.show(true);
            } else {
                floatManager.show(true);
            }
        }
        ActivityLifecycleHelper.getInstance().onResume(mActivity);
        // START_APP is logged after this on every resume, not only the first one, so each return
        // to the foreground reports it again.
        AnalyticsManager.getInstance().onResume(mActivity);
        // 上报启动APP事件
        AnalyticsTracker.getInstance().logStartApp();

    }

    public static void onRestart(Activity activity) {

    }

    public static void onPause(Activity mActivity) {
        AnalyticsManager.getInstance().onPause(mActivity);
    }

    public static void onDestroy(Activity mActivity) {
        String floatSwitch = SpUtils.get(mActivity, ConfigKeys.FLOAT_ENABLED, "").toString();
        // Cleared as in close, so the float stays hidden on the next resume.
        SpUtils.put(mActivity, "loginsuccess", "false");
        if (floatSwitch.equals("1")) {
            // This only destroys the float; the static field keeps the reference, so a later
            // showfloat or onResume reuses the same object instead of creating a new one.
            if (floatManager != null) {
                floatManager.destroyFloat();
            }
        }
        ActivityLifecycleHelper.getInstance().onDestroy(mActivity);

    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onConfigurationChanged(Configuration data) {

    }

    public void getGoogleID(Context context, GoogleIdCall callback) {
        // A new single-thread executor is created per call; shutdown right after execute still
        // lets the queued task finish, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the lookup ends in onCall(""), so the callback is still
                    // invoked when no id can be read.
                    callback.onCall(AdvertisingIdClient.getGoogleAdId(context.getApplicationContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCall(""); // 取不到广告id：回调里改存mac地址
                }
            }
        });
        executor.shutdown();
    }

}
