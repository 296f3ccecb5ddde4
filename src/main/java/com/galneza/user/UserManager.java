/*
 * Lazily created singleton that reads a logged_in flag from the galneza_user preferences file.
 * init must run before isLoggedIn can answer true, and nothing here writes the flag.
 */
package com.galneza.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户状态：只记一个是否已登录的标志
 */
public class UserManager {
    private volatile static UserManager instance;
    private static final String SP_NAME = "galneza_user";
    private static final String KEY_LOGGED_IN = "logged_in";
    private SharedPreferences sp;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the stored preferences object holds no Activity.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // 未 init 时视为未登录
    public boolean isLoggedIn() {
        return sp != null && sp.getBoolean(KEY_LOGGED_IN, false);
    }
}
