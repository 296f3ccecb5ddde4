/*
 * Exercises GameSdkLogic end to end from the game's side. Before each test a fresh Activity is
 * registered with OnCreate, with one Calls object serving as every listener. Calls turns each
 * callback into a line in log, so tests compare the whole log or its tail as text. Server
 * behaviour is picked per test through fields such as version, force, noticeDisplay and noData.
 * Most flows are gated by the static GameSdkLogic.checkInit, which tests either set directly or
 * reach through sdkInit. loginScreen and logIn are static and take any SdkTestBase, so the login
 * path can be shared.
 */
package com.dy.dysdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import com.dy.dysdklib.api.SdkManager;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.helper.LoginListerer;
import com.dy.dysdklib.helper.PayListener;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.ui.NoticeActivity;
import com.dy.dysdklib.ui.SdkLoginActivity;
import com.dy.dysdklib.ui.SdkPayActivity;
import com.dy.dysdklib.ui.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Init, notice, update, pay, role report and switch account / logout / exit from the game's side, through the real screens and the stand-in server. */
public class GameFlowTest extends SdkTestBase {

    /** Every callback the game gets, one line each. */
    static class Calls implements InitListener, LoginListerer, PayListener, GameRoleCallBack {
        /**
         * One line per callback, in arrival order.
         */
        final List<String> log = new ArrayList<>();
        /**
         * Success and Fail are overloaded across the four listener interfaces; the prefix of each
         * line (init, fail, login, paid, role) tells which one fired.
         */
        public void Success(int code, String msg) { log.add("init " + code + " " + msg); }
        public void Fail(int code, String msg) { log.add("fail " + code + " " + msg); }
        public void Success(String uid, String token, String nick) { log.add("login " + uid + " " + token); }
        public void change(String msg) { log.add("change " + msg); }
        public void Success(String msg) { log.add("paid " + msg); }
        public void ErrorMsg(String msg) { log.add("error " + msg); }
        public void Cancel() { log.add("cancel"); }
        public void Success(int code) { log.add("role " + code); }

        boolean has(String line) {
            return log.contains(line);
        }
    }

    final Calls calls = new Calls();
    Activity host;

    @Before
    public void hostGame() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // OnCreate hands calls to the SDK as the game's listener, which is how ChangeUser and Exit
        // later reach change() without being given a listener.
        GameSdkLogic.OnCreate(host, calls);
    }

    /** Opens the login screen as the game does (init done, no saved account). */
    static SdkLoginActivity loginScreen(SdkTestBase t, Activity host) {
        // Setting checkInit skips the real init; otherwise sdkLogin refuses with fail 1001, as the
        // pay test shows.
        GameSdkLogic.checkInit = true;
        GameSdkLogic.getInstance().sdkLogin(host);
        return t.next(SdkLoginActivity.class);
    }

    /** Logs in through the login screen; returns the screen. */
    static SdkLoginActivity logIn(SdkTestBase t, Activity host, Calls calls, String name, String pw) {
        SdkLoginActivity login = loginScreen(t, host);
        type(login, "account_input", name);
        type(login, "password_input", pw);
        click(login, "btn_login");
        // The screen finishes only after the login is accepted, so waiting on isFinishing puts the
        // log check after the callback.
        await(login::isFinishing);
        // The log text is the failure message, so a failed login shows every callback received.
        assertTrue(calls.log.toString(), calls.log.get(calls.log.size() - 1).startsWith("login "));
        return login;
    }

    private void logIn() throws IOException {
        // The registration reply is not checked; the login that follows asserts success instead.
        post("/api/user/register", "username=player1&password=secret1");
        logIn(this, host, calls, "player1", "secret1");
        // Login can start a follow-up screen; clearing the queue keeps it from being taken as the
        // next screen later.
        shadowOf(app).clearNextStartedActivities();
    }

    // ---- SDK init ----

    @Test
    public void initAsksPermissionsThenDeviceNoticeVersionAndSucceeds() {
        // Denying READ_PHONE_STATE, with a rationale to show, makes init ask for it before sending
        // any request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        later(0);
        // The request runs through a fragment tagged dysdk_permission; its result is fed back by
        // hand below with request code 1024.
        Fragment asking = host.getFragmentManager().findFragmentByTag("dysdk_permission");
        assertNotNull("permissions asked", asking);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Nothing reaches the game while the permission answer is pending.
        assertTrue(calls.log.isEmpty());

        // the player refuses: init goes on all the same
        asking.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> calls.has("init 200 初始化成功"));
        assertTrue(GameSdkLogic.checkInit);
        assertEquals("1", SpUtils.get(app, ConfigKeys.FLOAT_ENABLED, ""));            // the notice's buoy status
        assertEquals(server.baseUrl() + "/page/account", SpUtils.get(app, ConfigKeys.KEY_ACCOUNT_U, "")); // the version check
        // With no notice to show and no newer version, init starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // no Play services here: the ad id falls back to the MAC address
        await(() -> !"".equals(SpUtils.get(app, "googleid", "")));
        assertEquals(NetworkUtils.getInstance().getMacAddress(app), SpUtils.get(app, "googleid", ""));
    }

    @Test
    public void initWithoutNetworkFailsWithTheCodesMessage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init fails at once with code 1005 and checkInit stays false;
        // fetchNotice reports code 1 with the same message.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        await(() -> !calls.log.isEmpty());
        assertEquals("[fail 1005 请检查您的网络]", calls.log.toString());
        assertFalse(GameSdkLogic.checkInit);
        calls.log.clear();
        SdkManager.getInstance().fetchNotice(host, calls);
        assertEquals("[fail 1 请检查您的网络]", calls.log.toString());
    }

    @Test
    public void versionDataWithoutAVersionIsNoUpdateWithoutDataInitFails() {
        // A null version counts as no update, so init still succeeds.
        server.version = null;
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        await(() -> calls.has("init 200 初始化成功"));
        server.noticeUrl = server.baseUrl() + "/page/notice";
        server.noticeDisplay = 1;
        // Second init with the notice on: the result arrives only after the notice closes, as the
        // second log line.
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        click(awaitNext(NoticeActivity.class), "close_btn");
        await(() -> calls.log.size() == 2);
        assertEquals("init 200 初始化成功", calls.log.get(1));

        // With no data on the version path, the check run by closing the notice fails, reported as
        // fail 200.
        server.noData.add("/api/sdk/version");
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        NoticeActivity notice = awaitNext(NoticeActivity.class);
        click(notice, "close_btn");
        await(() -> calls.log.size() == 3);
        assertEquals("fail 200 初始化失败", calls.log.get(2));
        assertTrue(notice.isFinishing());
        server.noticeDisplay = 0;
        // No notice and no init data make init fail directly; checkInit is reset first so the
        // assertFalse below shows this call did not set it.
        server.noData.add("/api/sdk/init");
        GameSdkLogic.checkInit = false;
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        await(() -> calls.log.size() == 4);
        assertEquals("fail 200 初始化失败", calls.log.get(3));
        assertFalse(GameSdkLogic.checkInit);
    }

    // ---- notice ----

    @Test
    public void noticeIsShownAndItsCloseRunsTheVersionCheck() {
        server.noticeUrl = server.baseUrl() + "/page/notice";
        server.noticeDisplay = 1;
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        NoticeActivity notice = awaitNext(NoticeActivity.class);
        assertEquals(server.noticeUrl, shadowOf((WebView) view(notice, "webview")).getLastLoadedUrl());
        // checkInit stays false while the notice is open; closing it runs the version check, which
        // sets it.
        assertFalse(GameSdkLogic.checkInit);

        click(notice, "close_btn");
        await(() -> calls.has("init 200 初始化成功"));
        assertTrue(GameSdkLogic.checkInit);
        assertTrue(notice.isFinishing());
    }

    // ---- update ----

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() {
        // Server version 2 opens UpdateActivity; without force, the skip button btn_quick_reg is
        // hidden.
        server.version = "2";
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        UpdateActivity update = awaitNext(UpdateActivity.class);
        assertEquals(View.GONE, view(update, "btn_quick_reg").getVisibility());

        // Install permission and mounted storage are both set before the download is started.
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(update, "btn_login");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();   // the last one shown

        // the code ends the process after starting the installer; Robolectric only records it
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a content URI for download/game.apk rather than a
        // file path.
        assertEquals(Uri.parse("content://com.zalranix.hxyx.provider/download/game.apk"), install.getData());
        // The whole 48 KiB download must be in external storage before the installer starts.
        assertEquals(48 * 1024, new File(Environment.getExternalStorageDirectory(), "download/game.apk").length());
        await(() -> shadowOf(progress).hasBeenDismissed());
        assertTrue(progress.getProgress() > 900);
        // The update path never calls the game's listener.
        assertTrue(calls.log.isEmpty());
    }

    @Test
    public void updateSkipShownWhenForcedReportsInitSuccess() {
        server.version = "2";
        // force 1 shows btn_quick_reg; pressing it reports init success with an empty message and
        // sets checkInit.
        server.force = 1;
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        UpdateActivity update = awaitNext(UpdateActivity.class);
        assertEquals(View.VISIBLE, view(update, "btn_quick_reg").getVisibility());
        click(update, "btn_quick_reg");
        assertEquals("[init 200 ]", calls.log.toString());
        assertTrue(GameSdkLogic.checkInit);
        assertTrue(update.isFinishing());
    }

    // ---- pay ----

    private static MVPPayBean order() {
        MVPPayBean p = new MVPPayBean();
        p.setAmount(6f);
        p.setProduct_id("gem60");
        p.setProduct_name("60 宝石");
        p.setCp_order_id("cp-1");
        p.setCp_role_id("r1");
        p.setCp_role_name("hero");
        return p;
    }

    private SdkPayActivity payPage() {
        // sdkPay creates the order on the server and opens the pay page with that order_id in its
        // URL.
        GameSdkLogic.getInstance().sdkPay(host, order(), calls);
        SdkPayActivity pay = awaitNext(SdkPayActivity.class);
        String orderId = pay.getIntent().getStringExtra("order_id");
        assertEquals(server.baseUrl() + "/pay/page?order_id=" + orderId,
                shadowOf((WebView) view(pay, "webview")).getLastLoadedUrl());
        return pay;
    }

    /** The stand-in's pay page links to .../pay/order/{id}/{what}; the pay screen catches them. */
    private static void follow(SdkPayActivity pay, String what) {
        WebView web = view(pay, "webview");
        // Turns .../pay/page?order_id=X into .../pay/order/X/ and appends what; for order 7 and
        // close the link ends /pay/order/7/close.
        String url = pay.getIntent().getStringExtra("Url").replaceFirst("/pay/page\\?order_id=(.*)", "/pay/order/$1/") + what;
        // shouldOverrideUrlLoading must return true, showing the pay screen took the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    @Test
    public void payCreatesAnOrderAndItsSuccessUrlConfirmsIt() throws IOException {
        logIn();
        SdkPayActivity pay = payPage();
        follow(pay, "result_success");
        // The success link confirms the order before paid is reported and the screen finishes.
        await(() -> calls.has("paid 支付成功"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payCloseAndBackCancelAndFailUrlReportsAnError() throws IOException {
        logIn();
        SdkPayActivity pay = payPage();
        follow(pay, "close");
        assertTrue(pay.isFinishing());
        pay = payPage();
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        pay = payPage();
        follow(pay, "result_fail");
        assertTrue(pay.isFinishing());
        // subList skips the login line; close and back both cancel, and result_fail gives ErrorMsg
        // with an empty message.
        assertEquals("[cancel, cancel, error ]", calls.log.subList(1, calls.log.size()).toString());
    }

    @Test
    public void payAndLoginRefusedBeforeInitAndPayRefusedLoggedOut() {
        // Before init, both pay and login refuse; once checkInit is forced with no saved user, pay
        // refuses for the missing login, and no screen is started.
        GameSdkLogic.getInstance().sdkPay(host, order(), calls);
        GameSdkLogic.getInstance().sdkLogin(host);
        GameSdkLogic.checkInit = true;
        GameSdkLogic.getInstance().sdkPay(host, order(), calls);
        assertEquals("[error 请先初始化, fail 1001 请先初始化, error 请先登陆]", calls.log.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- role report ----

    @Test
    public void roleTypeZeroSubmitsTheRoleOthersTheLevel() throws IOException {
        logIn();
        MVPPlayerBean p = new MVPPlayerBean();
        p.setRoleid("r1");
        p.setRolename("hero");
        p.setRolelv("37");
        p.setRolevip("0");
        p.setServerid("s1");
        p.setServername("一区");
        // Type 0 submits the role and answers role 200 without a(37) showing up in
        // com.ss.android.a.e.b's calls().
        GameSdkLogic.getInstance().subGameInfoMethod(host, 0, p, calls);
        await(() -> calls.has("role 200"));
        assertFalse(com.ss.android.a.e.b.calls().contains("a(37)"));
        // Any other type, 1 here, sends the level; the log size of 3 counts the login line and
        // both role replies.
        GameSdkLogic.getInstance().subGameInfoMethod(host, 1, p, calls);
        await(() -> calls.log.size() == 3);
        assertEquals("role 200", calls.log.get(2));
        assertTrue(com.ss.android.a.e.b.calls().contains("a(37)"));   // the level reached analytics
    }

    // ---- switch account / logout / exit ----

    @Test
    public void switchLogoutAndExitLogTheAccountOut() throws IOException {
        logIn();
        User account = DBhelper.QueryLoginData(app);
        calls.log.clear();

        // ChangeUser is static: it clears the saved login, reopens the login screen and tells the
        // game through change.
        GameSdkLogic.ChangeUser(host);
        assertNull(DBhelper.QueryLoginData(app));
        next(SdkLoginActivity.class);
        assertTrue(calls.has("change 切换账号"));

        DBhelper.InsertDate(app, account);
        calls.log.clear();
        // Exit on the instance also clears the login and reports the same change message.
        GameSdkLogic.getInstance().Exit(host);
        assertNull(DBhelper.QueryLoginData(app));
        assertEquals("[change 切换账号]", calls.log.toString());

        DBhelper.InsertDate(app, account);
        // The static exit clears the current login but keeps the account in the saved list, and
        // starts no screen.
        GameSdkLogic.exit(host);
        assertNull(DBhelper.QueryLoginData(app));
        assertEquals(1, DBhelper.QueryData(app).size());      // still offered on the login screen
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
