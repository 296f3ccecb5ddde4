/*
 * Opens each SDK Activity through Robolectric and drives it as a player would: type fills a field,
 * and toast clicks a button and compares the latest Toast with a string resource found by name.
 * The validation tests fill fields one at a time, so each click expects the message of the first
 * check still failing, and the order of the steps follows the order in which the screen checks.
 * The later cases use the server and database from SdkTestBase for the loading dialog, the
 * saved-account popup with its delete question, and the exit dialog's callbacks.
 */
package com.dy.dysdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.CommomDialog;
import com.dy.dysdklib.helper.ExitCall;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.ui.AccountRegisterActivity;
import com.dy.dysdklib.ui.AgreementActivity;
import com.dy.dysdklib.ui.BindPhoneActivity;
import com.dy.dysdklib.ui.FindPasswordActivity;
import com.dy.dysdklib.ui.RealNameVerificationActivity;
import com.dy.dysdklib.ui.ResourceHelper;
import com.dy.dysdklib.ui.SdkLoginActivity;
import com.dy.dysdklib.ui.SdkRegistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Each SDK screen opens with its resources; its own checks, dialogs and lists work. */
public class ScreensTest extends SdkTestBase {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * lookup.
     */
    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    /** Clicks the button and expects the toast of the named string. */
    private void toast(Activity a, String button, String stringName) {
        click(a, button);
        // Only the latest toast is read, so each step expects a string that differs from the step
        // before; otherwise a click that showed nothing would still pass.
        assertEquals(string(stringName), ShadowToast.getTextOfLatestToast());
    }

    private static void checked(Activity a, boolean on) {
        ((CheckBox) view(a, "checkbox_xieyi")).setChecked(on);
    }

    /**
     * Dialog views are found by resource name with the dialog's own context.
     */
    private static <V extends View> V in(Dialog d, String name) {
        return d.findViewById(ResourceHelper.getId(d.getContext(), name));
    }

    @Test
    public void loginChecksEmptyFieldsAndLength() {
        SdkLoginActivity a = open(SdkLoginActivity.class);
        // With both fields empty, the first message is check_input, before any length check.
        toast(a, "btn_login", "check_input");
        type(a, "account_input", "abc"); // 3 characters: outside 4..20
        type(a, "password_input", "secret1");
        // The password is filled, so only the 3-character account is left to fail.
        toast(a, "btn_login", "account_error");
    }

    @Test
    public void loginPasswordToggleShowsThenHides() {
        // the password starts hidden; the first tap shows it as text
        SdkLoginActivity a = open(SdkLoginActivity.class);
        EditText password = view(a, "password_input");
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        // Each click flips only the variation bits; TYPE_CLASS_TEXT stays set.
        click(a, "show_password");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(a, "show_password");
        assertEquals(hidden, password.getInputType());
    }

    @Test
    public void phoneRegisterChecksEachFieldAndAgreement() {
        SdkRegistActivity a = open(SdkRegistActivity.class);
        // The agreement box is cleared so the last step reaches the agreement message, account_5,
        // once every field passes.
        checked(a, false);
        toast(a, "btn_reset_password", "sf_phone_hint");
        type(a, "account_input", "12345");
        // The 5-digit value gives phone_err; the 11-digit one gets past the phone check.
        toast(a, "btn_reset_password", "phone_err");
        type(a, "account_input", "13800000001");
        toast(a, "btn_reset_password", "sf_verify_code_hint");
        type(a, "code_input", "1234");
        // With the code filled and the password still empty, the next message is account_2.
        toast(a, "btn_reset_password", "account_2");
        type(a, "password_input", "abc123");
        toast(a, "btn_reset_password", "account_5");
    }

    @Test
    public void usernameRegisterChecksConfirmAgreementAndLength() {
        AccountRegisterActivity a = open(AccountRegisterActivity.class);
        checked(a, false);
        type(a, "account_input", "player1");
        type(a, "password_input", "abc123");
        // An empty confirm gives account_3, a different one account_4, and a matching one
        // account_5 while the agreement is off.
        toast(a, "btn_reset_password", "account_3");
        type(a, "surepassword_input", "abc124");
        toast(a, "btn_reset_password", "account_4");
        type(a, "surepassword_input", "abc123");
        toast(a, "btn_reset_password", "account_5");
        // With the agreement on, only the 2-character account can fail, which gives account_error.
        checked(a, true);
        type(a, "account_input", "pl"); // too short
        toast(a, "btn_reset_password", "account_error");
    }

    @Test
    public void findPasswordAndBindPhoneCheckEachFieldThenAskWithLoading() {
        // Both screens share view ids and the same check order, so one loop covers them.
        for (Class<? extends Activity> cls : List.of(FindPasswordActivity.class, BindPhoneActivity.class)) {
            Activity a = open(cls);
            toast(a, "btn_reset_password", "sf_phone_hint");
            type(a, "account_input", "1380000000"); // 10 digits
            toast(a, "btn_reset_password", "phone_err");
            type(a, "account_input", "13800000002");
            toast(a, "btn_reset_password", "sf_verify_code_hint");
            type(a, "code_input", "0000");
            toast(a, "btn_reset_password", "account_2");
        }
        // all filled: the loading dialog is up while the server is asked, gone with its answer
        FindPasswordActivity a = open(FindPasswordActivity.class);
        type(a, "account_input", "13800000002");
        type(a, "code_input", "0000");
        type(a, "password_input", "abc123");
        // performClick is used without click's idle, so the loading dialog can be read while the
        // request is still out.
        view(a, "btn_reset_password").performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(string("reseting"), ((TextView) in(loading, "tipTextView")).getText().toString());
        // await idles the looper until the answer has closed the dialog; code 0000 is refused, and
        // the toast read next is the one shown after the answer.
        await(() -> !loading.isShowing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameChecksNameAndIdCard() {
        RealNameVerificationActivity a = open(RealNameVerificationActivity.class);
        // An empty name gives name_confirm, then an empty ID gives shenfen_confirm, then a
        // 16-digit ID gives id_error.
        toast(a, "btn_reset_password", "name_confirm");
        type(a, "account_input", "张三");
        toast(a, "btn_reset_password", "shenfen_confirm");
        type(a, "password_input", "1101011990010112"); // 16 digits
        toast(a, "btn_reset_password", "id_error");
        // isValidIdCard accepts 15 digits, 18 digits, and 17 digits followed by x or X.
        assertTrue(a.isValidIdCard("110101900101123"));
        assertTrue(a.isValidIdCard("110101199001011234"));
        assertTrue(a.isValidIdCard("11010119900101123x"));
        assertTrue(a.isValidIdCard("11010119900101123X"));
    }

    @Test
    public void agreementBackReturnsToTheRegisterScreenThatOpenedIt() {
        // Each register screen opens the agreement; its back button must start that same register
        // class again, which next checks, and finish the agreement screen.
        for (Class<? extends Activity> cls : List.of(SdkRegistActivity.class, AccountRegisterActivity.class)) {
            click(open(cls), "register_xieyi");
            AgreementActivity agreement = next(AgreementActivity.class);
            click(agreement, "btn_back");
            next(cls);
            assertTrue(agreement.isFinishing());
        }
    }

    @Test
    public void savedAccountsListPickAndDelete() {
        // bobby1 is inserted last, so it is the logged-in account the login screen starts with.
        for (String name : new String[]{"alice1", "bobby1"}) {
            User u = new User();
            u.setId("id-" + name);
            u.setUsername(name);
            u.setPassword("pw-" + name);
            u.setToken("t-" + name);
            DBhelper.InsertDate(app, u);
        }
        SdkLoginActivity a = open(SdkLoginActivity.class);
        click(a, "more_account");
        // The popup comes from Robolectric's record of the latest shown PopupWindow; the same
        // instance is shown again further down.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(ResourceHelper.getId(a, "history_accounts"));
        assertEquals(2, list.getAdapter().getCount());
        View alice = null;
        View bobby = null;
        // Rows are built from the adapter and matched by the shown name, so the test does not rely
        // on list order.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String shown = ((TextView) row.findViewById(ResourceHelper.getId(a, "history_account"))).getText().toString();
            if (shown.equals("alice1")) alice = row; else if (shown.equals("bobby1")) bobby = row;
        }
        // bobby (logged in last) fills the screen at start: picking alice fills hers
        alice.performClick();
        assertEquals("alice1", ((TextView) view(a, "account_input")).getText().toString());
        assertEquals("pw-alice1", ((TextView) view(a, "password_input")).getText().toString());
        assertFalse(popup.isShowing());

        // deleting closes the list and asks; cancel closes the question and keeps the account
        click(a, "more_account");
        // The row built above keeps its click listeners, so its clear button is used twice below.
        View clearBobby = bobby.findViewById(ResourceHelper.getId(a, "clear_account_btn"));
        clearBobby.performClick();
        assertFalse(popup.isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CommomDialog);
        assertEquals(string("delete"), ((TextView) in(ask, "title")).getText().toString());
        in(ask, "cancel").performClick();
        assertFalse(ask.isShowing());
        assertEquals(2, DBhelper.QueryData(app).size());

        clearBobby.performClick();
        ask = ShadowDialog.getLatestDialog();
        // Submit deletes bobby1 and closes the question; reopening the list then shows the adapter
        // with alice1 alone.
        in(ask, "submit").performClick();
        assertFalse(ask.isShowing());
        List<User> left = DBhelper.QueryData(app);
        assertEquals(1, left.size());
        assertEquals("alice1", left.get(0).getUsername());
        click(a, "more_account");
        assertTrue(popup.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice1", ((User) list.getAdapter().getItem(0)).getUsername());
    }

    @Test
    public void exitDialogConfirmAndCancelReachTheGame() {
        // A plain Activity acts as the game screen over which GameSdkLogic.onBack shows its exit
        // dialog.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder calls = new StringBuilder();
        ExitCall exit = new ExitCall() {
            @Override
            public void Confirm() {
                calls.append("confirm;");
            }

            @Override
            public void Cancle() {
                calls.append("cancel;");
            }
        };
        // The same ExitCall serves both rounds, so the order of the recorded calls proves that
        // submit reached Confirm and cancel reached Cancle.
        for (String button : new String[]{"submit", "cancel"}) {
            GameSdkLogic.onBack(game, exit);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("您确定退出游戏吗？", ((TextView) in(dialog, "title")).getText().toString());
            in(dialog, button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("confirm;cancel;", calls.toString());
    }
}
