/*
 * Handles the error dialog's retry button by closing the dialog and calling start on the same
 * initializer again.
 */
package com.galneza.module.init;

import android.content.DialogInterface;

/**
 * 错误框的“重试”：重新发起初始化
 */
class RetryClickListener implements DialogInterface.OnClickListener {
    final SdkInitializer initializer;

    RetryClickListener(SdkInitializer sdkInitializer) {
        this.initializer = sdkInitializer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        initializer.start();
    }
}
