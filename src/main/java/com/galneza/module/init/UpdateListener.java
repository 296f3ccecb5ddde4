package com.galneza.module.init;

/**
 * 更新检查结束后向游戏报告初始化成功
 */
class UpdateListener {
    final SdkInitializer outer;

    UpdateListener(SdkInitializer sdkInitializer) {
        this.outer = sdkInitializer;
    }

    void onFinish() {
        if (outer.listener != null) {
            outer.listener.Success("success");
        }
    }
}
