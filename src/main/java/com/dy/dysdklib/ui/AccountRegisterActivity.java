/*
 * Username-and-password registration screen. A click on the reset-password button runs local
 * checks on the three text fields and the agreement checkbox. It then posts a signed request to
 * the account-register endpoint. On success it stores the new account in the local database, marks
 * the session as logged in and reports it to the game through Delegate.loginListener. A follow-up
 * user-info request then decides whether to send the player on to real-name verification, phone
 * binding, or simply close. clientId, channel and signKey are loaded once in initData and shared
 * by both network calls.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.CommonResultBean;
import com.dy.dysdklib.bean.PhoneRegisterResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.http.HttpParams;
import com.dy.dysdklib.http.SignUtils;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.analytics.AnalyticsTracker;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.sdkutil.VersionUtils;
import com.dy.dysdklib.helper.Delegate;

import java.util.HashMap;

public class AccountRegisterActivity extends SdkBaseActivity {
    private String TAG = AccountRegisterActivity.class.getSimpleName();
    private CheckBox agreementCheckBox;
    private TextView registerText, agreementLink;
    private LinearLayout backButton;
    private EditText accountInput, passwordInput, confirmPasswordInput;
    private Button resetPasswordButton;
    private String username, password, confirmPassword;
    protected boolean usernameValid;
    protected boolean passwordValid;
    /**
     * Length bounds are inclusive and apply to the trimmed text, so "abc" (3 chars) fails and
     * "abcd" (4) passes; the same 4–20 range applies to the password.
     */
    private final int maxUsernameLength = 20;
    private final int minUsernameLength = 4;
    private final int maxPasswordLength = 20;
    private final int minPasswordLength = 4;
    /**
     * Tracks the current state of the eye toggle, which switches only the confirm-password field
     * between masked and visible input.
     */
    private boolean passwordVisible = false;
    private LinearLayout showPasswordLayout;
    private ImageView showPasswordIcon;
    private String clientId, channel, signKey;

    @Override
    public String getLayoutName() {
        return "hx_username_register";
    }

    @Override
    public void initView() {
        agreementCheckBox = (CheckBox) findView(ResourceHelper.getId(this, "checkbox_xieyi"));
        registerText = (TextView) findView(ResourceHelper.getId(this, "account_register"));
        agreementLink = (TextView) findView(ResourceHelper.getId(this, "register_xieyi"));
        backButton = (LinearLayout) findView(ResourceHelper.getId(this, "btn_back"));
        accountInput = (EditText) findView(ResourceHelper.getId(this, "account_input"));
        passwordInput = (EditText) findView(ResourceHelper.getId(this, "password_input"));
        confirmPasswordInput = (EditText) findView(ResourceHelper.getId(this, "surepassword_input"));
        resetPasswordButton = (Button) findView(ResourceHelper.getId(this, "btn_reset_password"));
        showPasswordLayout = (LinearLayout) findView(ResourceHelper.getId(this, "sushow_password"));
        showPasswordIcon = (ImageView) findView(ResourceHelper.getId(this, "show_pass"));
    }

    @Override
    public void initListener() {
        setOnClick(agreementCheckBox);
        setOnClick(registerText);
        setOnClick(agreementLink);
        setOnClick(backButton);
        setOnClick(resetPasswordButton);
        setOnClick(showPasswordLayout);
    }

    @Override
    public void initData() {
        // Read here rather than per request so register() and fetchUserInfo() sign and identify
        // with the same values for this screen's lifetime.
        clientId = SdkConfig.getInstance().getPlatformId(this);
        channel = SdkConfig.getInstance().getChannelId(this);
        signKey = SdkConfig.getInstance().getSecretKey(this);
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == ResourceHelper.getId(this, "btn_back")) {
            openActivity(SdkLoginActivity.class);
            finish();
        } else if (v.getId() == ResourceHelper.getId(this, "btn_reset_password")) {
            // Despite its resource name, this button triggers registration.
            attemptRegister();
        } else if (v.getId() == ResourceHelper.getId(this, "register_xieyi")) {
            // The "Type" extra tells AgreementActivity which screen to reopen when its back button
            // is pressed; this screen is finished, so the user returns to a fresh form.
            Intent intent = new Intent(AccountRegisterActivity.this, AgreementActivity.class);
            intent.putExtra("Type", "AccountRegisterActivity");
            startActivity(intent);
            finish();
        } else if (v.getId() == ResourceHelper.getId(this, "sushow_password")) {
            if (passwordVisible) {
                confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = false;
            } else {
                confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = true;
            }

            // Changing the input type resets the cursor, so it is moved back to the end of the
            // existing text.
            confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
        }
    }

    private void attemptRegister() {
        // All three fields are trimmed, so surrounding spaces neither count toward the length
        // limits nor make the password and confirmation differ.
        username = accountInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        // Validity is computed up front but only consulted after the empty, mismatch and agreement
        // checks; for example, username "ab" with matching passwords and a ticked box reaches the
        // account_error toast.
        usernameValid = (username.length() >= minUsernameLength && username.length() <= maxUsernameLength);
        passwordValid = (password.length() >= minPasswordLength && password.length() <= maxPasswordLength);

        // Only when both username and password are empty is check_input shown; a single empty
        // field falls through and is caught later by the mismatch or length checks.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this, "check_input")));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_3")));
        } else if (!password.equals(confirmPassword)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_4")));
        } else if (!agreementCheckBox.isChecked()) {
            showToast(getString(ResourceHelper.getStringId(this, "account_5")));
        } else {
            if (!usernameValid || !passwordValid) {
                showToast(getString(ResourceHelper.getStringId(this, "account_error")));
            } else {
                register();
            }
        }
    }

    private void register() {
        // Without connectivity the request is never sent and no loading dialog is shown.
        if (!NetworkUtils.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
            return;
        }

        showLoading(getString(ResourceHelper.getStringId(this, "account_6")));
        HttpParams httpParams = new HttpParams();
        final HashMap<String, String> wrapper = new HashMap<>();
        // The timestamp goes into the signed data, so the signature is tied to the second the
        // request was built.
        String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());
        wrapper.put("client_id", clientId);
        wrapper.put("timestamp", timestamp);
        wrapper.put("username", username);
        wrapper.put("channel", channel);
        wrapper.put("password", password);
        // The signature input is the query string of the five fields above, followed by "|" and
        // the secret key; "sign" is added only afterwards, so it never signs itself.
        String data = HttpParams.buildQueryString(wrapper, "UTF-8", true);
        String sign = SignUtils.sign(data + "|" + signKey);
        wrapper.put("sign", sign);
        Logger.log(TAG, "wrapper-----" + httpParams);
        HttpManager.getInstance().postWithHeader(this, ApiUrls.getAccountRegisterUrl(), wrapper, new HttpListener() {
            @Override
            public void onSuccess(int code, String response) {
                dismissLoading();
                // Any status other than 200 is treated as a server-side rejection whose JSON
                // carries an error_description to show.
                if (code == 200) {
                    AnalyticsManager.getInstance().setRegister();
                    AnalyticsTracker.getInstance().logRegister();
                    PhoneRegisterResultBean bean = JsonUtils.fromJson(response, PhoneRegisterResultBean.class);
                    if (bean != null) {
                        if (bean.getData() != null) {
                            // The previously logged-in account, if any, is passed to
                            // DBhelper.UpdateData before the new row is inserted.
                            User user = DBhelper.QueryLoginData(AccountRegisterActivity.this);
                            if (user != null && user.getId() != null) {
                                DBhelper.UpdateData(AccountRegisterActivity.this, user.getId());
                            }
                            // The new account is saved with the plain username and password typed
                            // here, plus the open_id and session token from the server.
                            User newUser = new User();
                            newUser.setId(bean.getData().getOpen_id());
                            newUser.setToken(bean.getData().getSession_token());
                            newUser.setUsername(username);
                            newUser.setPassword(password);
                            DBhelper.InsertDate(AccountRegisterActivity.this, newUser);

                            AnalyticsManager.getInstance().setLogin();
                            // The "loginsuccess" flag and the Success callback make a fresh
                            // registration count as a login for the host game.
                            SpUtils.put(AccountRegisterActivity.this, "loginsuccess", "true");
                            Delegate.loginListener.Success(bean.getData().getOpen_id(), bean.getData().getSession_token(), "");
                            // Navigation away from this screen happens only in fetchUserInfo; if
                            // bean or its data is null, the screen stays open with loading already
                            // dismissed.
                            fetchUserInfo(username);
                        }
                    }
                } else {
                    // If the error body cannot be parsed, no message is shown.
                    CommonResultBean bean = JsonUtils.fromJson(response, CommonResultBean.class);
                    if (bean != null) {
                        showToast(bean.getError_description());
                    }
                }
            }

            @Override
            public void onError(int code, String response) {
                dismissLoading();
                showToast(response);
            }
        });
    }

    /**
     * Loads the account's profile and routes by its real-name and mobile fields; the screen only
     * closes on a 200 response with data, and otherwise stays open.
     */
    private void fetchUserInfo(final String username) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("username", username);
        HttpManager.getInstance().getWithHeader(this, ApiUrls.getUserDetailUrl(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, String response) {
                if (code == 200) {
                    UserInfoResult result = JsonUtils.fromJson(response, UserInfoResult.class);
                    if (result != null && result.getData() != null) {
                        //正式
                        if (SdkConfig.getInstance().isRelease(AccountRegisterActivity.this)) {
                            // In release builds an unverified account (is_real_name 0) goes to
                            // real-name verification first, even without a phone number.
                            if (result.getData().getIs_real_name() == 0) {
                                Intent intent = new Intent(AccountRegisterActivity.this, RealNameVerificationActivity.class);
                                intent.putExtra("mobile", result.getData().getMobile());
                                startActivity(intent);
                                finish();
                            } else if (result.getData().getMobile() == null || TextUtils.isEmpty(result.getData().getMobile())) {
                                Intent intent = new Intent(AccountRegisterActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username", result.getData().getUsername());
                                intent.putExtra("", "AutomaticLandingActivity");
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                        } else {
                            // Non-release builds skip the real-name check and only enforce phone
                            // binding.
                            if (result.getData().getMobile() == null || TextUtils.isEmpty(result.getData().getMobile())) {
                                Intent intent = new Intent(AccountRegisterActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username", result.getData().getUsername());
                                intent.putExtra("", "OneclickRegistrationActivity");
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String response) {

                // The loading dialog was already dismissed after registration, so only the error
                // text is shown.
                showToast(response);
            }
        });
    }

    /**
     * The hardware back key is swallowed, so the in-layout back button (which returns to
     * SdkLoginActivity) is the only way out.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
