/*
 * Auto-login splash for the account saved in the local database. It shows that account's username
 * and, after a 3-second delay, posts the stored credentials to the login endpoint. A successful
 * login updates the stored session token, notifies Delegate.loginListener and then fetches the
 * user profile. The profile decides whether to open real-name verification, phone binding, or
 * simply close. During the delay the player can press change-account, which clears
 * autoLoginEnabled and hands control to GameSdkLogic.ChangeUser.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.ServerApi;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;

import java.util.HashMap;
import java.util.Map;

public class AutomaticLandingActivity extends SdkBaseActivity {
    private String TAG = AutomaticLandingActivity.class.getSimpleName();
    private Button changeAccountButton;
    private TextView accountText;
    private ProgressBar progressBar;
    /**
     * Cleared by the change-account button so that a delayed autoLogin that still fires afterwards
     * sends no request.
     */
    private boolean autoLoginEnabled = true;

    private User currentUser;
    private String clientId, channel, signKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getLayoutName() {
        return "hx_auto_login";
    }

    @Override
    public void initView() {
        progressBar = (ProgressBar) findView(ResourceHelper.getId(this, "progressbar"));
        accountText = (TextView) findView(ResourceHelper.getId(this, "user_account"));
        changeAccountButton = (Button) findView(ResourceHelper.getId(this, "change_accout"));
    }

    @Override
    public void initListener() {
        setOnClick(changeAccountButton);
    }

    @Override
    public void initData() {
        // Requires a saved login row; the username is shown immediately while the login waits for
        // the delay.
        currentUser = DBhelper.QueryLoginData(this);
        accountText.setText(currentUser.getUsername());

        // The 3000 ms delay is the window in which the player can switch accounts; the config
        // values read below are set before it elapses because initData finishes first on the main
        // thread.
        accountText.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        }, 3000);

        clientId = SdkConfig.getInstance().getPlatformId(this);
        channel = SdkConfig.getInstance().getChannelId(this);
        signKey = SdkConfig.getInstance().getSecretKey(this);
    }

    private void autoLogin() {
        if (autoLoginEnabled) {
            // Without a network the toast is shown and the screen stays open with no retry.
            if (!NetworkUtils.getInstance().isNetworkAvailable(this)) {
                showToast("请检查您的网络");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("username", currentUser.getUsername());
            params.put("password", currentUser.getPassword());
            params.put("client_id", clientId);
            params.put("idfa", SdkConfig.getInstance().getUniqueDeviceId(this));
            params.put("", SdkConfig.getInstance().getUniqueDeviceId(this));
            params.put("mac_ip", NetworkUtils.getInstance().getMacIp(this));
            params.put("channel", channel);

            // The stored plain password is resent on each auto-login, along with a device
            // identifier and MAC/IP string.
            HttpManager.getInstance().postWithHeader(this, ApiUrls.getLoginUrl(), params, new HttpListener() {
                @Override
                public void onSuccess(int code, String response) {
                    // onSuccess does not inspect the status code; whether the login succeeded is
                    // judged solely by whether the body parses into data.
                    AnalyticsManager.getInstance().setLogin();
                    if (currentUser != null && !TextUtils.isEmpty(response)) {
                        MVPLoginResultBean loginResultBean = JsonUtils.fromJson(response, MVPLoginResultBean.class);
                        // An unparseable body or missing data is routed through onError, so the
                        // player sees the toast, the game receives Fail and the screen closes.
                        if (loginResultBean == null || loginResultBean.getData() == null) {
                            onError(code, "登录失败");
                            return;
                        }
                        // Only the session token of the existing row is refreshed; username and
                        // password stay as stored.
                        DBhelper.UpdateDataToken(AutomaticLandingActivity.this, currentUser.getId(), loginResultBean.getData().getSession_token());
                        SpUtils.put(AutomaticLandingActivity.this, "loginsuccess", "true");
                        Delegate.loginListener.Success(loginResultBean.getData().getOpen_id(), loginResultBean.getData().getSession_token(), "");

                        // If the response is empty, nothing further happens and the screen remains
                        // showing.
                        fetchUserInfo(currentUser.getUsername());
                    }
                }

                @Override
                public void onError(int code, String response) {
                    showToast(response);
                    Delegate.loginListener.Fail(code, response);
                    finish();
                }
            });
        }
    }

    /**
     * Every outcome of this request, including errors and unparseable responses, finishes the
     * activity, with or without opening another screen first.
     */
    private void fetchUserInfo(final String username) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("username", username);
        ServerApi.getInstance().getUserInfo(this, params, new HttpListener() {
            @Override
            public void onSuccess(int code, String response) {
                UserInfoResult result = JsonUtils.fromJson(response, UserInfoResult.class);
                if (result != null && result.getData() != null) {
                    //正式
                    if (SdkConfig.getInstance().isRelease(AutomaticLandingActivity.this)) {
                        // In release builds real-name verification takes priority over phone
                        // binding.
                        if (result.getData().getIs_real_name() == 0) {
                            Intent intent = new Intent(AutomaticLandingActivity.this, RealNameVerificationActivity.class);
                            intent.putExtra("mobile", result.getData().getMobile());
                            startActivity(intent);
                            finish();
                        } else if (result.getData().getMobile() == null) {
                            Intent intent = new Intent(AutomaticLandingActivity.this, BindPhoneActivity.class);
                            intent.putExtra("username", result.getData().getUsername());
                            intent.putExtra("", "AutomaticLandingActivity");
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        // Non-release builds skip the real-name check.
                        if (result.getData().getMobile() == null) {
                            Intent intent = new Intent(AutomaticLandingActivity.this, BindPhoneActivity.class);
                            intent.putExtra("username", result.getData().getUsername());
                            intent.putExtra("", "AutomaticLandingActivity");
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onError(int code, String response) {
                finish();
            }
        });
    }

    @Override
    public void processClick(View v) {
        // Switching accounts disables the pending auto-login, then GameSdkLogic.ChangeUser takes
        // over before this screen closes.
        if (v.getId() == ResourceHelper.getId(this, "change_accout")) {
            autoLoginEnabled = false;
            GameSdkLogic.ChangeUser(this);
            finish();
        }
    }

    /**
     * Back is swallowed so the countdown cannot be dismissed without choosing the change-account
     * path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
