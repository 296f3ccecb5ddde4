/*
 * Before each test it starts SdkStandInServer, points the SDK at it, grants the phone and storage
 * permissions and clears the SDK's static state; after each test it stops the server. The helpers
 * find views by resource name through ResourceHelper and move Robolectric's main looper forward,
 * because results from background requests appear only once it runs.
 */
package com.dy.dysdklib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.ui.ResourceHelper;
import com.galneza.remote.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.SdkStandInServer;

/** Starts the stand-in server for each test and points the SDK at it; small helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkStandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = SdkStandInServer.start(0);
        // The URL goes into both the dysdk.base_url property and ApiConfig before any screen
        // opens, so requests built from either one reach this server.
        System.setProperty("dysdk.base_url", server.baseUrl());
        ApiConfig.getInstance().setDomain(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so screens that check these permissions go ahead without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // These statics outlive a test; resetting them keeps a listener or a finished init from
        // the last test out of this one.
        GameSdkLogic.checkInit = false;
        Delegate.initListener = null;
        Delegate.loginListener = null;
        Delegate.payListener = null;
        // the float manager is kept in a static field, which would carry a test's game into the next
        Field floatManager = GameSdkLogic.class.getDeclaredField("floatManager");
        floatManager.setAccessible(true);
        // The field is private, so reflection is needed, and the target is null because the field
        // is static.
        floatManager.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background HTTP answers post to it). */
    protected static void await(BooleanSupplier condition) {
        // Polls for at most 15 seconds; fail throws and ends the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check so answers already posted are handled first; the sleep then
            // gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void later(long seconds) {
        // Moves the main looper's clock forward by the given seconds and runs the delayed tasks
        // that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next screen the SDK started, built from its Intent as Android would. */
    protected <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the SDK's own intent, so its extras reach the new screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the SDK starts a screen of the given class and builds it. */
    protected <T extends Activity> T awaitNext(Class<T> cls) {
        // peek leaves the intent queued for next to take.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(cls);
    }

    /** A plain form POST to the stand-in (what a player's other device would do). */
    protected String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput(true) turns the request into a POST; getInputStream throws IOException for
        // an error status.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    protected static <V extends View> V view(Activity activity, String name) {
        V v = activity.findViewById(ResourceHelper.getId(activity, name));
        assertNotNull(name, v);
        return v;
    }

    protected static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    protected static void click(Activity activity, String name) {
        view(activity, name).performClick();
        // Idles after the click so that work the handler posted has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(String name) {
        return app.getString(ResourceHelper.getStringId(app, name));
    }
}
