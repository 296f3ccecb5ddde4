package com.galneza.module.init;

import android.content.DialogInterface;

/**
 * 错误框的“不了”：向游戏报告初始化失败
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final SdkInitializer outer;

    CancelClickListener(SdkInitializer sdkInitializer) {
        this.outer = sdkInitializer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (outer.listener != null) {
            outer.listener.fail("fail");
        }
    }
}
