/*
 * Lets the user attach a phone number to the account named by the launching intent's "username"
 * extra, using an SMS code and a password. The screen reuses a registration layout: initView hides
 * two rows and relabels the title and submit button. Tapping the get-code button checks the phone
 * number and network, then sends a signed request through ServerApi. A successful send starts a
 * 60-second countdown tied to that button. Submitting checks four inputs and posts them to the
 * bind URL; on HTTP 200 it writes the password into the locally stored login record and closes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.dysdklib.api.ServerApi;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.http.HttpParams;
import com.dy.dysdklib.http.SignUtils;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.sdkutil.CountDownListener;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.PhoneValidator;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.VerifyCodeTimer;
import com.dy.dysdklib.sdkutil.VersionUtils;

import java.util.HashMap;

/**
 * <p/>
 * 关联手机号
 */
public class BindPhoneActivity extends SdkBaseActivity {

    /**
     * Set GONE in initView along with registerLayout, and no code in this class shows either one
     * again.
     */
    private RelativeLayout hiddenLayout;

    private RelativeLayout registerLayout;

    private TextView titleView;

    /**
     * Its text is sent as "password" in the bind request and, after a 200 reply, is written into
     * the local login record.
     */
    private EditText passwordInput;

    //关闭按钮
    private LinearLayout backButton;
    /**
     * Made visible in initView while backButton is made invisible, so this is the exit the user
     * can tap; both buttons just call finish.
     */
    private LinearLayout closeButton;

    //输入手机号
    private EditText accountInput;
    //输入验证码
    private EditText codeInput;
    //提交
    private Button resetPasswordButton;
    //获取验证码
    private Button getCodeButton;
    //手机号
    private String phone;

    //验证码
    private String verifyCode;

    //密码
    private String password;

    //密码是否可见
    private  boolean passwordVisible = false;

    //密码显示样式
    private LinearLayout showPasswordLayout;

    //密码显示切换图标
    private ImageView showPasswordIcon;

    //clientId
    private String clientId;
    //ChannelId
    private String channelId;
    //secret key
    private String clientSecret;
    /**
     * Replaced with a new listener after each successful send; its onFinish does nothing.
     */
    private CountDownListener countdownCallback;

    private String logTag = BindPhoneActivity.class.getSimpleName();

    /**
     * Layout resource name; initView then reshapes this registration layout for binding.
     */
    @Override
    public String getLayoutName() {
        return "hx_regist";
    }

    @Override
    public void initView() {
        // Ids are looked up by name at runtime through ResourceHelper, so each string must match
        // the id name in the layout file.
        backButton = (LinearLayout) findView(ResourceHelper.getId(this, "btn_back"));
        accountInput = (EditText) findView(ResourceHelper.getId(this, "account_input"));
        codeInput = (EditText) findView(ResourceHelper.getId(this, "code_input"));
        resetPasswordButton = (Button) findView(ResourceHelper.getId(this, "btn_reset_password"));
        titleView = (TextView) findView(ResourceHelper.getId(this, "title_bind"));
        getCodeButton = (Button) findView(ResourceHelper.getId(this, "btn_get_code"));
        passwordInput = (EditText) findView(ResourceHelper.getId(this, "password_input"));
        hiddenLayout = (RelativeLayout) findView(ResourceHelper.getId(this, "account_input_bar2"));
        registerLayout = (RelativeLayout) findView(ResourceHelper.getId(this, "relative_register"));
        closeButton = (LinearLayout) findView(ResourceHelper.getId(this, "close_btn"));
        showPasswordLayout = (LinearLayout) findView(ResourceHelper.getId(this, "sushow_password"));
        showPasswordIcon = (ImageView)findView(ResourceHelper.getId(this, "show_pass"));

        // Hides the two rows that the bind flow does not use and replaces the submit button and
        // title text with bind wording.
        hiddenLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        resetPasswordButton.setText(getString(ResourceHelper.getStringId(this, "sure_bind")));
        titleView.setText(getString(ResourceHelper.getStringId(this, "sf_bind_phone_text")));
        // INVISIBLE keeps the back button's space in the layout while stopping taps on it.
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        passwordInput.setHint("");


    }

    @Override
    public void initListener() {
        // Each registered view's taps go to processClick, which tells them apart by resolved id.
        setOnClick(backButton);
        setOnClick(getCodeButton);
        setOnClick(resetPasswordButton);
        setOnClick(closeButton);
        setOnClick(showPasswordLayout);
    }

    @Override
    public void initData() {
        // Read once per screen; clientId and clientSecret feed the signature built in
        // sendVerifyCode.
        clientId = SdkConfig.getInstance().getPlatformId(this);
        channelId = SdkConfig.getInstance().getChannelId(this);
        clientSecret = SdkConfig.getInstance().getSecretKey(this);
    }


    @Override
    public void processClick(View view) {
        // Each branch compares the tapped view's id with an id resolved by name, so the strings
        // must match those used in initView.
        if (view.getId() == ResourceHelper.getId(this, "btn_back")) {
            finish();
        } else if (view.getId() == ResourceHelper.getId(this, "btn_get_code")) {
            // Stored in the field because sendVerifyCode reads phone from there; it is not
            // trimmed, so surrounding spaces reach the validator.
            phone = accountInput.getText().toString();
            // Logs only whether the get-code button's text is empty, for debugging.
            Logger.log(logTag, "personIdValidation---" + getCodeButton.getText().toString().equals(""));
            // 验证手机号是否合法 获取验证码
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
            } else if (!PhoneValidator.isValidPhone(phone)) { // 手机号码
                showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
            }  else {
                // Reached only when the number is non-empty and passes PhoneValidator.
                sendVerifyCode();
            }

        } else if (view.getId() == ResourceHelper.getId(this, "btn_reset_password")) {
            validateBindInput();
        } else if (view.getId() == ResourceHelper.getId(this, "close_btn")) {
            finish();
        } else if (view.getId() == ResourceHelper.getId(this, "sushow_password")) {
            // Switches between the masked and visible password input types and flips
            // passwordVisible so the next tap reverses it.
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
            // Moves the cursor back to the end of the text after the input type changes.
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    /**
     * Checks phone, phone format, code and password in that order; the first failure shows its
     * toast and stops. For example, a valid phone with an empty code shows the code hint, and the
     * password is not checked. Only when all four pass is bindPhone called.
     */
    private void validateBindInput() {

        phone = accountInput.getText().toString();
        verifyCode = codeInput.getText().toString();
        password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
        } else if(!PhoneValidator.isValidPhone(phone)){
            showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_verify_code_hint")));
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_2")));
        } else {
            bindPhone();
        }

    }

    private void bindPhone() {

        // Without a network the request is skipped and only a toast is shown.
        if (!NetworkUtils.getInstance().isNetworkAvailable(this)) {

            showToast("请检查您的网络");

        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "binding")));

            HashMap<String, String> map = new HashMap<>();

            // Taken from the launching intent; if the extra is absent, null is put into the map.
            String username =  getIntent().getStringExtra("username");

            map.put("username", username);
            map.put("mobile", phone);
            map.put("verify_code", verifyCode);
            map.put("password", password);
            // Sent with every bind request and marked by the inline comment as the new-version
            // flag.
            map.put("new_version", "1");//表示新版本

            HttpManager.getInstance().postWithHeader(this, ApiUrls.getBindPhoneUrl(), map, new HttpListener() {
                @Override
                public void onSuccess(int code, String responseBodyString) {
                    dismissLoading();
                    // Only code 200 acts; any other code delivered to onSuccess closes the loading
                    // view and leaves the screen open with no message.
                    if (code == 200){
                        // Updates the password of the stored login record, keyed by its id; it is
                        // skipped when there is no record or the id is empty.
                        User user = DBhelper.QueryLoginData(BindPhoneActivity.this);
                        if (user != null && !TextUtils.isEmpty(user.getId())){
                            DBhelper.UpdateDataPass(BindPhoneActivity.this, user.getId(), password);
                        }

                        finish();
                    }
                }

                @Override
                public void onError(int code, String responseBodyString) {
                    // Shows the server's raw response body as the error toast.
                    dismissLoading();
                    showToast(responseBodyString);
                }
            });

        }
    }



    /**
     * 发送短信验证码
     */
    private void sendVerifyCode() {
        // Network is checked first so no loading view is left up when the request cannot go out.
        if (!NetworkUtils.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "sending")));

            HashMap<String, String> map = new HashMap<>();
            // Timestamp in seconds; it is part of the signed parameters.
            String millis = VersionUtils.millisToSeconds(System.currentTimeMillis());
            // 加密参数
            map.put("client_id", clientId);
            map.put("timestamp", millis);
            map.put("mobile", phone);
            // Tells the server what the code is for; FindPasswordActivity sends a different type
            // value for password reset.
            map.put("type", "douyouSBind");

            // The query string is built from the four parameters before "sign" is added, so the
            // signature never covers itself. The signed input is that query, then "|", then the
            // client secret.
            String query = HttpParams.buildQueryString(map, "UTF-8", true);
            String signInput = query + "|" + clientSecret;
            map.put("sign", SignUtils.sign(signInput));

            // On success a toast confirms the send and the countdown starts; on error the body
            // text is shown.
            ServerApi.getInstance().sendSmsCode(this, map, new HttpListener() {

                @Override
                public void onSuccess(int code, String responseBodyString) {
                    dismissLoading();
                    showToast(getString(ResourceHelper.getStringId(BindPhoneActivity.this, "sending_success")));
                    // A fresh listener is created on each success; its empty onFinish means
                    // nothing extra happens when the countdown ends.
                    countdownCallback = new CountDownListener() {
                        @Override
                        public void onFinish() {

                        }
                    };
                    // The timer is fetched through getInstance twice with the same listener: first
                    // to start 60 seconds, then to bind getCodeButton.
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every back-key event, down or up, is consumed, so the hardware back key never leaves
        // this screen; only the close button does.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //后退 不做处理
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
