/*
 * Application subclass that initializes the GDT action SDK with the application context each time
 * the application object is created.
 */
package com.dy.dysdklib.helper;

import android.app.Application;

import com.qq.gdt.action.GDTAction;

/**
 * 腾讯 GDT SDK action init
 */
public class HXActionApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GDTAction.init(getApplicationContext(), "", "");
    }
}
