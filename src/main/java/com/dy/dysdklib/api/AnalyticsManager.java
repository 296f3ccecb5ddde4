/*
 * Lazily created singleton that hands activity pause and resume, a one-time setup built from the
 * activity, app id, app name and channel id, and several flag and value updates to external
 * library calls. Every method also writes a debug log line under TAG.
 */
package com.dy.dysdklib.api;

import android.app.Activity;

import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.sdkutil.Logger;

public class AnalyticsManager {

    private volatile static AnalyticsManager instance;
    private final String TAG = AnalyticsManager.class.getSimpleName();

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the volatile field makes other threads see a fully constructed object.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null)
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        return instance;
    }
    public void onPause( Activity context){
        com.ss.android.a.b.c.b(context);
        Logger.d(TAG,"TeaAgent----onPause--》");
    }
    public void onResume( Activity context){
        com.ss.android.a.b.c.a(context);
        Logger.d(TAG,"TeaAgent----onResume--》");
    }
    public void init(final Activity context, String appId, String appName,int channelId){
        // Chains the activity, appId, appName and channelId through a builder-style call and
        // passes the built result on in one statement.
        com.ss.android.a.b.c.a(com.ss.android.a.b.f.a(context).a(appId).b(appName).a(channelId).a());
        com.ss.android.a.b.c.a(false);
        Logger.d(TAG,"TeaAgent----init--》");
    }
    public void setLogin(){
        Logger.d(TAG,"TeaAgent----setLogin--》");
        // Passes the ConfigKeys.KEY_TEA_LOGIN constant with true; setRegister below does the same
        // with its own key.
        com.ss.android.a.e.b.a(ConfigKeys.KEY_TEA_LOGIN,true);
    }
    public void setUpdateLevel( int level){
        Logger.d(TAG,"TeaAgent----setUpdateLevel--》");
        // The level passed in here comes from SdkManager.submitRoleLevel, which calls this only
        // after the server accepted the level change.
        com.ss.android.a.e.b.a(level);
    }
    public void setRegister(){
        Logger.d(TAG,"TeaAgent----setRegister--》");
        com.ss.android.a.e.b.b(ConfigKeys.KEY_TEA_REGISTER,true);
    }
    public void setPurchase(int price){
        Logger.d(TAG,"TeaAgent----setPurchase--》");
        // Every text argument is the same fixed string and the boolean is always true, so price is
        // the only value that differs between calls.
        com.ss.android.a.e.b.a("zhifu","zhifu","zhifu",1,"zhifu","zhifu",true,price);
    }
    
    
}
