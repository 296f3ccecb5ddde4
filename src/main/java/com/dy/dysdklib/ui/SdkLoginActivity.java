/*
 * Runs the SDK account login screen. The fields are prefilled from the last stored login, a
 * dropdown lists accounts saved in the local database, and other buttons open the registration,
 * one-click registration or password recovery screens and close this one. A login attempt trims
 * and length-checks both inputs and posts them to the server along with the clientId and channel
 * read in initData. On success it stores the account locally, sets shared-preference flags and
 * notifies the host through Delegate's login listener. It then queries user info to choose between
 * real-name verification, phone binding, or simply closing.
 */
package com.dy.dysdklib.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.dysdklib.adapter.AccountListAdapter;
import com.dy.dysdklib.adapter.AccountSelectListener;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.ServerApi;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.CommomDialog;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登陆界面
 */
public class SdkLoginActivity extends SdkBaseActivity {

    /**
     * Label passed to Logger when the delete dialog reports its result.
     */
    private String tag = SdkLoginActivity.class.getSimpleName();
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * Recomputed on every attemptLogin from the trimmed input, so they only reflect the most
     * recent attempt.
     */
    protected boolean usernameValid;
    protected boolean passwordValid;

    private String username;
    private String password;

    private ImageView showPasswordButton;

    /**
     * Starts false, so the first tap on the eye button reveals the password; processClick flips it
     * on each tap.
     */
    private boolean passwordVisible;
    /**
     * Bounds are inclusive and apply to trimmed text: "abc" (3) is rejected, "abcd" (4) and a
     * 20-character name pass, 21 fails.
     */
    private final int maxUsernameLength = 20;
    private final int minUsernameLength = 4;
    private final int maxPasswordLength = 20;
    private final int minPasswordLength = 4;


    private TextView loginButton;
    private TextView quickRegButton;
    private TextView forgetPwdButton;
    private LinearLayout registerBar;
    private RelativeLayout moreAccountBar;
    private LinearLayout thirdLoginBar;
    private RelativeLayout accountInputBar;


    /**
     * Created lazily together with the adapter on the first dropdown open; the adapter keeps this
     * same list, so it is refilled in place rather than replaced.
     */
    private ArrayList<User> accountList;
    private AccountListAdapter accountListAdapter;

    /**
     * clientId, channel and signKey are filled in initData from SdkConfig; mobile is set later by
     * checkUserInfo.
     */
    private String clientId;
    private String channel;
    private String signKey;
    private String mobile;


    @Override
    public String getLayoutName() {
        return "hx_login_dialog";
    }

    @Override
    public void initView() {
        // Views are looked up by resource name at runtime, so these names must exist in the
        // hx_login_dialog layout; processClick matches clicks against the same names.
        accountInput = (EditText) findView(ResourceHelper.getId(this, "account_input"));
        passwordInput = (EditText) findView(ResourceHelper.getId(this, "password_input"));
        showPasswordButton = (ImageView) findView(ResourceHelper.getId(this, "show_password"));
        loginButton = (TextView)  findView(ResourceHelper.getId(this, "btn_login"));
        quickRegButton = (TextView) findView(ResourceHelper.getId(this, "btn_quick_reg"));
        forgetPwdButton = (TextView) findView(ResourceHelper.getId(this, "forget_pwd"));
        registerBar = (LinearLayout) findView(ResourceHelper.getId(this, "register_bar"));
        moreAccountBar = (RelativeLayout) findView(ResourceHelper.getId(this, "more_account"));
        thirdLoginBar = (LinearLayout) findView(ResourceHelper.getId(this, "third_login_bar"));
        accountInputBar = (RelativeLayout) findView(ResourceHelper.getId(this, "account_input_bar"));
    }

    /**
     * Reloads every stored account from DBhelper.QueryData on each call, so accounts saved or
     * deleted since the last open are reflected; the popup is anchored to the view passed in.
     */
    private void showAccountList(View view){
        if(accountListAdapter == null){
            accountList = new ArrayList<User>();
            accountListAdapter = new AccountListAdapter(this,accountList,accountListener,view);
        }
        // Cleared and refilled instead of reassigned because the adapter holds this exact list
        // reference.
        accountList.clear();
        accountList.addAll(DBhelper.QueryData(this));

        accountListAdapter.refresh();
        // With no stored accounts, both inputs are emptied and no popup is shown.
        if (accountList.size() == 0) {
            accountInput.setText("");
            passwordInput.setText("");
        } else {
            accountListAdapter.show();
        }
    }

    /**
     * 账号选择列表的监听
     */
    private AccountSelectListener accountListener = new AccountSelectListener(){

        // Copies the chosen account's stored name and password into the inputs; a null user is
        // ignored.
        @Override
        public void onAccountClick(User user) {
            Logger.debug("@@@@@-----loginActivity---onAccountClick");
            if (user != null) {
                accountInput.setText(user.getUsername());
                passwordInput.setText(user.getPassword());
            }
        }

        // Asks for confirmation first; the row is removed and the dialog dismissed only when
        // confirm is true, otherwise this listener does nothing.
        @Override
        public void onDeleteClick(final User user) {
            Logger.debug("@@@@@-----loginActivity---onDeleteClick");
            if (user != null) {
              CommomDialog dialog = new CommomDialog(SdkLoginActivity.this, ResourceHelper.getStyle(SdkLoginActivity.this, "dialog"), getString(ResourceHelper.getStringId(SdkLoginActivity.this, "sure_delete")),new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        Logger.log(tag,"confirm----"+confirm);
                      if(confirm){
                          // Deletes by user id, which login stores as the server's open_id.
                          DBhelper.DeleteData(SdkLoginActivity.this,user.getId());
                          dialog.dismiss();
                      }
                    }
                }).setTitle(getString(ResourceHelper.getStringId(SdkLoginActivity.this, "delete")));
                dialog.show();
            }
        }
    };

    @Override
    public void initListener() {
        // Each registered view is routed to processClick, which dispatches on its resource id.
        setOnClick(loginButton);
        setOnClick(quickRegButton);
        setOnClick(forgetPwdButton);
        setOnClick(showPasswordButton);
        setOnClick(registerBar);
        setOnClick(moreAccountBar);
        setOnClick(thirdLoginBar);
    }

    @Override
    public void initData() {
        // Prefills from the stored last-login record when one exists; with none, the fields stay
        // empty.
        User user = DBhelper.QueryLoginData(this);
        if (user != null) {
            accountInput.setText(user.getUsername());
            passwordInput.setText(user.getPassword());
        }
        clientId = SdkConfig.getInstance().getPlatformId(this);
        channel = SdkConfig.getInstance().getChannelId(this);
        signKey = SdkConfig.getInstance().getSecretKey(this);

    }

    @Override
    public void processClick(View v) {
        // Clicks are told apart by comparing the view id with ids resolved from the same names
        // used in initView.
        if (v.getId() == ResourceHelper.getId(SdkLoginActivity.this, "btn_login")) {
            attemptLogin();
        } else if (v.getId() == ResourceHelper.getId(SdkLoginActivity.this, "btn_quick_reg")) {
            startOneclickRegistration();

        } else if (v.getId() == ResourceHelper.getId(SdkLoginActivity.this, "forget_pwd")) {
            startFindPasswordActivity();

        } else if (v.getId() == ResourceHelper.getId(SdkLoginActivity.this, "show_password")) {

            // Switches the input type between masked and visible password and flips
            // passwordVisible to match.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordButton.setBackgroundResource(ResourceHelper.getDrawableId(SdkLoginActivity.this, ""));
                passwordVisible = false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordButton.setBackgroundResource(ResourceHelper.getDrawableId(SdkLoginActivity.this, ""));
                passwordVisible = true;
            }
            passwordInput.setSelection(passwordInput.getText().length()); //保持光标在最后

        } else if (v.getId() == ResourceHelper.getId(SdkLoginActivity.this, "register_bar")) {
          startRegisterActivity();

        }else if(v.getId() == ResourceHelper.getId(this, "more_account")){
            // The dropdown is anchored under the whole account input bar, not the arrow button
            // that was tapped.
            showAccountList(accountInputBar);
        }else if(v.getId() == ResourceHelper.getId(this, "third_login_bar")) {
            // The third-login bar opens AccountRegisterActivity and closes the login screen.
            startActivity(new Intent(this, AccountRegisterActivity.class));
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed, so back cannot close the login screen; the user has to
        // log in or leave through one of the buttons.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Each navigation helper finishes this activity so only the target screen remains on the
     * stack.
     */
    private void startRegisterActivity(){
        startActivity(new Intent(this, SdkRegistActivity.class));
        finish();
    }

    private void startOneclickRegistration(){
        // Offline devices get a toast and stay on the login screen.
        if(!NetworkUtils.getInstance().isNetworkAvailable(this)){
            showToast("请检查您的网络");
            return;
        }
        startActivity(new Intent(this, OneclickRegistrationActivity.class));
        finish();
    }

    private void startFindPasswordActivity(){
        startActivity(new Intent(this, FindPasswordActivity.class));
        finish();
    }

    /**
     * Both fields are trimmed first, so "  ab  " becomes "ab" (length 2) and fails. When both are
     * empty the check_input message is shown. When only one is empty, its length of 0 is below 4,
     * giving account_error.
     */
    private void attemptLogin() {

        username = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        usernameValid = username.length() >= minUsernameLength && username.length() <= maxUsernameLength;
        passwordValid = password.length() >= minPasswordLength && password.length() <= maxPasswordLength;

        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this, "check_input")));

        } else if (!usernameValid || !passwordValid) {
            showToast(getString(ResourceHelper.getStringId(this, "account_error")));

        } else {
            login(username, password);
        }
    }


    /**
     * Network is checked before the loading indicator appears, so an offline tap shows only a
     * toast.
     */
    private void login(final String username, final String password){
        if(!NetworkUtils.getInstance().isNetworkAvailable(this)){
            showToast("请检查您的网络");
            return;
        }
        showLoading(getString(ResourceHelper.getStringId(this, "logining")));

        HashMap<String,String> map = new HashMap<>();
        map.put("username",username);
        map.put("password", password);
        map.put("client_id", clientId);
        map.put("", SdkConfig.getInstance().getUniqueDeviceId(this));
        map.put("mac_ip", SdkConfig.getInstance().getUniqueDeviceId(this));
        map.put("channel", channel);

        ServerApi.getInstance().accountLogin(this, map, new HttpListener() {
            @Override
            public void onSuccess(int code, String result) {
                dismissLoading();

                AnalyticsManager.getInstance().setLogin();
                MVPLoginResultBean loginResultBean = JsonUtils.fromJson(result,MVPLoginResultBean.class);
                if (loginResultBean == null || loginResultBean.getData() == null) {
                    onError(code, "登录失败");
                    return;
                }
                // The user's id is the server open_id and the token is the session token. The
                // plain credentials are stored too, so the dropdown can refill both fields.
                User user = new User();
                user.setPassword(password);
                user.setUsername(username);
                user.setId(loginResultBean.getData().getOpen_id());
                user.setToken(loginResultBean.getData().getSession_token());

                DBhelper.InsertDate(SdkLoginActivity.this, user);
                SpUtils.put(SdkLoginActivity.this,"loginsuccess","true");
                // The host is told of success before checkUserInfo runs, so later user-info
                // routing does not change the reported login result.
                Delegate.loginListener.Success(loginResultBean.getData().getOpen_id(), loginResultBean.getData().getSession_token(), "");
                SpUtils.put(SdkLoginActivity.this, "openid", loginResultBean.getData().getOpen_id());
                SpUtils.put(SdkLoginActivity.this, "token", loginResultBean.getData().getSession_token());

                // Follow-up query; its result decides which screen, if any, comes next.
                checkUserInfo(username);
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                // Code 900 shows the message only. Any other code also reports Fail to the host.
                if (code == 900) {
                    showToast(msg);
                }else {
                    showToast(msg);
                    Delegate.loginListener.Fail(code, msg);
                }
            }
        });
    }

    /**
     * Routing after a successful login. If the response does not parse or has no data, nothing
     * happens and this screen stays open. A network error simply closes it.
     */
    private void checkUserInfo(final String username) {
        HashMap<String,String> map = new HashMap<>();
        map.put("client_id", clientId);
        map.put("username", username);

        ServerApi.getInstance().getUserInfo(this, map, new HttpListener() {
            @Override
            public void onSuccess(int code, String result) {
                UserInfoResult userResultBean = JsonUtils.fromJson(result, UserInfoResult.class);
                if (userResultBean != null && userResultBean.getData() != null) {
                    mobile = userResultBean.getData().getMobile();

                    // Release builds require real-name verification and then a bound phone. Other
                    // builds check only the phone binding.
                    if (SdkConfig.getInstance().isRelease(SdkLoginActivity.this)) {

                        // Unverified users go to verification, carrying their mobile, which may be
                        // null.
                        if (userResultBean.getData().getIs_real_name() == 0) { //还未实名认证
                            Intent intent = new Intent(SdkLoginActivity.this, RealNameVerificationActivity.class);
                            intent.putExtra("mobile", userResultBean.getData().getMobile());
                            startActivity(intent);
                            finish();

                        }else { //已实名认证

                            // A null mobile counts as unbound; any non-null value counts as bound.
                            if (userResultBean.getData().getMobile() == null) { //已实名认证,但未绑定手机
                                Intent intent = new Intent(SdkLoginActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username", userResultBean.getData().getUsername());
                                intent.putExtra("", "AutomaticLandingActivity");
                                startActivity(intent);
                                finish();
                            }else { //已实名认证,并且绑定手机
                                finish();
                            }
                        }

                    }else { //不是正式版本
                            if (userResultBean.getData().getMobile() == null) { //未绑定手机
                                Intent intent = new Intent(SdkLoginActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username", userResultBean.getData().getUsername());
                                startActivity(intent);
                                finish();
                            }else {
                                finish();
                            }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Closing here does not undo the login already reported to the host.
                finish();
            }
        });
    }
}
