/*
 * Shows a notice web page whose address comes from the launching Intent, and closing it runs the
 * version check that finishes SDK initialisation. initData sets up the WebView and loads the page,
 * and its WebViewClient sends app-scheme links to other apps. The close button is the only way
 * out, because the back key is swallowed. The close button leads to checkVersion, which saves two
 * server-supplied URLs in preferences and then either opens UpdateActivity or reports the init
 * result through Delegate.initListener and GameSdkLogic.checkInit. onDestroy tears the WebView
 * down before the activity is destroyed.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.MVPversionBean;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.sdkutil.VersionUtils;

import java.util.HashMap;

/**
 * 公告页面
 * 关闭时进行初始化之后的版本检测和更新
 */
public class NoticeActivity extends SdkBaseActivity {
    private String tag = NoticeActivity.class.getSimpleName();
    /**
     * Page address read from the "Url" extra in initData; backslashes are stripped before it is
     * loaded.
     */
    private String url;
    private ImageButton closeBtn;

    /**
     * Filled in initData from SdkConfig and sent as client_id and channel in checkVersion.
     */
    private String clientId;
    private String channel;

    private WebView webView;
    private WebSettings webSettings;

    private RelativeLayout quickRegLayout;

    @Override
    public String getLayoutName() {
        return "hx_webview";
    }

    @Override
    public void initView() {
        // Ids are resolved by name at runtime, so the "hx_webview" layout must contain views named
        // webview, close_btn and quick_reg, or findView gets an id that matches nothing.
        webView = (WebView) findView(ResourceHelper.getId(this, "webview"));
        closeBtn = (ImageButton) findView(ResourceHelper.getId(this, "close_btn"));
        quickRegLayout = (RelativeLayout) findView(ResourceHelper.getId(this, "quick_reg"));
        webView.requestFocus();
    }

    @Override
    public void initListener() {
        setOnClick(closeBtn);
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("Url");
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);                 //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);            // 缩放至屏幕的大小
        webSettings.setSupportZoom(true);                     //支持缩放，默认为true。
        webSettings.setBuiltInZoomControls(true);             //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);            //隐藏原生的缩放控件
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //关闭webview中缓存
        webSettings.setDomStorageEnabled(true);               //设置可以使用localStorage
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode only exists from API 21, hence the guard; compatibility mode lets
        // some plain-http resources load inside an https page.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowFileAccess(false);                      //不允许访问本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);              //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");            //设置编码格式

        clientId = SdkConfig.getInstance().getPlatformId(NoticeActivity.this);
        channel = SdkConfig.getInstance().getChannelId(NoticeActivity.this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Links with these schemes go to whatever app handles them through
                    // ACTION_VIEW, so a "mailto:" link opens a mail app instead of failing inside
                    // the WebView.
                    if (url.startsWith("weixin:") || url.startsWith("alipays:")
                            || url.startsWith("mailto:") || url.startsWith("tel:")
                            || url.startsWith("dianping:") || url.startsWith("baiduboxlite:")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        NoticeActivity.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {    //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转
                }

                // Ordinary http(s) links are reloaded in this same WebView, so the page never
                // leaves the activity.
                view.loadUrl(url);        //其他链接在当前WebView中加载
                return true;
            }
        });
        if(!TextUtils.isEmpty(url)){
            url = url.replace("\\","");
        }
        Logger.debug(tag,"loadUrl-----" + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Detaching from the parent first keeps the view tree from touching a destroyed WebView;
        // scripts are disabled and history cleared before destroy(), which must come last because
        // the WebView is unusable after it.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void processClick(View v) {
        if (v.getId() == ResourceHelper.getId(NoticeActivity.this, "close_btn")) {
            // When offline, init is reported as failed with code 900 and the notice closes without
            // any version check; GameSdkLogic.checkInit is not changed on this path.
            if (!NetworkUtils.getInstance().isNetworkAvailable(this)) {
                Delegate.initListener.Fail(900,"请检查您的网络");
                finish();
            } else {
                checkVersion();
            }
        }
    }

    //检测版本更新
    private void checkVersion(){
        // Query for the version endpoint; idfa and idfv both carry the same value from
        // getUniqueDeviceId.
        HashMap<String, String> paramsVersion = new HashMap<String, String>();
        paramsVersion.put("client_id", clientId);
        paramsVersion.put("channel", channel);
        paramsVersion.put("idfa", SdkConfig.getInstance().getUniqueDeviceId(NoticeActivity.this));
        paramsVersion.put("idfv", SdkConfig.getInstance().getUniqueDeviceId(NoticeActivity.this));
        paramsVersion.put("mac_ip", NetworkUtils.getInstance().getMacIp(NoticeActivity.this));
        HttpManager.getInstance().get(NoticeActivity.this, ApiUrls.getVersionUrl(), paramsVersion, new HttpListener() {
            @Override
            public void onSuccess(int status, String result) {
                Logger.debug(tag, "@@@@@-----code--" + status);

                // Only HTTP 200 is handled; any other status leaves the notice open with no
                // callback fired.
                if(status == 200){
                    MVPversionBean mvpversionBean = JsonUtils.fromJson(result, MVPversionBean.class);
                    // An unparsable body or missing data goes through onError below, which shows a
                    // toast, clears checkInit and reports failure.
                    if (mvpversionBean == null || mvpversionBean.getData() == null) {
                        onError(status, "初始化失败");
                        return;
                    }
                    // Local version code turned into a string, e.g. 12 becomes "12", so it can be
                    // compared with the server's version string.
                    String version = NetworkUtils.getInstance().getVersionCode(NoticeActivity.this) + ""; //当前app版本号
                    String httpVersion = mvpversionBean.getData().getVersion();    //新版本信息

                    // Account and discussion page URLs are cached under ConfigKeys so other
                    // screens can read them after this activity is gone.
                    SpUtils.put(NoticeActivity.this,ConfigKeys.ACCOUNT_URL, mvpversionBean.getData().getAccount_u());
                    SpUtils.put(NoticeActivity.this,ConfigKeys.DISCUSS_URL, mvpversionBean.getData().getDiscuss_u());

                    Logger.debug(tag,"@@---httpVersion-----" + httpVersion);
                    Logger.debug(tag,"@@---version-----" + version);
                    Logger.debug(tag,"@@---VersionUtils.compareVersion(httpVersion, version)-----" + VersionUtils.compareVersion(httpVersion, version));

                    if (!TextUtils.isEmpty(httpVersion) || !TextUtils.isEmpty(version)) {
                        // A compareVersion result of 1 is treated as "server version newer":
                        // UpdateActivity is opened and no init callback is fired here.
                        if (VersionUtils.compareVersion(httpVersion, version) == 1) {
                            Logger.info("@@@@@----发现新版本---");
                            Intent updateIntent = new Intent(NoticeActivity.this, UpdateActivity.class);
                            updateIntent.putExtra("URL", mvpversionBean.getData().getUrl());
                            // Force is turned into a String with +"", so UpdateActivity must read
                            // it as a String extra.
                            updateIntent.putExtra("Force", mvpversionBean.getData().getForce()+"");
                            startActivity(updateIntent);
                            finish();
                        } else {
                            // Any other comparison result marks init as done and reports success
                            // with code 200 before closing.
                            GameSdkLogic.checkInit = true;
                            Delegate.initListener.Success(200,"初始化成功");
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onError(int status, String result) {
                showToast(result);
                GameSdkLogic.checkInit = false;
                Delegate.initListener.Fail(status,result);
                finish();
            }
        });
    }

    @Override
    public  boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
