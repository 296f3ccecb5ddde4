/*
 * Drives IAdapterImpl the way a host game would, with a Robolectric Activity as the game and the
 * server from SdkTestBase behind the SDK. Every adapter callback puts its argument into the shared
 * got list, and each step waits on that list before removing or checking entries, so assertions
 * see callbacks in arrival order. initAndLogin must run first in the tests that need a login: it
 * leaves the adapter initialised, a user saved in the database and the started-activity queue
 * empty. The tests then check switch account, role scene reporting, the pay screen's three end
 * URLs and lifecycle forwarding.
 */
package com.dy.dysdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordavex.rh.channel.newrh.IAdapterImpl;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.ui.SdkLoginActivity;
import com.dy.dysdklib.ui.SdkPayActivity;
import com.galneza.common.InitListener;
import com.galneza.pay.SjyxPaymentInfo;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** IAdapterImpl as the host calls it: init, login, switch account, role scenes, pay, lifecycle. */
public class AdapterTest extends SdkTestBase {
    private final IAdapterImpl adapter = new IAdapterImpl();
    /**
     * Collects every callback value in arrival order; tests remove entries as they check them, so
     * a leftover entry would shift every later assertion.
     */
    private final List<Object> got = new ArrayList<>();
    private Activity game;

    /** Init and log in through the adapter, the account typed on the real login screen. */
    private void initAndLogin() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.init(game, "1", null, null, new InitListener() {
            public void Success(String m) { got.add("init " + m); }
            public void fail(String m) { got.add("init " + m); }
        });
        // Init reports asynchronously; waiting for the first entry keeps remove(0) from reading an
        // empty list.
        await(() -> !got.isEmpty());
        assertEquals("init success", got.remove(0));

        // The account is registered directly on the server so the login screen has a known name
        // and password to accept.
        assertTrue(post("/api/user/register", "username=alice1&password=secret1").contains("\"status\":200"));

        adapter.setLogoutLisenter(o -> got.add("logout " + o));
        // got::add receives the RHUserInfo on success, which is why the next entry is cast to it
        // below.
        adapter.login(game, got::add);
        SdkLoginActivity login = awaitNext(SdkLoginActivity.class);
        type(login, "account_input", "alice1");
        type(login, "password_input", "secret1");
        click(login, "btn_login");
        await(() -> !got.isEmpty());
        RHUserInfo user = (RHUserInfo) got.remove(0);
        User saved = DBhelper.QueryLoginData(app);
        assertNotNull(user.getUid());
        // The uid and token handed to the game must match what the SDK saved, so the adapter and
        // the later database checks agree on one account.
        assertEquals(saved.getId(), user.getUid());
        assertEquals(saved.getToken(), user.getToken());
        // the account has no mobile: the bind-phone screen follows
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Clearing the queue lets later next and awaitNext calls see only screens the test itself
        // triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void initLoginAndSwitchAccountReachTheGame() throws Exception {
        initAndLogin();
        adapter.switchUser(game, "ch");
        // Switching account reopens the login screen and wipes the saved login; the logout
        // listener set in initAndLogin gets the switch-account message.
        next(SdkLoginActivity.class);
        assertNull(DBhelper.QueryLoginData(app));
        assertTrue(got.contains("logout 切换账号"));
    }

    private void role(String scene, String level) {
        GameRoleInfo r = new GameRoleInfo();
        r.setRoleId("r1");
        r.setRoleName("hero");
        r.setRoleLevel(level);
        r.setVip("0");
        r.setZoneId("z1");
        r.setZoneName("zone one");
        r.setBalance("100");
        r.setScene_Id(scene);
        adapter.setGameRoleInfo(game, r);
    }

    /**
     * Counts the lines under tag kk that carry the role-submitted message, one per successful
     * submission.
     */
    private static long submitted() {
        return ShadowLog.getLogsForTag("kk").stream().filter(l -> l.msg.equals("角色信息提交成功")).count();
    }

    @Test
    public void roleScenesAndPayMapOntoTheSdk() throws Exception {
        initAndLogin();
        // openMenu gets no await of its own: the counts that follow (1 after createRole, 2 after
        // enterServer, exactly 3 after levelUp) show that it submits nothing.
        role("openMenu", "51");
        role("createRole", "53");
        await(() -> submitted() == 1);
        role("enterServer", "53");
        await(() -> submitted() == 2);
        role("levelUp", "57");
        // Only levelUp is expected to show up in com.ss.android.a.e.b's calls() with its level, as
        // a(57); the assertFalse below checks that levels 51 and 53 from the earlier scenes never
        // did.
        await(() -> com.ss.android.a.e.b.calls().contains("a(57)"));
        assertEquals(3, submitted());
        assertFalse(com.ss.android.a.e.b.calls().contains("a(53)") || com.ss.android.a.e.b.calls().contains("a(51)"));

        SjyxPaymentInfo p = new SjyxPaymentInfo();
        p.setAmount("6.99");
        p.setProductId("gem60");
        p.setProductname("60 gems");
        p.setBillNo("cp-1");
        p.setExtraInfo("x");
        p.setServerId("z1");
        p.setRoleid("r1");
        p.setRolename("hero");
        GameRoleInfo where = new GameRoleInfo();
        where.setZoneName("zone one");
        adapter.pay(game, null, p, where, got::add);
        SdkPayActivity pay = awaitNext(SdkPayActivity.class);
        // The amount string 6.99 reaches the pay screen as the float 6, so the fraction is dropped
        // on the way; the last a(...) call checked below also ends in 6.
        assertEquals(6f, pay.getIntent().getFloatExtra("money", 0), 0f);
        WebView web = view(pay, "webview");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Builds the prefix of the pay page's end links from the order id the adapter put in the
        // intent.
        String order = server.baseUrl() + "/pay/order/" + pay.getIntent().getStringExtra("order_id") + "/";
        // Each end URL goes straight to the WebViewClient; all three, success and fail included,
        // reach the game callback as close, and the cancel toast is shown.
        for (String end : new String[] {"result_success", "result_fail", "close"}) {
            client.shouldOverrideUrlLoading(web, order + end);
        }
        await(() -> got.size() == 3);
        assertEquals(List.of("close", "close", "close"), got);
        assertTrue(ShadowToast.showedToast("取消支付"));
        List<String> events = com.ss.android.a.e.b.calls();
        assertEquals("a(zhifu,zhifu,zhifu,1,zhifu,zhifu,true,6)", events.get(events.size() - 1));
    }

    @Test
    public void lifecycleReachesTheAnalytics() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.onResume(game);
        adapter.onPause(game);
        List<String> calls = com.ss.android.a.b.c.calls();
        // Only the last two entries are checked because earlier setup may already have added calls
        // to the same list.
        assertEquals(List.of("onResume Activity", "onPause Activity"), calls.subList(calls.size() - 2, calls.size()));
        List<String> actions = GDTAction.actions();
        // onResume also reports START_APP, which must be the latest GDTAction action.
        assertEquals("START_APP", actions.get(actions.size() - 1));
    }
}
