/*
 * Shows the agreement/privacy page in a WebView. When its back button is pressed, it reopens
 * whichever registration screen launched it, based on the "Type" extra. The system back key is
 * swallowed, so that button is the only exit.
 */
package com.dy.dysdklib.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.base.SdkBaseActivity;

public class AgreementActivity extends SdkBaseActivity {

    private LinearLayout backButton;
    private WebView webView;
    private TextView titleText;

    @Override
    public String getLayoutName() {
        return "hx_xieyi";
    }

    @Override
    public void initView() {
        backButton = (LinearLayout) findView(ResourceHelper.getId(this, "btn_back"));
        webView = (WebView) findView(ResourceHelper.getId(this, "webview"));
        titleText = (TextView) findView(ResourceHelper.getId(this, "title"));
        webView.requestFocus();
    }

    @Override
    public void initListener() {
        setOnClick(backButton);
    }

    @Override
    public void initData() {
        titleText.setText(getString(ResourceHelper.getStringId(this, "xieyi_contannt")));
        backButton.setVisibility(View.VISIBLE);
        // Links clicked inside the page load in this WebView instead of being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        webView.loadUrl("http://sdk.example/private_policy.html");
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == ResourceHelper.getId(this, "btn_back")) {
            // Callers must supply "Type"; SdkRegistActivity and AccountRegisterActivity are
            // recognized, and any other value leaves this screen open.
            String jump = getIntent().getStringExtra("Type");
            if (jump.equals("SdkRegistActivity")) {
                openActivity(SdkRegistActivity.class);
                finish();
            } else if (jump.equals("AccountRegisterActivity")) {
                openActivity(AccountRegisterActivity.class);
                finish();
            }
        }
    }

    /**
     * Consuming the back key forces navigation through processClick, so the launching registration
     * screen is always reopened.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
