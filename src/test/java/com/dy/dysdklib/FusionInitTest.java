/*
 * Runs SdkInitializer against the server's fusion init reply, which each case chooses through
 * server.fusionInit, installApp and giftImg. start builds a fresh Activity and initializer and
 * records each InitListener outcome in said; awaitAlert and press drive the AlertDialogs the
 * initializer shows. On success a welcome prompt appears, and both of its buttons end in Success.
 * Busy, 5xx and unreachable hosts get a dialog whose positive button repeats the request and whose
 * negative button reports fail. A 404 only shows a toast, and null data fails.
 */
package com.dy.dysdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galneza.common.InitListener;
import com.galneza.config.AppConfig;
import com.galneza.module.init.SdkInitializer;
import com.galneza.remote.ApiConfig;
import com.galneza.wight.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The fusion startup request and each of its outcomes. */
public class FusionInitTest extends SdkTestBase {
    /**
     * Outcomes in order; each case checks or clears it before the next start.
     */
    private final List<String> said = new ArrayList<>();
    private Activity game;

    private SdkInitializer start() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInitializer init = new SdkInitializer(game, "ch", new InitListener() {
            public void Success(String m) { said.add("Success"); }
            public void fail(String m) { said.add("fail"); }
        });
        init.start();
        return init;
    }

    /** Waits for a new alert dialog after the one given (null = any) and checks its message. */
    private static AlertDialog awaitAlert(AlertDialog before, String message) {
        // Comparing against before skips the dialog already handled, because getLatestAlertDialog
        // keeps returning it until a new one is shown.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(d).getMessage()), String.valueOf(shadowOf(d).getMessage()).contains(message));
        return d;
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        await(() -> true);
    }

    @Test
    public void successCachesTheDataFetchesTheGiftAndPassesTheUpdatePrompt() {
        // With installApp set, success shows the welcome prompt checked below; giftImg is the
        // image URL expected to land in the cache.
        server.installApp = 1;
        server.giftImg = server.baseUrl() + "/img/gift.png";
        start();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LoadingDialog && progress.isShowing());
        assertEquals("正在初始化...", ((TextView) progress.findViewById(
                game.getResources().getIdentifier("tipTextView", "id", game.getPackageName()))).getText().toString());

        AlertDialog prompt = awaitAlert(null, "欢迎来到游戏");
        // The loading dialog is gone once the prompt shows, yet Success is held back until a
        // button is pressed.
        assertTrue(!progress.isShowing() && said.isEmpty());
        assertEquals(server.baseUrl(), AppConfig.initDao.getDomain());
        // The cache file is named img_ plus the hex hashCode of the image URL, so each URL maps to
        // its own file.
        File gift = new File(app.getCacheDir(), "img_" + Integer.toHexString(server.giftImg.hashCode()));
        await(gift::exists);
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Success"), said);

        // confirming opens the download and hands on too
        start();
        // Passing the earlier prompt makes awaitAlert wait for the new one that this second start
        // shows.
        press(awaitAlert(prompt, "欢迎来到游戏"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(server.baseUrl() + "/download/game.apk", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(List.of("Success", "Success"), said);
    }

    @Test
    public void busyNetworkErrorAnd5xxOfferARetryThatAsksAgain() throws Exception {
        // Binding port 0 and then closing the socket gives a port with nothing listening, used for
        // the unreachable-host case.
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        AlertDialog last = null;
        for (String mode : new String[] {"busy", "500", "dead"}) {
            if (mode.equals("dead")) {
                ApiConfig.getInstance().setDomain("http://127.0.0.1:" + dead);
            } else {
                server.fusionInit = mode;
            }
            start();
            // Expected text per mode: the busy message, the 500 status, or for the dead host an
            // error text containing :port.
            last = awaitAlert(last, mode.equals("busy") ? "服务器繁忙" : mode.equals("500") ? "服务器异常:500" : ":" + dead);
            assertTrue(said.isEmpty());
            // The reply mode and the domain are put back before retry is pressed, so the repeated
            // request succeeds and Success is the only outcome.
            server.fusionInit = "ok";
            ApiConfig.getInstance().setDomain(server.baseUrl());
            press(last, DialogInterface.BUTTON_POSITIVE);
            await(() -> said.size() == 1);
            assertEquals(List.of("Success"), said);
            said.clear();
        }
        // "不了" reports the failure
        server.fusionInit = "busy";
        start();
        // With busy kept, the negative button reports fail instead of asking again.
        press(awaitAlert(last, "服务器繁忙"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("fail"), said);
    }

    @Test
    public void clientErrorToastsAndNullDataFails() {
        server.fusionInit = "404";
        start();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A 404 shows the status in a toast and dismisses the loading dialog without calling
        // either listener method.
        await(() -> "请检查网络:404".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(said.isEmpty() && !progress.isShowing());

        server.fusionInit = "null";
        start();
        // Null data ends in fail without any retry dialog.
        await(() -> !said.isEmpty());
        assertEquals(List.of("fail"), said);
    }
}
