/*
 * Sends fixed, named conversion events to GDTAction through a lazily created singleton. Each
 * method is a one-shot report with no state of its own, and the start-app and purchase events also
 * carry a small JSONObject of extra fields.
 */
package com.dy.dysdklib.analytics;

import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {
    /**
     * volatile so that the double-checked lock in getInstance never hands a partly built instance
     * to another thread.
     */
    private volatile static AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    public void logPageView() {
        GDTAction.logAction("PAGE_VIEW");
    }

    public void logRegister() {
        GDTAction.logAction("REGISTER");
    }

    public void logStartApp() {
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("audience_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent even if the put failed, in which case extInfo goes out empty.
        GDTAction.logAction("START_APP",extInfo);
    }

    public void logCompleteOrder() {
        GDTAction.logAction("COMPLETE_ORDER");
    }

    public void logPurchase(String price) {
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("PURCHASE" , extInfo);
    }

}
