/*
 * Collects a real name and an ID-card number, checks their format locally and posts them for the
 * logged-in account. Submitting or closing both end the same way: BindPhoneActivity when no mobile
 * was passed in, otherwise the screen just closes. The layout reuses the generic ids
 * account_input, password_input and btn_reset_password for the name field, the ID field and the
 * confirm button.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;

import java.util.HashMap;

public class RealNameVerificationActivity extends SdkBaseActivity {
    private String tag = RealNameVerificationActivity.class.getSimpleName();
    private EditText realNameInput;
    private EditText idCardInput;
    private Button confirmBtn;
    private LinearLayout closeLayout;

    private String realName;
    private String idCard;

    /**
     * Mobile passed by the caller; when it is null or empty the user is sent on to phone binding
     * after this screen.
     */
    private String mobile;

    @Override
    public String getLayoutName() {
        return "hx_confirm";
    }

    @Override
    public void initView() {
        realNameInput= (EditText)findView(ResourceHelper.getId(this, "account_input"));
        idCardInput= (EditText)findView(ResourceHelper.getId(this, "password_input"));
        confirmBtn = (Button)findView(ResourceHelper.getId(this, "btn_reset_password"));
        closeLayout = (LinearLayout)findView(ResourceHelper.getId(this, "close_btn"));
    }

    @Override
    public void initListener() {
        setOnClick(confirmBtn);
        setOnClick(closeLayout);
    }

    @Override
    public void initData() {
        mobile = getIntent().getStringExtra("mobile");
    }

    private void submitRealName(){
        if(!NetworkUtils.getInstance().isNetworkAvailable(RealNameVerificationActivity.this)){
            showToast("请检查您的网络");
        }else{
            HashMap<String, String> params = new HashMap<String, String>();
            // open_id comes from the login row currently stored in DBhelper, so a user must
            // already be saved before this request.
            params.put("open_id",DBhelper.QueryLoginData(RealNameVerificationActivity.this).getId());
            params.put("id_card",idCard);
            params.put("real_name",realName);

            HttpManager.getInstance().postWithHeader(RealNameVerificationActivity.this, ApiUrls.getRealNameUrl(), params, new HttpListener() {
                @Override
                public void onSuccess(int status, String result) {
                    // Only HTTP 200 moves on; onError shows the message and keeps the screen open
                    // so the user can correct the input and retry.
                    if(status == 200){
                        Logger.debug(tag,"mobile-----"+mobile);
                        Logger.debug(tag,"username-----"+DBhelper.QueryLoginData(RealNameVerificationActivity.this).getUsername());
                        if(TextUtils.isEmpty(mobile)){
                            Intent intent = new Intent(RealNameVerificationActivity.this, BindPhoneActivity.class);
                            intent.putExtra("username",DBhelper.QueryLoginData(RealNameVerificationActivity.this).getUsername());
                            startActivity(intent);
                            finish();
                        }else{
                            finish();
                        }
                    }
                }
                @Override
                public void onError(int status, String result) {
                    showToast(result);
                }
            });
        }
    }
    
    @Override
    public void processClick(View v) {
        if(v.getId() == ResourceHelper.getId(this, "btn_reset_password")){ //确认
            // Inputs are trimmed and checked in order: empty name, empty ID, then ID format. Only
            // the first failing check shows its message.
            realName = realNameInput.getText().toString().trim();
            idCard = idCardInput.getText().toString().trim();

            Logger.print("!isValidIdCard(idCard)---"+!isValidIdCard(idCard));
            if(realName.isEmpty()){
                showToast(getString(ResourceHelper.getStringId(this, "name_confirm")));
            }else if(idCard.isEmpty()){
                showToast(getString(ResourceHelper.getStringId(this, "shenfen_confirm")));
            }else if(!isValidIdCard(idCard)){
                showToast(getString(ResourceHelper.getStringId(this, "id_error")));
            }else{
                submitRealName();
            }
        }else if(v.getId() == ResourceHelper.getId(this, "close_btn")){
            // Closing skips verification but still routes to phone binding when no mobile is
            // known, the same as after a successful submit.
            if(TextUtils.isEmpty(mobile)){
                Intent intent = new Intent(RealNameVerificationActivity.this, BindPhoneActivity.class);
                intent.putExtra("username",DBhelper.QueryLoginData(RealNameVerificationActivity.this).getUsername());
                startActivity(intent);
                finish();
            }else{
                finish();
            }
        }
    }

    public boolean isValidIdCard(String idcard){
        // Checks format only, with no checksum or date test: 15 digits, 18 digits, or 17 digits
        // plus x/X. "12345678901234567X" passes, while a 16-digit string or a lowercase letter in
        // the middle fails.
        if(idcard.matches("[0-9]{17}[xX]") || idcard.matches("[0-9]{15}") || idcard.matches("[0-9]{18}")){
            return true;
        }
        return false;
    }

    @Override
    public  boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed, so this screen can only be left through submit or close_btn.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
