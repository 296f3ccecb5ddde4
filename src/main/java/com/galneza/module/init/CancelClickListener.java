/*
 * Handles the error dialog's negative button: it closes the dialog, then reports failure with the
 * message "fail" to the initializer's listener if one is set.
 */
package com.galneza.module.init;

import android.content.DialogInterface;

/**
 * 错误框的“不了”：向游戏报告初始化失败
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final SdkInitializer initializer;

    CancelClickListener(SdkInitializer sdkInitializer) {
        this.initializer = sdkInitializer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (initializer.listener != null) {
            initializer.listener.fail("fail");
        }
    }
}
