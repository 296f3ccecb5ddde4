/*
 * Resets the account password after verifying the phone number with an SMS code. Sending a code
 * follows the same steps as the bind screen: check the phone and network, sign client_id,
 * timestamp, mobile and type with the client secret, send through ServerApi, then start a
 * 60-second countdown on the button. Submitting trims and checks three inputs and posts mobile,
 * code and new password to the reset URL. On HTTP 200 with a parsed response, it stores the new
 * password locally under the response's open_id and returns to the login screen. Hardware back is
 * swallowed, so the on-screen back button, which opens the login screen, is the way out.
 */
package com.dy.dysdklib.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.dysdklib.api.ServerApi;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.BindPhoneBean;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.http.HttpParams;
import com.dy.dysdklib.http.SignUtils;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.sdkutil.CountDownListener;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.PhoneValidator;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.VerifyCodeTimer;
import com.dy.dysdklib.sdkutil.VersionUtils;

import java.util.HashMap;

//找回密码
public class FindPasswordActivity extends SdkBaseActivity {

    /**
     * Opens SdkLoginActivity before finishing, unlike the bind screen's plain finish.
     */
    private LinearLayout backButton;
    private EditText accountInput;
    private EditText codeInput;
    private Button resetPasswordButton;
    private String phone;
    private String verifyCode;
    private String newPassword;
    private Button getCodeButton;
    /**
     * New password input; showPassword toggles whether its text is masked.
     */
    private EditText passwordInput;
    /**
     * Replaced after each successful send; its onFinish is empty.
     */
    private CountDownListener countdownCallback;
    /**
     * clientId and clientSecret, read in initData, are used to sign the SMS request.
     */
    private String clientId;
    private String channelId;
    private String clientSecret;

    //密码显示切换图标
    private ImageView showPasswordIcon;

    //密码是否可见
    private  boolean passwordVisible = false;

    @Override
    public String getLayoutName() {
        // Resource name of the layout this screen inflates.
        return "hx_find_and_set_password";
    }

    @Override
    public void initView() {

        // Ids are resolved by name at runtime, so each string must match the id name in the
        // layout.
        backButton = (LinearLayout) findView(ResourceHelper.getId(this, "btn_back"));
        accountInput = (EditText) findView(ResourceHelper.getId(this, "account_input"));
        codeInput = (EditText) findView(ResourceHelper.getId(this, "code_input"));
        resetPasswordButton = (Button) findView(ResourceHelper.getId(this, "btn_reset_password"));
        getCodeButton = (Button) findView(ResourceHelper.getId(this, "btn_get_code"));
        passwordInput = (EditText) findView(ResourceHelper.getId(this, "password_input"));
        // The icon itself is the click target for the visibility toggle here; the bind screen uses
        // a surrounding layout instead.
        showPasswordIcon = (ImageView) findView(ResourceHelper.getId(this, "show_password"));

    }

    @Override
    public void initListener() {
        // All four views send their taps to processClick.
        setOnClick(backButton);
        setOnClick(getCodeButton);
        setOnClick(resetPasswordButton);
        setOnClick(showPasswordIcon);
    }

    @Override
    public void initData() {
        clientId = SdkConfig.getInstance().getPlatformId(this);
        channelId = SdkConfig.getInstance().getChannelId(this);
        clientSecret = SdkConfig.getInstance().getSecretKey(this);
    }

    @Override
    public void processClick(View view) {
        // Opens the login screen first and then finishes, so the user lands back on login.
        if (view.getId() == ResourceHelper.getId(this, "btn_back")) {
            openActivity(SdkLoginActivity.class);
            finish();
        } else if (view.getId() == ResourceHelper.getId(this, "btn_get_code")) {
            // Trimmed here, so spaces around the number do not reach PhoneValidator.
            phone = accountInput.getText().toString().trim();
            //获取验证码前先验证手机号是否合法
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
            } else if (!PhoneValidator.isValidPhone(phone)) { // 手机号码
                showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
            }else {
                //获取验证码
                sendVerifyCode();
            }
        } else if (view.getId() == ResourceHelper.getId(this, "btn_reset_password")) {
            // Reads and checks all three inputs before any network call.
            validateResetInput();
        } else if (view.getId() == ResourceHelper.getId(this, "show_password")) {
            //显示密码与隐藏密码
            showPassword();
        }
    }

    /**
     * Flips between the masked and visible password input types and records the new state in
     * passwordVisible.
     */
    private void showPassword() {
        if (passwordVisible) {
            //隐藏密码
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
            passwordVisible = false;
        } else {
            //显示密码
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));

            passwordVisible = true;
        }
        // Puts the cursor back at the end of the text after the input type changes.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * 获取手机验证码
     */
    private void sendVerifyCode() {
        // Without a network, only a toast is shown and no loading view appears.
        if (!NetworkUtils.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "sending")));

            HashMap<String, String> map = new HashMap<>();
            // Signed timestamp in seconds.
            String millis = VersionUtils.millisToSeconds(System.currentTimeMillis());
            // 加密参数
            map.put("client_id", clientId);
            map.put("timestamp", millis);
            map.put("mobile", phone);
            // Purpose value for a password-reset code; the bind screen sends its own value.
            map.put("type", "douyouSPassword");

            // The four parameters are turned into a query string before "sign" is added; the
            // signed input is that string, "|", then the secret.
            String query = HttpParams.buildQueryString(map, "UTF-8", true);
            String signInput = query + "|" + clientSecret;
            map.put("sign", SignUtils.sign(signInput));

            // Success confirms with a toast and starts the countdown; error shows the response
            // body.
            ServerApi.getInstance().sendSmsCode(this, map, new HttpListener() {

                @Override
                public void onSuccess(int code, String responseBodyString) {
                    dismissLoading();
                    showToast(getString(ResourceHelper.getStringId(FindPasswordActivity.this, "sending_success")));
                    // A new listener is made on each success and handed to VerifyCodeTimer.
                    countdownCallback = new CountDownListener() {
                        @Override
                        public void onFinish() {

                        }
                    };
                    // Starts a 60-second countdown, then binds getCodeButton to the timer through
                    // a second getInstance call with the same listener.
                    VerifyCodeTimer.getInstance(countdownCallback).startCountdown(60);
                    VerifyCodeTimer.getInstance(countdownCallback).setButton(getCodeButton);
                }

                @Override
                public void onError(int code, String responseBodyString) {

                    dismissLoading();
                    showToast(responseBodyString);

                }
            });

        }
    }

    /**
     * 点击确定 验证输入账号、验证码、密码
     */
    private void validateResetInput() {

        // All three inputs are trimmed, so a password with leading or trailing spaces is sent and
        // stored without them.
        phone = accountInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();
        newPassword = passwordInput.getText().toString().trim();

        // Checks run in order and stop at the first failure; for example, an empty phone shows the
        // phone hint even if the other fields are also empty.
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
        } else if(!PhoneValidator.isValidPhone(phone)){
            showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_verify_code_hint")));
        } else if (TextUtils.isEmpty(newPassword)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_2")));
        } else {
            confirmReset();
        }

    }

    /**
     * 确定重置密码
     */
    private void confirmReset() {


        // The network check comes before the loading view, so no spinner is left up when offline.
        if (!NetworkUtils.getInstance().isNetworkAvailable(this)) {

            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "reseting")));

            // Only mobile, code and new password are sent; the account is identified by the phone
            // number alone.
            HashMap<String, String> map = new HashMap<>();

            map.put("mobile", phone);
            map.put("verify_code", verifyCode);
            map.put("password", newPassword);
            HttpManager.getInstance().postWithHeader(this, ApiUrls.getResetPasswordUrl(), map, new HttpListener() {
                @Override
                public void onSuccess(int code, String responseBodyString) {
                    dismissLoading();
                    // Only code 200 acts; other codes delivered here just close the loading view.
                    if (code == 200) {
                        // If the body does not parse into BindPhoneBean, the screen finishes
                        // without a toast and without opening login.
                        BindPhoneBean bindPhoneBean = JsonUtils.fromJson(responseBodyString, BindPhoneBean.class);
                        if (bindPhoneBean != null) {
                            showToast(getString(ResourceHelper.getStringId(FindPasswordActivity.this, "reset_success")));
                            // The open_id from the response data decides which local record
                            // receives the new password.
                            DBhelper.UpdateDataPass(FindPasswordActivity.this, bindPhoneBean.getData().getOpen_id(), newPassword);
                            openActivity(SdkLoginActivity.class);
                            finish();
                        } else {
                            finish();
                        }

                    }
                }

                // Shows the server's raw response body as the error message.
                @Override
                public void onError(int code, String responseBodyString) {

                    dismissLoading();
                    showToast(responseBodyString);
                }

            });
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Consumes every back-key event so the hardware key cannot leave this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //后退 不做处理
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
