/*
 * Decides from an UpdateInfo whether to offer an update, and if so shows a dialog that cannot be
 * cancelled, with the notice text as its message. Skipping the dialog, or pressing either button,
 * ends in exactly one UpdateListener.onFinish call, so init goes on whether or not the user
 * updates. The update button only opens the download address in another app; nothing here waits
 * for a download or an install.
 */
package com.galneza.module.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galneza.remote.bean.UpdateInfo;
import com.galneza.utils.LogUtils;

/**
 * 更新检查：有新包时弹框提示（内容为公告），无论用户怎么选都交给 UpdateListener 继续
 */
class UpdateChecker {
    private final Context context;

    UpdateChecker(Context context) {
        this.context = context;
    }

    void check(Context context, final UpdateInfo info, final UpdateListener listener) {
        // A null context argument falls back to the context given at construction.
        final Context ctx = context != null ? context : this.context;
        // installApp 为 1 且有下载地址才提示，否则直接继续
        if (info == null || info.getInstallApp() != 1 || TextUtils.isEmpty(info.getAppUrl())) {
            listener.onFinish();
            return;
        }
        new AlertDialog.Builder(ctx).setTitle("发现新版本").setMessage(info.getNotice()).setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用浏览器等打开下载地址
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAppUrl()));
                        if (!(ctx instanceof Activity)) {
                            // Starting an activity from a context that is not an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            ctx.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no app can open the address, the failure is only logged, and
                            // onFinish below still runs.
                            LogUtils.print(e);
                        }
                        listener.onFinish();
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinish();
                    }
                }).create().show();
    }
}
