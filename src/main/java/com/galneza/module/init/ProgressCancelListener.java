/*
 * Runs when the init progress dialog is cancelled and only logs it; the init request keeps going,
 * and its result is still delivered.
 */
package com.galneza.module.init;

import android.content.DialogInterface;

import com.galneza.utils.LogUtils;

/**
 * 进度框被取消：只记日志，请求仍在进行，结果照常回调
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final SdkInitializer initializer;

    ProgressCancelListener(SdkInitializer sdkInitializer) {
        this.initializer = sdkInitializer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtils.print("初始化进度框被取消");
    }
}
