/*
 * Receives the init request's outcome and hands each case back to the SdkInitializer that created
 * it. A result goes to handleInitResult and completion closes the progress dialog. Network and
 * server failures open the retry dialog, while a client error only shows a toast with the HTTP
 * status code.
 */
package com.galneza.module.init;

import android.content.Context;
import android.widget.Toast;

import com.galneza.remote.bean.InitDao;
import com.galneza.remote.http.BaseSubscriber;
import com.galneza.remote.http.result.ApiResult;
import com.galneza.utils.LogUtils;

import java.io.IOException;

import retrofit2.Response;

class InitSubscriber extends BaseSubscriber<InitDao> {
    final SdkInitializer initializer;
    final Context context;
    InitSubscriber(SdkInitializer sdkInitializer, String tag, String tag2, Context context) {
        super(tag, tag2);
        this.initializer=sdkInitializer;
        this.context = context;
    }

    @Override
    public void onError(Throwable error) {
        // Only logs the error. The progress dialog is not closed here, because only onCompleted
        // and handleInitResult close it.
        LogUtils.print(error);
    }

    @Override
    public void onCompleted() {
        initializer.dismissProgress();
        LogUtils.print("onCompleted");
    }
    @Override
    public void onNext(ApiResult<InitDao> result) {
        initializer.handleInitResult(result);
    }
    @Override
    public void networkError(IOException e) {
        super.networkError(e);
        initializer.showErrorDialog(e.getMessage());
    }
    @Override
    public void clientError(Response<?> response) {
        // A 4xx-style response shows a short toast with the status code, and no retry dialog is
        // offered.
        int code = response.code();
        Toast.makeText(context, "请检查网络:" + code, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void serverError(Response<?> response) {
        super.serverError(response);
        int code = response.code();
        initializer.showErrorDialog("服务器异常:" + code);
    }
}
