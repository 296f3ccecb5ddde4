/*
 * Robolectric tests that drive the SDK's account screens the way a player would: typing into views
 * found by name, clicking buttons and waiting for screens to finish. Each test starts with a host
 * Activity and a Calls recorder passed to GameSdkLogic.OnCreate, so every report to the game shows
 * up as a string in calls.log. The checks look at three things: the toast text, the account saved
 * through DBhelper, and the next Activity the app started. Server state is prepared with post
 * requests and with server options such as noData.
 */
package com.dy.dysdklib;

import static com.dy.dysdklib.GameFlowTest.logIn;
import static com.dy.dysdklib.GameFlowTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.ui.AccountRegisterActivity;
import com.dy.dysdklib.ui.AutomaticLandingActivity;
import com.dy.dysdklib.ui.BindPhoneActivity;
import com.dy.dysdklib.ui.FindPasswordActivity;
import com.dy.dysdklib.ui.OneclickRegistrationActivity;
import com.dy.dysdklib.ui.RealNameVerificationActivity;
import com.dy.dysdklib.ui.SdkLoginActivity;
import com.dy.dysdklib.ui.SdkRegistActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashSet;

/** Login, auto login, the register screens, find password, bind phone, real-name. */
public class AccountFlowTest extends SdkTestBase {

    private static final String PHONE = "13800138000";
    /**
     * Records what the SDK reports to the game; tests clear its log between phases so that the
     * last entry belongs to the step under test.
     */
    final GameFlowTest.Calls calls = new GameFlowTest.Calls();
    Activity host;

    @Before
    public void hostGame() {
        // A bare Activity plays the game's part; it is rebuilt before every test, so screens and
        // listeners do not carry over.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdkLogic.OnCreate(host, calls);
    }

    private static String text(Activity a, String name) {
        // The named view must be a TextView; any other view type throws ClassCastException.
        return ((TextView) view(a, name)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The account the game was told of is the one saved as logged in, with this name and password. */
    private void assertLoggedIn(String name, String pw) {
        User saved = DBhelper.QueryLoginData(app);
        assertEquals(name, saved.getUsername());
        assertEquals(pw, saved.getPassword());
        // Expects the last report to be "login <id> <token>" built from the saved account, so a
        // wrong or missing saved token fails here.
        assertEquals("login " + saved.getId() + " " + saved.getToken(), calls.log.get(calls.log.size() - 1));
    }

    /** Asks for an SMS code on a screen and waits for it; returns the stand-in's code. */
    private String smsCode(Activity screen, String phone) {
        type(screen, "account_input", phone);
        click(screen, "btn_get_code");
        // Waits for the sending_success toast, so the code is fetched only after the send request
        // has been answered.
        await(() -> string("sending_success").equals(toast()));
        return server.lastSmsCode(phone);
    }

    // ---- login ----

    @Test
    public void loginSavesTheAccountTellsTheGameThenAsksToBindAPhone() throws IOException {
        post("/api/user/register", "username=player1&password=secret1");
        logIn(this, host, calls, "player1", "secret1");
        assertLoggedIn("player1", "secret1");
        // Exactly one report reaches the game: the login itself.
        assertEquals(1, calls.log.size());
        assertEquals("player1", next(BindPhoneActivity.class).getIntent().getStringExtra("username"));
    }

    @Test
    public void loginRefusesEmptyFieldsBadLengthAndAWrongPasswordWithTheServersMessage() throws IOException {
        post("/api/user/register", "username=player1&password=secret1");
        SdkLoginActivity login = loginScreen(this, host);
        // Empty fields are refused before any request is made, with the check_input toast.
        click(login, "btn_login");
        assertEquals(string("check_input"), toast());
        // The three-character account abc is refused with account_error while the password is
        // valid.
        type(login, "account_input", "abc");
        type(login, "password_input", "secret1");
        click(login, "btn_login");
        assertEquals(string("account_error"), toast());

        type(login, "account_input", "player1");
        type(login, "password_input", "wrong-pw");
        click(login, "btn_login");
        // A wrong password does reach the server, so the test waits for the report before checking
        // that the server's message reached both the toast and the game.
        await(() -> !calls.log.isEmpty());
        assertEquals("账号或密码错误", toast());
        assertEquals("[fail 400 账号或密码错误]", calls.log.toString());
        // A failed login saves nothing and leaves the login screen open.
        assertNull(DBhelper.QueryLoginData(app));
        assertFalse(login.isFinishing());
    }

    // ---- auto login ----

    @Test
    public void autoLoginShowsTheSavedAccountLogsInAfter3sAndChangeAccountSwitches() throws IOException {
        post("/api/user/register", "username=player1&password=secret1");
        logIn(this, host, calls, "player1", "secret1");
        // Clears the activities started by the first login, so the auto-login screen is the next
        // one found.
        shadowOf(app).clearNextStartedActivities();
        String oldToken = DBhelper.QueryLoginData(app).getToken();
        calls.log.clear();

        GameSdkLogic.getInstance().sdkLogin(host);
        AutomaticLandingActivity auto = next(AutomaticLandingActivity.class);
        assertEquals("player1", text(auto, "user_account"));
        // Two of the three seconds pass with nothing reported; one more second sets off the login.
        later(2);
        assertTrue(calls.log.isEmpty());
        later(1);
        await(auto::isFinishing);
        // The auto login saves a fresh token instead of keeping the old one.
        assertNotEquals(oldToken, DBhelper.QueryLoginData(app).getToken());
        assertLoggedIn("player1", "secret1");
        next(BindPhoneActivity.class);                     // still no phone

        calls.log.clear();
        GameSdkLogic.getInstance().sdkLogin(host);
        AutomaticLandingActivity again = next(AutomaticLandingActivity.class);
        click(again, "change_accout");
        later(3);
        // After the switch, the saved account is removed and the login screen opens.
        assertNull(DBhelper.QueryLoginData(app));
        next(SdkLoginActivity.class);
        // Compared as a set, so repeated reports of the same switch count only once.
        assertEquals("[change 切换账号]", new HashSet<>(calls.log).toString());
    }

    @Test
    public void loginAnswersWithoutDataEndTheScreensWithoutACrash() {
        // The user info answer now has no data.
        server.noData.add("/api/user/info");
        click(loginScreen(this, host), "btn_quick_reg");
        OneclickRegistrationActivity quick = next(OneclickRegistrationActivity.class);
        await(() -> !text(quick, "account_input").isEmpty());
        later(2);
        // Waits for the logged response that shows data as null, proving the answer without data
        // was handled.
        await(() -> ShadowLog.getLogsForTag("HttpManager").stream()
                .anyMatch(l -> l.msg.startsWith("HttpBGet") && l.msg.contains("\"data\":null")));
        // The one-click login is still reported to the game even though the user info lookup
        // returned nothing.
        assertTrue(calls.log.get(0).startsWith("login "));

        GameSdkLogic.getInstance().sdkLogin(host);
        AutomaticLandingActivity auto = next(AutomaticLandingActivity.class);
        later(3);
        await(auto::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());   // no user info: nothing to ask

        // With auto_login also answering without data, the login itself fails: the game gets a
        // fail report with code 200, and the same text is shown as a toast.
        server.noData.add("/api/user/auto_login");
        GameSdkLogic.getInstance().sdkLogin(host);
        AutomaticLandingActivity again = next(AutomaticLandingActivity.class);
        later(3);
        await(again::isFinishing);
        assertEquals("fail 200 登录失败", calls.log.get(calls.log.size() - 1));
        assertEquals("登录失败", toast());
    }

    // ---- one-click register ----

    @Test
    public void oneClickRegisterShowsTheNewAccountSavesItsPictureAndLogsIn() {
        click(loginScreen(this, host), "btn_quick_reg");
        OneclickRegistrationActivity quick = next(OneclickRegistrationActivity.class);
        await(() -> !text(quick, "account_input").isEmpty());
        String name = text(quick, "account_input");
        String pw = text(quick, "password_input");
        later(2);
        await(quick::isFinishing);
        assertLoggedIn(name, pw);
        // The new account's picture is inserted into the shared images store and is never deleted.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(shadowOf(app.getContentResolver()).getDeleteStatements().isEmpty());  // the picture is kept
        assertEquals(name, next(BindPhoneActivity.class).getIntent().getStringExtra("username"));
    }

    // ---- phone register (and a wrong SMS code refused) ----

    @Test
    public void phoneRegisterCountsDownRefusesAWrongCodeAndLogsIn() {
        click(loginScreen(this, host), "register_bar");
        SdkRegistActivity reg = next(SdkRegistActivity.class);
        String code = smsCode(reg, PHONE);
        later(1);
        // One tick after sending, the button shows the countdown 59S.
        assertEquals("59S", text(reg, "btn_get_code"));

        // Picks a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(reg, "code_input", "000000".equals(code) ? "111111" : "000000");
        type(reg, "password_input", "secret1");
        ((CheckBox) view(reg, "checkbox_xieyi")).setChecked(true);
        click(reg, "btn_reset_password");
        await(() -> "验证码错误".equals(toast()));
        // A wrong code sends no report to the game.
        assertTrue(calls.log.isEmpty());

        type(reg, "code_input", code);
        click(reg, "btn_reset_password");
        await(reg::isFinishing);
        assertLoggedIn(PHONE, "secret1");
        // An account registered with a phone has no bind-phone screen to open.
        assertNull(shadowOf(app).getNextStartedActivity());   // has a phone: nothing to bind
    }

    // ---- username register ----

    @Test
    public void usernameRegisterChecksTheConfirmationThenRegistersAndLogsIn() {
        click(loginScreen(this, host), "third_login_bar");
        AccountRegisterActivity reg = next(AccountRegisterActivity.class);
        type(reg, "account_input", "player2");
        type(reg, "password_input", "secret2");
        type(reg, "surepassword_input", "secret3");
        ((CheckBox) view(reg, "checkbox_xieyi")).setChecked(true);
        click(reg, "btn_reset_password");
        // Passwords that do not match are refused locally with the account_4 toast.
        assertEquals(string("account_4"), toast());

        type(reg, "surepassword_input", "secret2");
        click(reg, "btn_reset_password");
        await(reg::isFinishing);
        assertLoggedIn("player2", "secret2");
        assertEquals("player2", next(BindPhoneActivity.class).getIntent().getStringExtra("username"));
        // logged in as every other path: the game's next resume shows the float menu
        SpUtils.put(app, ConfigKeys.FLOAT_ENABLED, "1");
        ViewGroup content = host.findViewById(android.R.id.content);
        int views = content.getChildCount();
        GameSdkLogic.onResume(host);
        // onResume adds exactly one view to the content frame: the float menu.
        assertEquals(views + 1, content.getChildCount());
    }

    // ---- find password ----

    @Test
    public void findPasswordResetsItUpdatesTheSavedOneAndGoesBackToLogin() throws IOException {
        post("/api/sms/send", "mobile=" + PHONE);
        // Registers the phone account directly on the server with the code it just sent.
        post("/api/user/phone_register", "mobile=" + PHONE + "&verify_code=" + server.lastSmsCode(PHONE) + "&password=secret1");
        logIn(this, host, calls, PHONE, "secret1");

        // Opens a fresh login screen to reach the forgot-password link.
        click(Robolectric.buildActivity(SdkLoginActivity.class).setup().get(), "forget_pwd");
        FindPasswordActivity find = next(FindPasswordActivity.class);
        type(find, "code_input", smsCode(find, PHONE));
        type(find, "password_input", "newpass1");
        click(find, "btn_reset_password");
        await(find::isFinishing);
        assertEquals(string("reset_success"), toast());
        assertEquals("newpass1", DBhelper.QueryLoginData(app).getPassword());
        // The new password is written into the saved account and filled in on the login screen
        // that opens next.
        assertEquals("newpass1", text(next(SdkLoginActivity.class), "password_input"));
    }

    // ---- bind phone ----

    @Test
    public void bindPhoneAfterLoginBindsItAndUpdatesTheSavedPassword() throws IOException {
        post("/api/user/register", "username=player1&password=secret1");
        logIn(this, host, calls, "player1", "secret1");
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, "code_input", smsCode(bind, PHONE));
        type(bind, "password_input", "newpass1");
        click(bind, "btn_reset_password");
        await(bind::isFinishing);
        assertEquals("newpass1", DBhelper.QueryLoginData(app).getPassword());
        // Asks the server for the user to confirm that the phone is now bound to player1.
        assertTrue(post("/api/user/info", "username=player1").contains("\"mobile\":\"" + PHONE + "\""));
    }

    // ---- real-name ----

    @Test
    public void realNameWhenReleaseChecksTheIdSubmitsThenAsksToBindAPhone() throws IOException {
        server.noticeRealName = 1;                          // the notice makes this a release
        GameSdkLogic.getInstance().sdkInit(host, true, calls);
        // Waits for the init result before logging in, so the release setting is in place.
        await(() -> !calls.log.isEmpty());
        post("/api/user/register", "username=player1&password=secret1");
        logIn(this, host, calls, "player1", "secret1");

        RealNameVerificationActivity real = next(RealNameVerificationActivity.class);
        type(real, "account_input", "张三");
        // A 16-character id is refused with id_error; the 18-character one below is accepted.
        type(real, "password_input", "1101011990030712");
        click(real, "btn_reset_password");
        assertEquals(string("id_error"), toast());
        type(real, "password_input", "11010119900307123x");
        click(real, "btn_reset_password");
        await(real::isFinishing);
        // The server now reports the user as real-name verified, and binding a phone comes next.
        assertTrue(post("/api/user/info", "username=player1").contains("\"is_real_name\":1"));
        assertEquals("player1", next(BindPhoneActivity.class).getIntent().getStringExtra("username"));
    }
}
