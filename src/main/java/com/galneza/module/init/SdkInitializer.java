/*
 * Runs the SDK's startup handshake with the remote init endpoint. The constructor writes the
 * channel, package name, version and markname meta-data into AppConfig and ApiConfig, and
 * initialises UserManager. start then shows a loading dialog that cannot be cancelled and sends
 * the init request, and InitSubscriber feeds the outcome back into handleInitResult or
 * showErrorDialog. A usable payload is cached in AppConfig, in ApiConfig's domain and in the image
 * cache before an UpdateChecker runs on it. A missing payload reports fail to the InitListener.
 */
package com.galneza.module.init;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galneza.common.InitListener;
import com.galneza.config.AppConfig;
import com.galneza.remote.ApiConfig;
import com.galneza.remote.ApiService;
import com.galneza.remote.bean.InitDao;
import com.galneza.remote.bean.UpdateInfo;
import com.galneza.remote.http.result.ApiResult;
import com.galneza.remote.image.ImageCache;
import com.galneza.remote.params.ParamsBuilder;
import com.galneza.user.UserManager;
import com.galneza.utils.ChannelUtils;
import com.galneza.utils.LogUtils;
import com.galneza.utils.ResourceUtils;
import com.galneza.wight.LoadingDialog;
import com.galneza.wight.LoadingDialogBuilder;

import java.util.HashMap;

public class SdkInitializer {
    InitListener listener;
    private Context context;//上下文
    /**
     * Sent as the loginType of the init request. Only loadAppInfo assigns it, setting 0 when a
     * user is already logged in.
     */
    private int initMode;
    private String channel;
    /**
     * Built once by showProgress and reused. Both dismissProgress and InitSubscriber.onCompleted
     * close it.
     */
    private LoadingDialog progressDialog = null;//进度条

    // 构造方法，参数：Context, channel, listener
    public SdkInitializer(Context context,String channel, InitListener listener) {
        this.context = context;
        this.channel = channel;
        this.listener=listener;
        // 加载app配置信息,获取渠道号
        loadAppInfo(context);
    }
    /**
     * 读取渠道号、包名和版本信息写入AppConfig，并初始化请求配置与用户管理
     */
    private void loadAppInfo(Context context) {
        // The channel passed to the constructor is replaced by the one ChannelUtils reads, and
        // that value goes into AppConfig and the init request.
        this.channel= ChannelUtils.getChannel(context);
        String markName = "";
        AppConfig.packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AppConfig.versionCode = packageInfo.versionCode;
            AppConfig.versionName = packageInfo.versionName;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            markName = appInfo.metaData.getString("markname");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version fields are left as they were, and markName
            // keeps its initial value for ApiConfig.
            e.printStackTrace();
        }
        // ApiConfig has to be given the app info and initialised before start issues any request
        // through ApiService.
        ApiConfig.getInstance().setAppInfo(AppConfig.appId, markName);
        ApiConfig.getInstance().init(context);
        AppConfig.channel=this.channel;
        UserManager.getInstance().init(context);
        if (UserManager.getInstance().isLoggedIn()) {
            initMode = 0;
        }
    }
    private void requestInit(Context context, int appId, String channel,
                                   String packageName, int loginType) {
        // The init parameters are built from the context, app id, package name and loginType. The
        // channel and app id travel separately as path or call arguments.
        HashMap<String, String> paramsMap = ParamsBuilder.buildInitParams(context, appId, packageName, loginType);
        ApiService.getInstance()
                .init(appId+"",channel, paramsMap).subscribe(new InitSubscriber(this, channel, null, context));
    }
    void handleInitResult(ApiResult<InitDao> result) {
        LogUtils.log(result);
        dismissProgress();
        // Code 10001 is the only code treated as a failure, and it opens the retry dialog. Any
        // other code goes on to submitInitDao even if isSuccess is false, which is only logged.
        if (result.getCode() == 10001) {
            showErrorDialog(result.getMessage());
        } else {
            InitDao initData = result.getData();
            LogUtils.log(result.isSuccess());
            submitInitDao(initData);
        }
    }
    public void submitInitDao(InitDao initDao) {
        if (initDao != null) {
            Log.e("blend","initDaoSubmit-----"+initDao.toString());
            // Caches the data first, so AppConfig, the API domain and the gift image are set
            // before the update check runs.
            cacheInitData(initDao);
            checkUpdate(initDao);

        } else {
            // A null payload is reported as fail, but only if a listener was given.
            if(listener!=null){
                listener.fail("fail");
            }
        }
    }
    /**
     * Safe to call more than once, since it acts only while the dialog is showing. It is reached
     * from handleInitResult and from onCompleted.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    private void checkUpdate(InitDao initDao) {
        // Copies the install, update and download fields and the notice text into an UpdateInfo.
        // UpdateListener then receives the check's outcome with this initializer.
        UpdateChecker updateChecker = new UpdateChecker(context);
        UpdateInfo updateInfo=new UpdateInfo();
        updateInfo.setInstallApp(initDao.getInstallApp());
        updateInfo.setUpappdata(initDao.getUpappdata());
        updateInfo.setAppUrl(initDao.getAppUrl());
        updateInfo.setNotice(initDao.getNotice().getContent());
        updateChecker.check(context, updateInfo,new UpdateListener(this));

    }
    void showErrorDialog(String msg) {
        // The dialog cannot be dismissed with back, so the user must choose retry or decline. Each
        // button is handled by a listener bound to this initializer.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false).setPositiveButton("重试一次", new RetryClickListener(this)).setNegativeButton("不了", new CancelClickListener(this)).create().show();
    }



    private void showProgress() {
        // The dialog is built lazily on first use, with the Sj_MyDialog style resource, and it
        // cannot be cancelled by touch or back.
        if (progressDialog == null) {
            progressDialog = new LoadingDialogBuilder(context).setStyle(ResourceUtils.getId(context, "Sj_MyDialog", "style")).setCanceledOnTouchOutside(Boolean.FALSE).setCancelable(Boolean.FALSE).setMessage("正在初始化...").setOnCancelListener(new ProgressCancelListener(this)).build();
        }
        try {
            // Shows the dialog only if it is not already visible. Exceptions from show are caught
            // and printed, and initialisation still continues.
            if (progressDialog != null &&!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开始初始化
    public void start() {
        // The progress dialog goes up before the request, so the response's dismissProgress always
        // has something to close.
        showProgress();
        requestInit(context, AppConfig.appId, channel, AppConfig.packageName, initMode);
    }
    private void cacheInitData(InitDao initDao) {
        if (initDao != null) {
            AppConfig.cachingInitData(context, initDao);
            // Sets the API domain from the init response, so requests made after this use it.
            ApiConfig.getInstance().setDomain(initDao.getDomain());

            // The gift image is preloaded only when a URL is present, and an empty or null value
            // skips it.
            if (!TextUtils.isEmpty(initDao.giftImg)) {
                ImageCache.getInstance().load(context, initDao.giftImg);
            }
        }
    }
}
