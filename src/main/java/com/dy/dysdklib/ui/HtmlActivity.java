/*
 * Shows a web page in a WebView, taking the URL from the "Url" intent extra and the heading from
 * "title". initData configures the settings, installs a client that intercepts navigation, and
 * loads the first URL. The client hands links with two payment-style URL schemes to external apps
 * when a handler is found, opens ".apk" links in a browser, and loads URLs itself with a Referer
 * header set to the previously intercepted URL. onResume and onPause are forwarded to the WebView,
 * and onDestroy clears and destroys it.
 */
package com.dy.dysdklib.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.analytics.AnalyticsTracker;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.sdkutil.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlActivity extends SdkBaseActivity {

    private WebView webView;
    /**
     * Filled from the "Url" extra in initData and used for the first load.
     */
    private String url;
    private LinearLayout backButton;
    private WebSettings webSettings;

    private TextView titleView;
    private String title;
    private String logTag = HtmlActivity.class.getSimpleName();

    @Override
    public String getLayoutName() {
        return "hx_title_web";
    }

    @Override
    public void initView() {
        webView = (WebView) findView(ResourceHelper.getId(this, "webview"));
        backButton = (LinearLayout) findView(ResourceHelper.getId(this, "btn_back"));
        titleView = (TextView) findView(ResourceHelper.getId(this, "title"));
        webView.requestFocus();
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void initListener() {
        setOnClick(backButton);
    }

    @Override
    public void initData() {
        // Both extras come from the launching intent; a missing title leaves the heading set to
        // null text.
        url = getIntent().getStringExtra("Url");
        title = getIntent().getStringExtra("title");
        titleView.setText(title);

        webSettings = webView.getSettings();
        // JavaScript and DOM storage are on, which pages using scripts and local storage need.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);//支持缩放
        //设置内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // Each load skips the cache and fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(true);
        //允许加载网络图片
        webSettings.setBlockNetworkImage(false);

        webView.getSettings().setDatabaseEnabled(true);

        // Mixed-content mode exists from API 21, so the call is guarded; it lets HTTPS pages load
        // HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // All file-URL access is turned off for this WebView.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        /** 开启 window.open 方法 */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /** 设置自动加载图片 */
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        WebViewClient webViewClient = new WebViewClient() {
            // Starts empty and is set to each URL after it is loaded, so every intercepted load
            // sends the previous one as its Referer.
            String referer = "";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(logTag, "shouldOverrideUrlLoading WebView-----url ______ " + url);

                // Matches anywhere in the URL and launches an external handler only when
                // isAlipayInstalled finds one; this branch never loads the URL in the WebView.
                if(url.contains("alipays://platformapi/startApp?")){
                    if (isAlipayInstalled(HtmlActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        showToast("");
                    }
                } else {
                    // If the app is found, the intent starts and the method returns at once;
                    // otherwise the toast shows and control falls through to load the URL in the
                    // WebView.
                    if (url.startsWith("weixin://wap/pay?")) {
                        // 检测微信是否被安装
                        if (isWeChatInstalled(HtmlActivity.this)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                        showToast("请先安装手机微信");
                    } else if (url.endsWith(".apk")) {
                        // After the browser is opened, control still continues to the loadUrl
                        // below.
                        openInBrowser(url);
                    }
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer); // 填写referer
                    view.loadUrl(url, extraHeaders);
                    referer = url; // 记录referer
                }
                // Returning true stops the WebView's own navigation, so pages change only through
                // the explicit loadUrl calls above.
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        };

        webView.setWebViewClient(webViewClient);
        Logger.log("webURL------->" + url);
        // This first load goes out without a Referer header, because the header is added only
        // inside shouldOverrideUrlLoading.
        webView.loadUrl(url);
        // Records a page view once per initData call.
        AnalyticsTracker.getInstance().logPageView();
    }

    /**
     * CATEGORY_BROWSABLE limits the targets to activities that can be opened from a browser link.
     */
    private void openInBrowser(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse( url));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Resolves a VIEW intent for the scheme; a non-null component means some installed activity
     * can handle it.
     */
    private boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    //判断微信是否被安装
    private boolean isWeChatInstalled(Context context) {
        // Scans every installed package for an exact name match and returns false if the list is
        // null.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDestroy() {
        // Loads a blank page, clears history, detaches the WebView from its parent and then
        // destroys it. Any exception is swallowed, for example a null parent on the cast, so
        // super.onDestroy still runs.
        try {
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
                        null);
                webView.clearHistory();

                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void processClick(View view) {
        // The back button only finishes; it does not step back through WebView history.
        if (view.getId() == ResourceHelper.getId(this, "btn_back")) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwarded so the WebView resumes with the activity; onPause below pauses it the same
        // way.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        webView.onPause();
    }

}
