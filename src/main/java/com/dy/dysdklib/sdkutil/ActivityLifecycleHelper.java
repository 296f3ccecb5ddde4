/*
 * Process-wide singleton that remembers the last resumed Activity; callers forward onResume and
 * onDestroy to it.
 */
package com.dy.dysdklib.sdkutil;

import android.app.Activity;

/**
 * 描述：记录当前前台的Activity
 */
public class ActivityLifecycleHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static ActivityLifecycleHelper instance;
    private Activity currentActivity;

    private ActivityLifecycleHelper() {
    }

    public static ActivityLifecycleHelper getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleHelper.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleHelper();
                }
            }
        }
        return instance;
    }

    // 记录前台的Activity
    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    // 销毁时不再持有
    public void onDestroy(Activity activity) {
        // The reference is cleared only when the destroyed activity is the remembered one, so
        // destroying a background activity keeps the newer reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

}
