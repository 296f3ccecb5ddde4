/*
 * Registers a new account from a phone number, an SMS verification code and a password, then
 * routes the user to the next screen. Every click goes through processClick. The get-code button
 * validates the number and calls sendVerifyCode. The submit button runs checkInput, which calls
 * registerAccount. A successful registration stores the user locally, reports the login to
 * Delegate.loginListener and calls getUserInfo to choose where to go next. The client id, channel
 * and signing key loaded in initData are shared by both signed requests, and the phoneNumber,
 * verifyCode and password fields carry the input from checkInput into registerAccount.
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

import com.dy.dysdklib.analytics.AnalyticsTracker;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.ServerApi;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.PhoneRegisterResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.http.HttpParams;
import com.dy.dysdklib.http.SignUtils;
import com.dy.dysdklib.sdkutil.CountDownListener;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.PhoneValidator;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.sdkutil.VerifyCodeTimer;
import com.dy.dysdklib.sdkutil.VersionUtils;

import java.util.HashMap;

/**
 * 类描述:  注册
 */
public class SdkRegistActivity extends SdkBaseActivity {

    private LinearLayout backButton;//返回键
    private Button getCodeButton;//获取验证码按钮
    private Button resetPasswordButton;//重置密码按钮
    private CheckBox agreementCheckBox;//协议CheckBox
    private EditText accountInput;//手机号码
    private EditText codeInput;//验证码输入框
    private EditText passwordInput;//密码输入框
    private TextView agreementTextView;//协议
    private TextView accountRegisterView;//账号注册
    private LinearLayout showPasswordLayout;//显示密码UI
    private ImageView showPasswordImage;//显示密码Image控件

    /**
     * Starts false, so the password field begins masked; each show-password click flips it along
     * with the field's input type.
     */
    private boolean passwordVisible;//密码显示标志

    /**
     * Replaced by a new listener on every successful code send; its onFinish does nothing.
     */
    private CountDownListener countDownListener;

    /**
     * These three fields are filled once in initData and read by sendVerifyCode and
     * registerAccount; signKey is appended to the query string before signing and is never sent as
     * a parameter.
     */
    private String clientId;
    private String channel;
    private String signKey;
    /**
     * phoneNumber is written untrimmed by the get-code branch and trimmed by checkInput, so the
     * value sent depends on which action ran last.
     */
    private String phoneNumber, verifyCode, password;
    private String TAG = SdkRegistActivity.class.getSimpleName();


    /**
     * 描述: 获取布局文件
     */
    @Override
    public String getLayoutName() {
        return "hx_regist";
    }

    /**
     * 描述: 获取控件资源
     */
    @Override
    public void initView() {

        //返回键
        backButton = (LinearLayout) findView(ResourceHelper.getId(this, "btn_back"));
        //手机号码
        accountInput = (EditText) findView(ResourceHelper.getId(this, "account_input"));
        //验证码输入框
        codeInput = (EditText) findView(ResourceHelper.getId(this, "code_input"));
        //重置密码按钮
        resetPasswordButton = (Button) findView(ResourceHelper.getId(this, "btn_reset_password"));
        //获取验证码按钮
        getCodeButton = (Button) findView(ResourceHelper.getId(this, "btn_get_code"));
        //密码输入框
        passwordInput = (EditText) findView(ResourceHelper.getId(this, "password_input"));
        //协议CheckBox
        agreementCheckBox = (CheckBox) findView(ResourceHelper.getId(this, "checkbox_xieyi"));
        //账号注册
        accountRegisterView = (TextView) findView(ResourceHelper.getId(this, "account_register"));
        //协议
        agreementTextView = (TextView) findView(ResourceHelper.getId(this, "register_xieyi"));
        //显示密码UI
        showPasswordLayout = (LinearLayout) findView(ResourceHelper.getId(this, "sushow_password"));
        //显示密码Image控件
        showPasswordImage = (ImageView) findView(ResourceHelper.getId(this, "show_pass"));
    }

    /**
     * 描述: 设置监听点击事件
     */
    @Override
    public void initListener() {
        // Every registered view reports to processClick, but only some ids have a branch there.
        // Clicking the agreement checkbox only toggles its checked state, which checkInput reads
        // later.
        setOnClick(backButton);
        setOnClick(getCodeButton);
        setOnClick(resetPasswordButton);
        setOnClick(agreementCheckBox);
        setOnClick(accountRegisterView);
        setOnClick(agreementTextView);
        setOnClick(showPasswordLayout);
    }

    /**
     * 描述:  获取业务需要的数据
     */
    @Override
    public void initData() {
        // Both request builders sign with these values, so they must be loaded before the user can
        // send anything.
        clientId = SdkConfig.getInstance().getPlatformId(this);
        channel = SdkConfig.getInstance().getChannelId(this);
        signKey = SdkConfig.getInstance().getSecretKey(this);
    }

    /**
     * 描述: 点击事件处理函数
     */
    @Override
    public void processClick(View v) {
        // Each branch compares the clicked view's id with the id ResourceHelper returns for the
        // same name that initView used.
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "btn_back")) {
            //返回键
            openActivity(SdkLoginActivity.class);
            finish();
        } else if (id == ResourceHelper.getId(this, "btn_get_code")) {
            //获取验证码
            phoneNumber = accountInput.getText().toString();
            // The validator is also called here only for logging; the branch below calls it again
            // to decide.
            Logger.log(TAG, "PhoneValidator.isValidPhone(phoneNumber)---" + PhoneValidator.isValidPhone(phoneNumber));
            // The empty check comes first so an empty field shows the "enter phone" hint rather
            // than a format error.
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
            } else if (!PhoneValidator.isValidPhone(phoneNumber)) {
                showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
            } else {
                sendVerifyCode();
            }
        } else if (id == ResourceHelper.getId(this, "btn_reset_password")) {
            //提交注册
            checkInput();

        } else if (id == ResourceHelper.getId(this, "register_xieyi")) {
            // This screen finishes after starting the agreement page, so coming back needs a new
            // launch of this activity.
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("Type", "SdkRegistActivity");
            startActivity(intent);
            finish();
        } else if (id == ResourceHelper.getId(this, "sushow_password")) {
            // Both branches combine a text variation with TYPE_CLASS_TEXT because a variation only
            // applies together with a class. A visible field is masked again, and a masked field
            // is switched to visible-password.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordImage.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordImage.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = true;
            }
            // Changing the input type can move the caret, so it is put back after the last
            // character to let typing continue at the end.
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    /**
     * 描述: 获取验证码
     */
    private void sendVerifyCode() {
        // Without a connection no loading dialog is shown and no request is made.
        if (!NetworkUtils.getInstance().isNetworkConnected(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "sending")));
            HashMap<String, String> params = new HashMap<>();
            // The server receives the time in seconds, converted from the millisecond clock.
            String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());
            params.put("client_id", clientId);
            params.put("timestamp", timestamp);
            params.put("mobile", phoneNumber);
            params.put("type", "douyouSFind");


            // The signature covers every parameter placed so far, as a UTF-8 query string followed
            // by "|" and the secret key. The sign entry is added only afterwards, so it never
            // signs itself.
            String currentSign = SignUtils.sign(HttpParams.buildQueryString(params, "UTF-8", true) + "|" + signKey);
            params.put("sign", currentSign);
            ServerApi.getInstance().sendSmsCode(this, params, new HttpListener() {
                @Override
                public void onSuccess(int code, String info) {
                    // Posting through a view queues the UI work on the main thread, whichever
                    // thread delivers the network callback.
                    backButton.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToast(getString(ResourceHelper.getStringId(SdkRegistActivity.this, "sending_success")));
                            countDownListener = new CountDownListener() {
                                @Override
                                public void onFinish() {
                                }
                            };
                            // The 60-second countdown starts only after the server accepts the
                            // request, and the get-code button is handed to the timer after that.
                            VerifyCodeTimer.getInstance(countDownListener).startCountdown(60);
                            VerifyCodeTimer.getInstance(countDownListener).setButton(getCodeButton);
                        }
                    });
                }

                @Override
                public void onError(int code, final String msg) {
                    backButton.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // The server's error text is shown to the user as it is.
                            showToast(msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * 描述: 注册
     */
    private void registerAccount() {
        // Without a connection the request is skipped and only a toast is shown.
        if (!NetworkUtils.getInstance().isNetworkConnected(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "account_6")));
            HashMap<String, String> params = new HashMap<>();
            String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());
            params.put("client_id", clientId);
            params.put("timestamp", timestamp);
            params.put("mobile", phoneNumber);
            params.put("verify_code", verifyCode);
            params.put("channel", channel);
            params.put("password", password);

            // The signing scheme is the same as for the code request, now over six fields
            // including verify_code and password.
            String currentSign = SignUtils.sign(HttpParams.buildQueryString(params, "UTF-8", true) + "|" + signKey);
            params.put("sign", currentSign);
            // Registration is posted directly to the phone-register URL through HttpManager
            // instead of going through ServerApi.
            HttpManager.getInstance().postWithHeader(this, ApiUrls.getPhoneRegisterUrl(), params, new HttpListener() {
                @Override
                public void onSuccess(int code, final String info) {
                    agreementCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // Both analytics events fire for any success callback, before the body
                            // is parsed, so they are recorded even when the response carries no
                            // data.
                            AnalyticsManager.getInstance().setRegister();
                            AnalyticsTracker.getInstance().logRegister();
                            // If parsing fails or data is null, the else branch closes the screen
                            // without saving anything or notifying the host.
                            PhoneRegisterResultBean registerResultBean = JsonUtils.fromJson(info, PhoneRegisterResultBean.class);
                            if (registerResultBean != null && registerResultBean.getData() != null) {
                                User loginData = DBhelper.QueryLoginData(SdkRegistActivity.this);
                                //判断之前有没有登录过，登录过则通过 id 更新对应数据
                                if (loginData != null && loginData.getId() != null) {
                                    DBhelper.UpdateData(SdkRegistActivity.this, loginData.getId());
                                }
                                //然后添加新的数据
                                User user = new User();
                                // The new local row is keyed by the server's open_id and holds the
                                // session token, the phone number as the username, and the trimmed
                                // password.
                                user.setId(registerResultBean.getData().getOpen_id());
                                user.setToken(registerResultBean.getData().getSession_token());
                                user.setUsername(phoneNumber);
                                user.setPassword(password);
                                //存入数据库
                                DBhelper.InsertDate(SdkRegistActivity.this, user);
                                // The registration is also recorded as a login, and the
                                // "loginsuccess" flag below marks the session as logged in.
                                AnalyticsManager.getInstance().setLogin();
                                // 保存登录状态
                                SpUtils.put(SdkRegistActivity.this, "loginsuccess", "true");
                                // The host receives the open id and session token before the
                                // user-info lookup, so it sees a successful login even if that
                                // lookup later fails.
                                Delegate.loginListener.Success(registerResultBean.getData().getOpen_id(), registerResultBean.getData().getSession_token(), "");
                                //获取用户信息
                                getUserInfo(phoneNumber);

                            } else {
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, final String msg) {
                    agreementCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToast(msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * 描述: 获取用户信息
     */
    private void getUserInfo(String username) {
        // This request carries only the client id and username, with no timestamp or signature.
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("username", username);

        ServerApi.getInstance().getUserInfo(this, params, new HttpListener() {
            @Override
            public void onSuccess(int code, String info) {
                UserInfoResult userInfoResult = JsonUtils.fromJson(info, UserInfoResult.class);
                // If parsing fails or data is null, nothing happens and this screen stays open.
                if (userInfoResult != null && userInfoResult.getData() != null) {
                    // In a release build, is_real_name 0 leads to real-name verification with the
                    // returned mobile. Otherwise, a non-empty mobile just closes the screen, and a
                    // missing mobile opens BindPhoneActivity with the username. Outside release,
                    // only the mobile check applies.
                    if (SdkConfig.getInstance().isRelease(SdkRegistActivity.this)) {
                        if (userInfoResult.getData().getIs_real_name() == 0) {
                            Intent intent = new Intent(SdkRegistActivity.this, RealNameVerificationActivity.class);
                            intent.putExtra("mobile", userInfoResult.getData().getMobile());
                            startActivity(intent);
                            finish();
                        } else {
                            if (userInfoResult.getData().getMobile() != null && !TextUtils.isEmpty(userInfoResult.getData().getMobile())) {
                                finish();
                            } else {
                                Intent intent = new Intent(SdkRegistActivity.this, BindPhoneActivity.class);//跳转到绑定手机号
                                intent.putExtra("username", userInfoResult.getData().getUsername());
                                intent.putExtra("", "AutomaticLandingActivity");
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        if (userInfoResult.getData().getMobile() != null && !TextUtils.isEmpty(userInfoResult.getData().getMobile())) {
                            finish();
                        } else {
                            Intent intent = new Intent(SdkRegistActivity.this, BindPhoneActivity.class);//跳转到绑定手机号
                            intent.putExtra("username", userInfoResult.getData().getUsername());
                            intent.putExtra("", "OneclickRegistrationActivity");
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }

            @Override
            public void onError(int code, String msg) { //验证失败直接关闭当前页面
                // Any failure closes the screen without a message; the login has already been
                // reported to the host.
                finish();
            }
        });

    }

    /**
     * 描述: 校验输入后注册
     */
    private void checkInput() {

        // All three inputs are trimmed, so whitespace-only entries count as empty in the checks
        // below.
        phoneNumber = accountInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // The checks run in order and stop at the first failure, which gets the only toast: phone
        // present, phone format, code present, password present, then agreement accepted.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
        } else if (!PhoneValidator.isValidPhone(phoneNumber)) {
            showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_verify_code_hint")));
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_2")));
        } else if (!agreementCheckBox.isChecked()) {
            showToast(getString(ResourceHelper.getStringId(this, "account_5")));
        } else {
            registerAccount();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed, so only the on-screen back
        // button leaves this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//屏蔽回退键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
