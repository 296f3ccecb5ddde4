/*
 * Registers a server-generated account as soon as the screen opens, shows its username and
 * password, and logs the user in with it. The flow goes initData → doQuickRegister (signed POST) →
 * checkPermissionAndSave → saveAccountAndLogin, or straight to login if storage permission is
 * refused → onLoginSuccess → requestUserInfo. Login is recorded in the database and preferences
 * and reported to Delegate.loginListener before the user-info lookup runs. That lookup then picks
 * the next screen: real-name verification, phone binding, or simply closing. The back key is
 * blocked, so btn_back, which returns to SdkLoginActivity, is the only manual exit.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dy.dysdklib.analytics.AnalyticsTracker;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.ServerApi;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.QuickResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.http.HttpParams;
import com.dy.dysdklib.http.SignUtils;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.PerssionListener;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.PermissionHelper;
import com.dy.dysdklib.sdkutil.RegisterScreenshotHelper;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.sdkutil.VersionUtils;

import java.util.HashMap;

/**
 * 快速注册界面
 */

public class OneclickRegistrationActivity extends SdkBaseActivity {
    private String tag = OneclickRegistrationActivity.class.getSimpleName();
    private LinearLayout backLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private Button enterGameBtn;

    private String clientId;
    private String channel;
    /**
     * Secret appended after "|" to the query string before signing in doQuickRegister; it is not
     * sent as a parameter itself.
     */
    private String signKey;

    /**
     * Screenshot helper created fresh in saveAccountAndLogin each time credentials are saved.
     */
    private RegisterScreenshotHelper accountSaver;

    @Override
    public String getLayoutName() {
        return "hx_quick_reg_dialog";
    }

    @Override
    public void initView() {
        backLayout = (LinearLayout)findView(ResourceHelper.getId(this, "btn_back"));
        accountInput = (EditText)findView(ResourceHelper.getId(this, "account_input"));
        passwordInput = (EditText)findView(ResourceHelper.getId(this, "password_input"));
        enterGameBtn = (Button)findView(ResourceHelper.getId(this, "btn_enter_game"));
    }

    /**
     * 登录成功
     * 缓存用户名信息
     * 刷新DB数据
     * 进入游戏
     */
    private void onLoginSuccess(QuickResultBean quickResultBean) {
        // Reads the password back from passwordInput, so it depends on checkPermissionAndSave
        // having filled that field with the server password first. The server's open_id becomes
        // the stored user id and session_token the token.
        AnalyticsManager.getInstance().setLogin();

        User user = new User();
        user.setPassword(passwordInput.getText().toString());
        user.setUsername(quickResultBean.getData().getUsername());

        user.setId(quickResultBean.getData().getOpen_id());
        user.setToken(quickResultBean.getData().getSession_token());

        DBhelper.InsertDate(OneclickRegistrationActivity.this, user);
        SpUtils.put(OneclickRegistrationActivity.this, "loginsuccess", "true");

        // Login is reported to the game here, with an empty third argument, before user info is
        // fetched, so nothing requestUserInfo does changes the login result.
        Delegate.loginListener.Success(quickResultBean.getData().getOpen_id(), quickResultBean.getData().getSession_token(), "");
        requestUserInfo(quickResultBean.getData().getUsername());
    }

    private void requestUserInfo(String username){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);
        params.put("username", username);

        ServerApi.getInstance().getUserInfo(OneclickRegistrationActivity.this, params, new HttpListener() {
            @Override
            public void onSuccess(int status, String result) {
                UserInfoResult userInfoResult = JsonUtils.fromJson(result, UserInfoResult.class);
                if(userInfoResult != null && userInfoResult.getData() != null){
                    // In release mode real-name status is checked first. is_real_name 0 opens
                    // RealNameVerificationActivity and passes the mobile along, so that screen
                    // knows whether phone binding must follow. An account that is already verified
                    // only gets phone binding when no mobile is on record.
                    if(SdkConfig.getInstance().isRelease(OneclickRegistrationActivity.this)){ //外网环境
                        if(userInfoResult.getData().getIs_real_name() == 0){               //判断是否认证
                            Intent intent = new Intent(OneclickRegistrationActivity.this, RealNameVerificationActivity.class);
                            intent.putExtra("mobile", userInfoResult.getData().getMobile());
                            startActivity(intent);
                            finish();
                        }else{
                            if(userInfoResult.getData().getMobile() != null && !TextUtils.isEmpty(userInfoResult.getData().getMobile())){
                                finish();
                            }else{
                                Intent intent = new Intent(OneclickRegistrationActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username",userInfoResult.getData().getUsername());
                                intent.putExtra("UI","AutomaticLandingActivity");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }else{   //测试环境
                        // In the test environment real-name status is ignored and only a missing
                        // mobile leads to BindPhoneActivity.
                        if(userInfoResult.getData().getMobile() != null && !TextUtils.isEmpty(userInfoResult.getData().getMobile())){
                            finish();
                        }else{
                            Intent intent = new Intent(OneclickRegistrationActivity.this, BindPhoneActivity.class);
                            intent.putExtra("username",userInfoResult.getData().getUsername());
                            intent.putExtra("UI","OneclickRegistrationActivity");
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
            @Override
            public void onError(int status, String result) {
                // On failure the screen just closes; the login already reported in onLoginSuccess
                // stands.
                finish();
            }
        });
    }
    
    @Override
    public void initListener() {
        setOnClick(backLayout);
        setOnClick(enterGameBtn);
    }

    @Override
    public void initData() {
        clientId = SdkConfig.getInstance().getPlatformId(this);
        channel = SdkConfig.getInstance().getChannelId(this);
        signKey = SdkConfig.getInstance().getSecretKey(this);

        // Registration starts as soon as data is loaded, with no user action, so clientId, channel
        // and signKey must be read before this call.
        doQuickRegister();
    }
    
    @Override
    public void processClick(View v) {
        if(v.getId() == ResourceHelper.getId(this, "btn_back")){
            Logger.debug(tag,"btn------返回键");
            // Back goes to the regular login screen instead of simply closing, so the user is not
            // left with no SDK screen.
            startActivity(new Intent(OneclickRegistrationActivity.this,SdkLoginActivity.class));
            finish();
        }else if(v.getId() == ResourceHelper.getId(this, "btn_enter_game")){
        }
    }

    public void doQuickRegister() {
        if (!NetworkUtils.getInstance().isNetworkAvailable(OneclickRegistrationActivity.this)) {
            // Offline only shows a toast; there is no retry, so the user must leave via btn_back
            // and open the screen again.
            showToast("请检查您的网络");
        } else {
            HttpParams wrapper = new HttpParams();
            HashMap<String, String> params = new HashMap<String, String>();
            // Timestamp in seconds, taken from the current time in milliseconds; it is part of the
            // signed input.
            String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());

            params.put("client_id", clientId);
            params.put("timestamp", timestamp);
            params.put("channel", channel);

            // Sign input is the query string of client_id, timestamp and channel, built by
            // buildQueryString with UTF-8 and the true flag, followed by "|" and the secret key.
            // sign is added only afterwards, so it is not part of its own input.
            String signInput = HttpParams.buildQueryString(params, "UTF-8", true) + "|" + signKey;
            String sign = SignUtils.sign(signInput);
            params.put("sign", sign);

            Logger.debug(tag,"wrapper------" + wrapper.toString());

            HttpManager.getInstance().postWithHeader(OneclickRegistrationActivity.this, ApiUrls.getQuickRegisterUrl(), params, new HttpListener() {
                @Override
                public void onSuccess(int status, String result) {
                    // A non-200 HTTP status is ignored with no message, leaving the screen as it
                    // is.
                    if (status != 200){
                        return;
                    }

                    // Registration analytics are logged for every HTTP 200 response, before the
                    // body's own status is checked.
                    AnalyticsManager.getInstance().setRegister();
                    AnalyticsTracker.getInstance().logRegister();

                    final QuickResultBean quickResultBean = JsonUtils.fromJson(result, QuickResultBean.class);
                    if (quickResultBean != null) {
                        // The body must also carry status 200. A 200 body without data shows the
                        // server's error_description, while any other body status shows nothing.
                        if (quickResultBean.getStatus() == 200) {
                            if (quickResultBean.getData() != null) {       //保存账号密码
                                checkPermissionAndSave(quickResultBean);
                            } else {
                                showToast(quickResultBean.getError_description());
                            }
                        }
                    }
                }

                @Override
                public void onError(int status, String result) {
                    showToast("请求超时");
                }
            });
        }
    }

    private void checkPermissionAndSave(final QuickResultBean quickResultBean){
        // Shows the generated credentials to the user; passwordInput is read again later by
        // onLoginSuccess.
        accountInput.setText(quickResultBean.getData().getUsername());
        passwordInput.setText(quickResultBean.getData().getPassword());

        // If a login row with an id already exists, that id is passed to DBhelper.UpdateData
        // before onLoginSuccess inserts the new user.
        User user = DBhelper.QueryLoginData(OneclickRegistrationActivity.this);
        if(!(user==null || user.getId()==null)){
            DBhelper.UpdateData(OneclickRegistrationActivity.this, user.getId());
        }

        Logger.debug(tag,"" + PermissionHelper.getInstance().hasStoragePermissions(OneclickRegistrationActivity.this));

        // Login goes ahead whether or not permission is granted; a refusal only skips the
        // credential screenshot and shows a toast.
        if (PermissionHelper.getInstance().hasStoragePermissions(OneclickRegistrationActivity.this)){
            saveAccountAndLogin(quickResultBean);
        }else{
            PermissionHelper.getInstance().requestStoragePermissions(OneclickRegistrationActivity.this, new PerssionListener() {
                @Override
                public void Success(String s) {
                    Logger.debug(tag, "Success------");
                    saveAccountAndLogin(quickResultBean);
                }
                @Override
                public void ErrorMsg(String s) {
                    Logger.debug(tag,"ErrorMsg------");
                    showToast("由于缺少应用权限，保存账号密码到相册失败");
                    onLoginSuccess(quickResultBean);
                }
            });
        }
    }

    private void saveAccountAndLogin(final QuickResultBean quickResultBean){
        accountSaver = new RegisterScreenshotHelper(OneclickRegistrationActivity.this);
        accountSaver.saveRegisterScreenshot(quickResultBean.getData().getUsername(), quickResultBean.getData().getPassword());

        // The 1500 ms delay leaves the generated credentials on screen before login and any screen
        // switch. Posting through backLayout runs onLoginSuccess on the UI thread.
        backLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoginSuccess(quickResultBean);
            }
        },1500);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public  boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed, so the flow cannot be left half-way by the system back key.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
