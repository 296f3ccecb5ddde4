/*
 * Floating window whose show() only logs the Activity's simple class name; it adds no views,
 * because the menu lives in FloatLogoMenu.
 */
package com.dy.dysdklib.floattwo;

import android.app.Activity;

import com.dy.dysdklib.sdkutil.Logger;

/**
 * 悬浮窗口: 菜单项都由悬浮按钮 FloatLogoMenu 承载, 这里不再添加视图
 */
public class MyFloatDialog extends BaseFloatDailog {

    private final String TAG = MyFloatDialog.class.getSimpleName();

    public MyFloatDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        Logger.log(TAG, "show-----" + mActivity.getClass().getSimpleName());
    }
}
