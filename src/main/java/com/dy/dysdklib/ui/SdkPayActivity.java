/*
 * Shows a payment web page, taken from the "Url" intent extra, in a WebView with JavaScript
 * enabled. The WebViewClient intercepts every navigation. Alipay and WeChat scheme links go to the
 * installed apps. URLs ending in "close", ending in "result_success", or containing "result_fail"
 * become cancel, confirm and failure outcomes for Delegate's pay listener. Other URLs load inside
 * the view with the previous URL sent as Referer. A success first confirms the order with the
 * server using the order_id extra, then reports analytics and the result before closing.
 */
package com.dy.dysdklib.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dy.dysdklib.analytics.AnalyticsTracker;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.ConfirmOrderBean;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  支付界面
 */
public class SdkPayActivity extends SdkBaseActivity {
    private String tag = SdkPayActivity.class.getSimpleName();

    private WebView webView;
    private TextView titleView;
    /**
     * Truncated to a whole number from the float "money" extra, so 6.99 becomes 6; defaults to 1
     * when absent. Used only for purchase analytics.
     */
    private int money; //支付的金额

    @Override
    public String getLayoutName() {
        return "hx_pay";
    }

    @Override
    public void initView() {
        webView = (WebView) findView(ResourceHelper.getId(this, "webview"));
        titleView = (TextView) findView(ResourceHelper.getId(this, "text"));
        // Focus goes to the web view so the page's input fields receive key events.
        webView.requestFocus();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        String payUrl = getIntent().getStringExtra("Url");
        money = (int) getIntent().getFloatExtra("money", 1);
        // 使用外部程序下载
        webView.setDownloadListener(new ExternalDownloadListener());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Holds the URL of the previous page loaded through this client and is sent as the
            // Referer of the next one.
            String referer = "";

            /**
             * 加载的url回调接口WebViewClient，shouldOverrideUrlLoading 处理微信的外部跳转
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(tag,"shouldOverrideUrlLoading WebView-----url ______ " + url);
                // Matched with contains, so the Alipay scheme is caught anywhere in the URL. The
                // method returns true either way, so the WebView never tries to load it.
                if(url.contains("alipays://platformapi/startApp?")){
                        if(isAlipayInstalled(SdkPayActivity.this)){ //安装支付宝
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }else{
                            showToast("");
                        }
                }else{
                    if (url.startsWith("weixin://wap/pay?")) {
                        if(isWeixinInstalled(SdkPayActivity.this)){ //安装微信
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }else {
                            showToast("请先安装手机微信");
                        }
                    } else if (url.endsWith("close")) { //关闭webView
                        Delegate.payListener.Cancel();
                        finish();
                        return true;
                    } else if (url.endsWith("result_success")) { //支付结果回调
                        // The activity stays open here; reportPayResult closes it only on a
                        // confirmed or failed server call.
                        reportPayResult();
                        return true;
                    } else if(url.contains("result_fail")){ //充值失败
                        Delegate.payListener.ErrorMsg("");
                        finish();
                        return true;
                    }

                    // Ordinary pages are loaded manually so the Referer header can be attached;
                    // returning true stops the WebView loading the same URL a second time.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                    referer = url;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        Logger.debug("webURL------->" + payUrl);
        webView.loadUrl(payUrl);
    }

    @Override
    public void processClick(View view) {
    }


    /**
     * Offline, a toast is shown and the payment page stays open. Status 200 reports analytics when
     * can_report is 1, then Success with the server's message, then closes. Any other status does
     * nothing. A request error reports ErrorMsg and closes.
     */
    private void reportPayResult(){
        if(!NetworkUtils.getInstance().isNetworkAvailable(this)){
            showToast("请检查您的网络");
            return;
        }
        HashMap<String,String> parameter = new HashMap<>();
        parameter.put("order_id", getIntent().getStringExtra("order_id"));
        parameter.put("udid", SdkConfig.getInstance().getUniqueDeviceId(this));

        HttpManager.getInstance().getWithHeader(this, ApiUrls.getOrderConfirmUrl(), parameter, new HttpListener() {
            @Override
            public void onSuccess(int code, String result) {
                ConfirmOrderBean orderBean = JsonUtils.fromJson(result,ConfirmOrderBean.class);
                if(orderBean.getStatus() == 200){

                    if(orderBean.getData().getCan_report() == 1){
                        AnalyticsManager.getInstance().setPurchase(money);
                        AnalyticsTracker.getInstance().logPurchase("" + money);
                    }
                    Delegate.payListener.Success(orderBean.getData().getSuccess_msg());
                    finish();

                }
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
                Delegate.payListener.ErrorMsg(msg);
                finish();
            }
        });
    }


    /**
     * 判断支付宝是否安装
     */
    private boolean isAlipayInstalled(Context context) {
        // Checks whether any installed activity resolves the Alipay scheme, instead of looking for
        // a package name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信是否安装
     */
    private boolean isWeixinInstalled(Context context){
        boolean installed = false;
        // Scans the installed package list for the WeChat package name and stops at the first
        // match.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")){
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * DownloadListener 外部程序下载
     */
    class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not handled in the view; the URL is passed to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    //内存回收
    @Override
    protected void onDestroy() {
        // The web view is detached from its parent before being stopped, cleared and destroyed;
        // super.onDestroy runs last.
        if(webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ViewGroup webParent = (ViewGroup) parent;
                webParent.removeView(webView);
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
    public void onBackPressed() {
        // Cancel is reported only when the page has no history to go back to. Either way, back
        // closes the activity rather than navigating within the page.
        if(!webView.canGoBack()){
            Delegate.payListener.Cancel();
        }
        finish();
        super.onBackPressed();
    }
}
