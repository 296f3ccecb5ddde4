/*
 * Runs GameActivity end to end under Robolectric against a SdkStandInServer, acting as the user on
 * every SDK screen. After launching the game it loops for up to 60 seconds. Each pass takes the
 * next started-activity Intent, builds that screen and drives its widgets by resource name; when
 * nothing was started, it idles the main looper so queued callbacks and responses run. The loop
 * ends when GameActivity.events holds a "pay:" entry, and the server is stopped in finally
 * whatever the outcome.
 */
package com.zalranix.hxyx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dy.dysdklib.ui.BindPhoneActivity;
import com.dy.dysdklib.ui.OneclickRegistrationActivity;
import com.dy.dysdklib.ui.ResourceHelper;
import com.dy.dysdklib.ui.SdkLoginActivity;
import com.dy.dysdklib.ui.SdkPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.SdkStandInServer;

/**
 * The start: runs the stand-in server, launches the game and opens each screen the SDK starts from its
 * Intent (under Robolectric startActivity only records it), acting as a user would. Outside the default
 * test run: mvn -B test -Dtest=GameExampleRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExampleRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStandInServer server;

    @Test
    public void playTheGame() throws Exception {
        server = SdkStandInServer.start(0);
        // Set before the game starts; ApiUrls reads this property on every call, so all SDK
        // requests go to this server.
        System.setProperty("dysdk.base_url", server.baseUrl());
        // the user allows the permissions the SDK asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            // setup takes the game through create and resume, which starts the GameActivity
            // callback chain.
            Robolectric.buildActivity(GameActivity.class).setup();
            long deadline = System.currentTimeMillis() + 60000;
            // Ends on payment or at the deadline; the deadline alone does not fail the test, and
            // waitFor below allows another 15 seconds.
            while (!paid() && System.currentTimeMillis() < deadline) {
                Intent intent = shadowOf(app).getNextStartedActivity();
                // No new screen, or an Intent without a component: advance the main looper 100 ms
                // of virtual time, then sleep 10 ms of real time so background work can progress.
                if (intent == null || intent.getComponent() == null) {
                    runLooper(Duration.ofMillis(100));
                    Thread.sleep(10);
                    continue;
                }
                String screen = intent.getComponent().getClassName();
                System.out.println("[screen] " + screen);
                if (screen.equals(SdkLoginActivity.class.getName())) {
                    // a new player: one-click register
                    click(open(SdkLoginActivity.class, intent), "btn_quick_reg");
                } else if (screen.equals(OneclickRegistrationActivity.class.getName())) {
                    Activity a = open(OneclickRegistrationActivity.class, intent);
                    // Only logs the generated account and password; this screen needs no input.
                    System.out.println("[user] account shown: " + text(a, "account_input") + " / " + text(a, "password_input"));
                } else if (screen.equals(BindPhoneActivity.class.getName())) {
                    Activity a = open(BindPhoneActivity.class, intent);
                    set(a, "account_input", "13800138000");
                    click(a, "btn_get_code");
                    // Waits until the server has recorded a code for this number, so the code
                    // typed next is the one it issued.
                    waitFor(() -> server.lastSmsCode("13800138000") != null);
                    set(a, "code_input", server.lastSmsCode("13800138000"));
                    set(a, "password_input", "secret123");
                    click(a, "btn_reset_password");
                    // The bind counts as done when the screen finishes itself; after 15 seconds
                    // the next line reports either outcome.
                    waitFor(a::isFinishing);
                    System.out.println(a.isFinishing() ? "[user] phone bound" : "[user] bind did not finish");
                } else if (screen.equals(SdkPayActivity.class.getName())) {
                    Activity a = open(SdkPayActivity.class, intent);
                    WebView web = a.findViewById(ResourceHelper.getId(a, "webview"));
                    String page = shadowOf(web).getLastLoadedUrl();
                    System.out.println("[user] pay page " + page + ": taps pay");
                    // Takes everything after "order_id=", e.g. a page ending "?order_id=42" gives
                    // "42". This assumes order_id is the last parameter, because the rest of the
                    // string is kept.
                    String order = page.substring(page.indexOf("order_id=") + 9);
                    // Instead of a real tap, the page's WebViewClient is handed the success result
                    // address directly, so SdkPayActivity reacts as it would to that navigation.
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                            server.baseUrl() + "/pay/order/" + order + "/result_success");
                }
            }
            // After the loop, waits up to 15 more seconds for the pay callback.
            waitFor(this::paid);
        } finally {
            server.stop();
        }
    }

    /**
     * Linear scan of the shared list; true once any entry begins with "pay:".
     */
    private boolean paid() {
        for (String e : GameActivity.events) {
            if (e.startsWith("pay:")) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the screen through create and resume so its views exist before they are
        // driven.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, String name) {
        // Views are found by resource name through ResourceHelper; the cast assumes a TextView,
        // which an EditText is.
        return ((TextView) a.findViewById(ResourceHelper.getId(a, name))).getText().toString();
    }

    private static void set(Activity a, String name, String value) {
        ((TextView) a.findViewById(ResourceHelper.getId(a, name))).setText(value);
    }

    private static void click(Activity a, String name) {
        a.findViewById(ResourceHelper.getId(a, name)).performClick();
    }

    private static void runLooper(Duration d) {
        // idleFor advances the paused main looper's clock and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls with the same idle-and-sleep step as the main loop for at most 15 seconds and
        // returns quietly on timeout, so callers check the state themselves.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            runLooper(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
