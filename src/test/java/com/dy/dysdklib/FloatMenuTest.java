/*
 * Checks the floating menu that the SDK lays over a game's content once a user is logged in.
 * loggedIn seeds the database and the loginsuccess preference, and the page URLs and buoy status
 * are written straight into preferences in place of init. floatRoot and pick find the menu by
 * position, so they assume the overlay is the content view's last child, with the logo at child 0
 * and the item list at child 1. The test walks the account page, the discuss page and switch
 * account, then shows the menu again and destroys it.
 */
package com.dy.dysdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.LoginListerer;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.ui.HtmlActivity;
import com.dy.dysdklib.ui.SdkLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The floating menu after a login, its three items, the web page, close and destroy. */
public class FloatMenuTest extends SdkTestBase {
    private final List<String> told = new ArrayList<>();
    private Activity game;

    private void loggedIn() {
        User u = new User();
        u.setId("oid1");
        u.setUsername("alice1");
        u.setPassword("secret1");
        u.setToken("tok1");
        // Stores a saved login so QueryLoginData finds it; its id and token supply the open_id and
        // session_token query values checked below.
        DBhelper.InsertDate(app, u);
        // The loginsuccess preference is set along with the saved user, before each onResume that
        // is expected to show the menu.
        SpUtils.put(app, "loginsuccess", "true");
    }

    /** The floating menu: the last view the SDK put over the game's content. */
    private ViewGroup floatRoot() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Relies on the SDK adding its overlay last; any view added after it would be picked
        // instead.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private Intent pick(int item) {
        ViewGroup root = floatRoot();
        root.getChildAt(0).performClick();  // the logo opens the menu
        ((ViewGroup) root.getChildAt(1)).getChildAt(item).performClick();
        // getNextStartedActivity removes the intent it returns, so each pick sees only the
        // activity its own click started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void floatMenuOpensPagesSwitchesAccountAndGoesAway() throws Exception {
        // what init and the notice store, then a login
        SpUtils.put(app, ConfigKeys.KEY_ACCOUNT_U, server.baseUrl() + "/page/account");
        SpUtils.put(app, ConfigKeys.KEY_DISCUSS_U, server.baseUrl() + "/page/discuss");
        SpUtils.put(app, ConfigKeys.KEY_BUOY_STATUS, "1");
        loggedIn();
        // change receives the switch-account message when item 2 logs the user out.
        Delegate.loginListener = new LoginListerer() {
            public void Success(String uid, String token, String nick) { }
            public void Fail(int code, String message) { }
            public void change(String message) { told.add(message); }
        };
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // onResume is the call that attaches or shows the menu for this activity.
        GameSdkLogic.onResume(game);
        assertEquals(View.VISIBLE, floatRoot().getVisibility());

        Intent center = pick(0);
        // The account page gets session_token and open_id from the saved user, tok1 and oid1 here.
        String url = server.baseUrl() + "/page/account?session_token=tok1&open_id=oid1";
        assertEquals(url, center.getStringExtra("Url"));
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, center).setup().get();
        assertEquals(url, shadowOf((WebView) view(page, "webview")).getLastLoadedUrl());
        assertEquals("个人中心", ((TextView) view(page, "title")).getText().toString());
        click(page, "btn_back");
        assertTrue(page.isFinishing());

        // The discuss page gets the same two values plus platform=Android.
        assertEquals(server.baseUrl() + "/page/discuss?session_token=tok1&open_id=oid1&platform=Android",
                pick(1).getStringExtra("Url"));

        assertEquals(SdkLoginActivity.class.getName(), pick(2).getComponent().getClassName());
        assertNull(DBhelper.QueryLoginData(app));
        assertTrue(told.contains("切换账号"));
        // The menu is hidden on a later main-looper pass, not at once, hence later(1) before
        // checking GONE.
        later(1);
        assertEquals(View.GONE, floatRoot().getVisibility());

        loggedIn();
        GameSdkLogic.onResume(game);
        ViewGroup shown = floatRoot();
        assertEquals(View.VISIBLE, shown.getVisibility());
        // onDestroy removes the overlay from its parent rather than only hiding it.
        GameSdkLogic.onDestroy(game);
        assertNull(shown.getParent());
    }
}
