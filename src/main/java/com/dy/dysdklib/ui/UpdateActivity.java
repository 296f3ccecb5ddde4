/*
 * Offers an update for an APK URL passed in the launching intent and, on request, downloads and
 * installs it. A click on the update button checks the install permission and sends message 4 to a
 * main-thread Handler. The handler opens a progress dialog and starts DownloadThread, which writes
 * the file to external storage and posts message 35 for progress and 36 when done. Message 36
 * launches the package installer and ends the process. The url, savePath, apkName and progress
 * fields are written by the thread or initData and read by the handler, while the skip button
 * reports success to Delegate.initListener and sets GameSdkLogic.checkInit.
 */
package com.dy.dysdklib.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.PerssionListener;
import com.dy.dysdklib.permission.PermissionRequest;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 类描述:  更新
 */
public class UpdateActivity extends SdkBaseActivity {

    private Button updateButton;
    private Button skipButton;
    private String TAG = UpdateActivity.class.getSimpleName();
    /**
     * Holds the intent's URL with all backslashes removed; it is null or empty when the intent had
     * none.
     */
    private String url;
    /**
     * Only the value "1" shows the skip button; a missing value or any other value hides it.
     */
    private String force;
    /**
     * Static, so it is shared by all instances of this activity. showDownloadDialog creates it,
     * and both message 36 and the end of the download thread dismiss it.
     */
    static ProgressDialog progressDialog = null;// 进度条对话框
    /**
     * Created in initData, so it must exist before any click sends message 4.
     */
    public Handler handler;
    String reserved;
    /**
     * Counted in thousandths, from 0 to 1000, to match the dialog's maximum.
     */
    public int progress;// 当前进度

    public String savePath;// 下载好的软件保存路径

    /**
     * Checked after each chunk is written; once it is true the loop stops after that write without
     * sending message 36.
     */
    public boolean downloadCancelled = false;// 标记下载是否取消

    /**
     * Set by the download thread to the last path segment of url, and read by installApk.
     */
    public String apkName = "";// 保存到本地的软件名字

    /**
     * 描述: 获取布局文件
     */
    @Override
    public String getLayoutName() {
        return "hx_update";
    }

    /**
     * 描述: 获取控件资源
     */
    @Override
    public void initView() {

        // The update button uses the id btn_login and the skip button btn_quick_reg; processClick
        // matches these same names.
        updateButton = (Button) findView(ResourceHelper.getId(this, "btn_login"));
        skipButton = (Button) findView(ResourceHelper.getId(this, "btn_quick_reg"));
    }

    /**
     * 描述: 设置监听点击事件
     */
    @Override
    public void initListener() {
        setOnClick(skipButton);
        setOnClick(updateButton);
    }

    /**
     * 描述:  获取业务需要的数据
     */
    @Override
    public void initData() {

        // finish() only requests closing, so the rest of initData still runs after an empty URL
        // and the handler is still created.
        url = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("\\", "");
        } else { //解决闪退的问题
            finish();
        }
        force = getIntent().getStringExtra("Force");

        if (TextUtils.isEmpty(force)) {
            skipButton.setVisibility(View.GONE);
        } else {
            if (force.equals("1")) {
                skipButton.setVisibility(View.VISIBLE);// 显示按钮
            } else {
                skipButton.setVisibility(View.GONE);
            }
        }
        // The reserved field is reset to an empty string.
        reserved = "";
        Logger.log(TAG, "URL----" + url);

        // 创建消息处理器
        createHandler();

    }

    /**
     * 描述: 点击事件处理函数
     */
    @Override
    public void processClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "btn_login")) {
            if (!TextUtils.isEmpty(url)) {

                // 检查安装权限
                if (PermissionRequest.hasPermission(this, "android.permission.REQUEST_INSTALL_PACKAGES")) {
                    handler.sendEmptyMessage(4);
                } else {
                    PermissionHelper.getInstance().requestInstallPermission(this, new PerssionListener() {
                        @Override
                        public void Success(String msg) {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void ErrorMsg(String errorMsg) {
                            showToast("");
                        }
                    });
                }

            } else {
                // With no URL, failure code 100 is reported to the init listener and the screen
                // closes.
                updateButton.post(new Runnable() {
                    @Override
                    public void run() {
                        Delegate.initListener.Fail(100, "更新地址为空");
                        finish();
                    }
                });
            }
        } else if (id == ResourceHelper.getId(this, "btn_quick_reg")) {
            //跳过更新，直接回调初始化成功
            if (Delegate.initListener != null) {
                Delegate.initListener.Success(200, "");
                GameSdkLogic.checkInit = true;
            }
            finish();
        }
    }


    /**
     * 描述: 弹出更新提示
     */
    public void showDownloadDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(ResourceHelper.getStringId(this, "download"))
        );
        progressDialog.setMessage(getString(ResourceHelper.getStringId(this, "waiting")));
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 1000 matches the per-mille progress value that the download thread
        // computes.
        progressDialog.setMax(1000);
        progressDialog.setProgress(0);
        progressDialog.show();
        // The download starts only after the dialog exists, so the first message 35 always has a
        // dialog to update.
        startDownload();
    }

    /**
     * 启动新线程下载软件
     */
    public void startDownload() {
        Logger.log(TAG,
                "启动新线程下载软件:" + url);
        // 启动新线程下载软件
        new DownloadThread().start();
    }

    /**
     * 取路径最后一段作为文件名
     */
    public String getFileName(String string) {
        String subString = "";
        if (string != "") {
            String[] strArray = string.split("/");
            subString = strArray[strArray.length - 1];
        }
        return subString;
    }

    /**
     * 处理各种消息
     */
    public Handler createHandler() {
        // A Handler built without a Looper binds to the looper of the creating thread, the main
        // thread in initData, so messages from DownloadThread are handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 4:    //更新
                        // 提示有新更新
                        Logger.log(TAG,
                                "弹出更新提示:" + url);
                        showDownloadDialog();

                        break;
                    // Sent once for every chunk read, including the final read.
                    case 35: // 更新下载进度
                        progressDialog.setProgress(progress);
                        break;
                    case 36:
                        // The installer is launched before the dismiss below; if the file exists,
                        // installApk ends the process, so the dismiss runs only when the file is
                        // missing.
                        installApk();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        break;
                    case 20:
                        System.out.println("00000000000000");
                        break;
                    default:
                        break;
                }
            }
        };

        return handler;
    }

    /**
     * 安装更新
     */
    public void installApk() {
        // The path is rebuilt from savePath and apkName, both set by the download thread before it
        // sends message 36.
        File file = new File(savePath, apkName);// 软件保存的路径
        Logger
                .log(TAG,
                        "sSavepath:"
                                + savePath
                                + "  apkname:"
                                + apkName
                                + " sdkname:"
                                + file.toString());
        // If the file is missing, nothing happens and no error is shown.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Logger.log(TAG, "-----" + getApplication().getPackageName() + ".fileProvider");
            // From Android N on, a content URI from FileProvider with the authority
            // "<package>.provider" and a read grant is used. Older versions use a plain file URI
            // and FLAG_ACTIVITY_NEW_TASK. setFlags replaces any earlier flags in both branches.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                Uri contentUri = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
            // Ends this app's process right after the installer is launched, so nothing of the
            // current app keeps running.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 下载线程
     */
    public class DownloadThread extends Thread {

        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory() + "/";
                    // 获得存储卡的路径
                    savePath = path + "download";
                    URL downloadUrl = new URL(url);
                    Logger.log(TAG, "updataurl:" + url);
                    // 要下载的软件名字
                    apkName = getFileName(url);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) downloadUrl
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    File updateDir = new File(savePath);
                    if (!updateDir.exists()) {
                        // mkdir creates only the last directory level, under the storage root.
                        updateDir.mkdir();
                    }
                    // 创建文件
                    File updateFile = new File(savePath, apkName);
                    // An existing file with the same name is overwritten.
                    FileOutputStream fos = new FileOutputStream(updateFile);
                    int count = 0;
                    // 缓存
                    byte[] buf = new byte[1024];
                    // 写入到文件中
                    while (true) {
                        // 循环读取
                        int numread = is.read(buf);
                        // read returns -1 at the end of the stream, and max keeps that from
                        // lowering the byte count.
                        count += Math.max(numread, 0);
                        // 更新进度（服务器没给文件大小时为0）
                        progress = length > 0 ? (int) ((float) count * 1000 / (float) length) : 0;
                        handler.sendEmptyMessage(35);
                        // A read of 0 or -1 is treated as the end: message 36 is sent and the loop
                        // stops before writing.
                        if (numread <= 0) {
                            // 下载完成
                            handler.sendEmptyMessage(36);
                            break;
                        }
                        fos.write(buf, 0, numread);
                        if (downloadCancelled) {
                            break;
                        }

                    }
                    fos.close();
                    // 关闭文件下载流
                    is.close();

                }

            } catch (MalformedURLException e) {
                // Errors are only printed; the dialog below is still dismissed and no install
                // message is sent.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on every exit path of the thread, including after message 36 has been sent.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }

}
