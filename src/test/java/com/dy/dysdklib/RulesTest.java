/*
 * Each test calls the SDK's static helpers directly on Robolectric's application and asserts what
 * they return; no server is started.
 */
package com.dy.dysdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.http.HttpParams;
import com.dy.dysdklib.http.SignUtils;
import com.dy.dysdklib.sdkutil.VersionUtils;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the SDK rests on: the saved accounts, the request signature, the version compare, the app start. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Password and token are derived from the name, so later assertions can tell which row they
     * read.
     */
    private static User user(String id, String name) {
        User u = new User();
        u.setId(id);
        u.setUsername(name);
        u.setPassword("pw-" + name);
        u.setToken("t-" + name);
        return u;
    }

    @Test
    public void appStartInitsTheAdAction() {
        // Robolectric creates HXActionApplication from the manifest, as Android does
        assertEquals("com.dy.dysdklib.helper.HXActionApplication", RuntimeEnvironment.getApplication().getClass().getName());
        assertTrue(GDTAction.actions().contains("init"));
    }

    @Test
    public void savedAccountsFollowLoginLogoutAndUpdates() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        DBhelper.InsertDate(ctx, user("1", "alice"));
        DBhelper.InsertDate(ctx, user("2", "bobby"));
        // The row inserted last counts as logged in, so QueryLoginData gives id 2.
        assertEquals("2", DBhelper.QueryLoginData(ctx).getId());

        // UpdateData logs the account out without deleting it: no row is logged in, yet both rows
        // are still listed.
        DBhelper.UpdateData(ctx, "2");
        assertNull(DBhelper.QueryLoginData(ctx));
        List<User> all = DBhelper.QueryData(ctx);
        assertEquals(2, all.size());

        // Inserting id 2 again logs bobby back in without adding a row: after id 1 is deleted,
        // only one row is left.
        DBhelper.InsertDate(ctx, user("2", "bobby"));
        DBhelper.UpdateDataToken(ctx, "2", "new-token");
        DBhelper.UpdateDataPass(ctx, "2", "new-pass");
        User logged = DBhelper.QueryLoginData(ctx);
        assertEquals("new-token", logged.getToken());
        assertEquals("new-pass", logged.getPassword());

        DBhelper.DeleteData(ctx, "1");
        assertEquals(1, DBhelper.QueryData(ctx).size());
        assertEquals("bobby", DBhelper.QueryData(ctx).get(0).getUsername());
    }

    @Test
    public void signIsMd5OfTheSortedEncodedQuery() {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "100");
        params.put("client_id", "16");
        params.put("Name", "a b*~");
        params.put("", "skipped");
        String query = HttpParams.buildQueryString(params, "UTF-8", true);
        // Expected: key "Name" becomes "name", the space becomes %20 and * becomes %2A while ~
        // stays as it is, and the empty key is left out.
        assertEquals("name=a%20b%2A~&client_id=16&timestamp=100", query);
        // The expected value is the lowercase hex MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("abc"));
    }

    @Test
    public void versionCompare() {
        // Segments compare as numbers and missing ones count as zero: "1.2" against "1.10"
        // compares 2 with 10 and gives -1, "1.0" equals "1", "1.0.1" beats "1" on its extra 1, and
        // "3" beats the empty string.
        assertEquals(1, VersionUtils.compareVersion("2", "1"));
        assertEquals(0, VersionUtils.compareVersion("1.0", "1"));
        assertEquals(-1, VersionUtils.compareVersion("1.2", "1.10"));
        assertEquals(1, VersionUtils.compareVersion("1.0.1", "1"));
        assertEquals(1, VersionUtils.compareVersion("3", ""));
    }
}
