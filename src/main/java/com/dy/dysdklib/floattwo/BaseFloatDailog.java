/*
 * Base for floating windows: it keeps the given Activity for subclasses, which implement show().
 */
package com.dy.dysdklib.floattwo;

import android.app.Activity;

/**
 * 悬浮窗口基类
 */
public abstract class BaseFloatDailog {

    protected Activity mActivity;

    public BaseFloatDailog(Activity activity) {
        this.mActivity = activity;
    }

    public abstract void show();
}
