/*
 * Starts a login by storing the listener in Delegate.initListener and then calling
 * SdkManager.guestLogin with the activity, the platform id, the secret key and that same listener.
 * The auto flag is only logged.
 */
package com.dy.dysdklib.base;

import android.app.Activity;

import com.dy.dysdklib.api.SdkManager;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.SdkConfig;

/**
 * 类描述: 设备上报, 之后公告与版本检查
 */
public class LoginBase {

    private static final String TAG = LoginBase.class.getSimpleName();

    public static void login(Activity activity, boolean auto, InitListener listener) {
        Logger.log(TAG, "login-----auto=" + auto);
        Delegate.initListener = listener;
        // 签名密钥作为 userToken 传入
        SdkManager.getInstance().guestLogin(activity,
                SdkConfig.getInstance().getPlatformId(activity),
                SdkConfig.getInstance().getSecretKey(activity),
                listener);
    }
}
