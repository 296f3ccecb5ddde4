/*
 * Public entry point for login, account switching, auto login, payment and role submission. Each
 * method checks stored login state through SdkConfig, network state through NetworkUtils, or
 * phone-state permission before handing off to LoginBase, SdkManager or an SDK screen. Results go
 * either to the listener passed in or to the shared static listeners in Delegate, so
 * Delegate.loginListener must be set before switchAccount, clearLoginAccount or autoLogin runs.
 * pay and submitRole refuse to work until a login has been stored.
 */
package com.dy.dysdklib.api;

import android.app.Activity;
import android.content.Intent;

import com.dy.dysdklib.base.LoginBase;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.PermissionHelper;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.helper.PayListener;
import com.dy.dysdklib.helper.PerssionListener;
import com.dy.dysdklib.ui.AutomaticLandingActivity;
import com.dy.dysdklib.ui.SdkLoginActivity;

public class LoginManager {

    private volatile static LoginManager instance;

    /**
     * The class has no fields, so an extra instance made through this public constructor behaves
     * the same as the shared one.
     */
    public LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts login; permissions are requested first, but login goes on whatever the result.
     */
    public void login(final Activity activity, final boolean auto, final InitListener listener) {

        // Resets the stored "loginsuccess" value to the string "false" before each attempt, so a
        // value from an earlier attempt does not carry over into this one.
        SpUtils.put(activity, "loginsuccess", "false");
        // When phone-state permission is already held, the prompt is skipped and login starts at
        // once.
        if (PermissionHelper.getInstance().hasPhoneStatePermission(activity)) {
            LoginBase.login(activity, auto, listener);
        } else {

            PermissionHelper.getInstance().requestBasicPermissions(activity, new PerssionListener() {
                @Override
                public void Success(String msg) {

                    LoginBase.login(activity, auto, listener);

                }

                @Override
                public void ErrorMsg(String msg) {

                    LoginBase.login(activity, auto, listener);

                }
            });

        }

    }

    /**
     * Logs the current account out and opens the login screen.
     */
    public void switchAccount(Activity activity) {

        // A null result means no stored login; only the login screen and the change notice then
        // follow.
        User user = DBhelper.QueryLoginData(activity);
        if (user != null) {
            DBhelper.UpdateData(activity, user.getId());
        }
        activity.startActivity(new Intent(activity, SdkLoginActivity.class));
        // Delegate.loginListener is dereferenced without a null check, so it must already be set.
        Delegate.loginListener.change("切换账号");

    }

    /**
     * Logs the current account out without opening the login screen.
     */
    public void clearLoginAccount(Activity activity) {

        User user = DBhelper.QueryLoginData(activity);
        if (user != null) {
            DBhelper.UpdateData(activity, user.getId());
        }
        // Sends the same change notice as switchAccount, so the game sees one event for both ways
        // of leaving an account.
        Delegate.loginListener.change("切换账号");

    }

    /**
     * Three outcomes: no stored login opens the login screen; a stored login without network
     * reports code 900 through Delegate.loginListener rather than a passed listener; a stored
     * login with network opens AutomaticLandingActivity.
     */
    public void autoLogin(Activity activity) {
        if (!SdkConfig.getInstance().isLoggedIn(activity)) {
            activity.startActivity(new Intent(activity, SdkLoginActivity.class));
        } else {
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                Delegate.loginListener.Fail(900, "请检查您的网络");
            } else {
                activity.startActivity(new Intent(activity, AutomaticLandingActivity.class));
            }
        }
    }

    public void pay(final Activity activity, final MVPPayBean payBean, final PayListener listener) {
        if (!SdkConfig.getInstance().isLoggedIn(activity)) {
            // Without a stored login, the error goes straight to the listener and no order request
            // is made.
            listener.ErrorMsg("请先登陆");
        } else {
            SdkManager.getInstance().createOrder(activity, payBean, listener);
            // Stored whatever createOrder reports, including its no-network error, so
            // Delegate.payListener points at this listener even when no payment screen opens.
            Delegate.payListener = listener;
        }
    }

    /**
     * A type of 0 submits the role, any other value submits a level change.
     */
    public void submitRole(Activity activity, int type, final MVPPlayerBean playerBean, final GameRoleCallBack listener) {
        // Uses the same stored-login gate as pay; the role callback gets the error and nothing is
        // sent.
        if (!SdkConfig.getInstance().isLoggedIn(activity)) {
            listener.ErrorMsg("请先登陆");
        } else {
            // Only exactly 0 takes the role path; 1, 2 or -1 all go to the level path.
            if (type == 0) {
                SdkManager.getInstance().submitRole(activity, playerBean, listener);
            } else {
                SdkManager.getInstance().submitRoleLevel(activity, playerBean, listener);
            }
        }
    }
}
