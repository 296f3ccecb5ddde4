/*
 * Runs a host game through the whole SDK path as a chain of callbacks. onCreate hooks the adapter
 * and a logout listener and starts SdkInitializer; its success calls initSdk, whose success calls
 * login, whose success reports the role and starts a payment. Each step starts only from the
 * previous listener's success, so a failure at any stage is printed and the chain stops there.
 * Every result goes through print, which records it in the shared events list that
 * GameExampleRunner polls to learn when payment has finished.
 */
package com.zalranix.hxyx;

import android.app.Activity;
import android.os.Bundle;

import com.dordavex.rh.channel.newrh.IAdapterImpl;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.galneza.common.ApiListenerInfo;
import com.galneza.common.InitListener;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.module.init.SdkInitializer;
import com.galneza.pay.SjyxPaymentInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part, and no more: a game that starts the SDK, logs in, reports its role and pays,
 * printing what each listener receives.
 */
public class GameActivity extends Activity {
    /**
     * Static so the runner can read it without holding the activity. CopyOnWriteArrayList lets
     * callbacks append while the runner iterates, with no ConcurrentModificationException. Entries
     * are never removed, so they last as long as the class is loaded.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    final IAdapterImpl adapter = new IAdapterImpl();

    /**
     * Each event is kept and echoed to stdout; the runner detects payment by an entry that starts
     * with "pay:".
     */
    static void print(String what) {
        events.add(what);
        System.out.println("[game] " + what);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifecycle calls are forwarded to the adapter here and in onResume, onPause and onDestroy
        // below.
        adapter.onCreate(this);
        adapter.setLogoutLisenter(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object obj) {
                print("logout: " + obj);
            }
        });
        new SdkInitializer(this, "1002", new InitListener() {
            @Override
            public void Success(String message) {
                print("startup: " + message);
                // Adapter init runs only after SdkInitializer reports success.
                initSdk();
            }

            @Override
            public void fail(String message) {
                print("startup failed: " + message);
            }
        }).start();
    }

    private void initSdk() {
        // Passes a null dataInfo and an empty map; success continues to login, failure only
        // prints.
        adapter.init(this, "16", null, new HashMap<String, Object>(), new InitListener() {
            @Override
            public void Success(String message) {
                print("init: " + message);
                login();
            }

            @Override
            public void fail(String message) {
                print("init failed: " + message);
            }
        });
    }

    private void login() {
        adapter.login(this, new ApiListenerInfo() {
            @Override
            public void onSuccess(Object obj) {
                // The cast assumes the adapter hands an RHUserInfo to onSuccess; any other type
                // would throw ClassCastException here.
                RHUserInfo user = (RHUserInfo) obj;
                print("login: uid=" + user.getUid() + " token=" + user.getToken());
                enterServerAndPay();
            }
        });
    }

    private void enterServerAndPay() {
        GameRoleInfo role = new GameRoleInfo();
        role.setScene_Id("enterServer");
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel("1");
        role.setVip("0");
        role.setZoneId("s1");
        role.setZoneName("server 1");
        role.setBalance("0");
        // The role is reported with scene "enterServer" before paying, and the same object is
        // passed to pay as levelinfo.
        adapter.setGameRoleInfo(this, role);

        SjyxPaymentInfo payment = new SjyxPaymentInfo();
        payment.setAmount("6");
        payment.setProductId("gem6");
        payment.setProductname("60 gems");
        // Made unique per run from the epoch milliseconds, e.g. "bill-" followed by a 13-digit
        // number.
        payment.setBillNo("bill-" + System.currentTimeMillis());
        payment.setExtraInfo("");
        payment.setServerId("s1");
        payment.setRoleid("r1");
        payment.setRolename("hero");
        adapter.pay(this, null, payment, role, new ApiListenerInfo() {
            @Override
            public void onSuccess(Object obj) {
                print("pay: " + obj);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume(this);
    }

    @Override
    protected void onPause() {
        // The adapter is told before super here and in onDestroy, while in onResume it runs after
        // super.
        adapter.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adapter.onDestroy(this);
        super.onDestroy();
    }
}
