/*
 * Called once the update check is done, it reports init success with the message "success" to the
 * initializer's listener if one is set.
 */
package com.galneza.module.init;

/**
 * 更新检查结束后向游戏报告初始化成功
 */
class UpdateListener {
    final SdkInitializer initializer;

    UpdateListener(SdkInitializer sdkInitializer) {
        this.initializer = sdkInitializer;
    }

    void onFinish() {
        if (initializer.listener != null) {
            initializer.listener.Success("success");
        }
    }
}
