/*
 * Base for SDK screens. onCreate loads the layout named by getLayoutName through ResourceHelper,
 * then calls initView, initListener and initData in that order, so views exist before clicks are
 * wired and data is loaded. Views registered with setOnClick send their clicks to processClick.
 * The class also owns one loading dialog, built on first use and unable to be cancelled, which
 * showLoading and dismissLoading share.
 */
package com.dy.dysdklib.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.dysdklib.ui.ResourceHelper;

/**
 * 类描述: SDK 界面基类
 */
public abstract class SdkBaseActivity extends Activity implements View.OnClickListener {

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, or findViewById would find no views.
        setContentView(ResourceHelper.getLayout(this, getLayoutName()));
        initView();
        initListener();
        initData();
    }

    /**
     * 描述: 获取布局文件名
     */
    public abstract String getLayoutName();

    /**
     * 描述: 获取控件资源
     */
    public abstract void initView();

    /**
     * 描述: 设置监听点击事件
     */
    public abstract void initListener();

    /**
     * 描述: 获取业务需要的数据
     */
    public abstract void initData();

    /**
     * 描述: 点击事件处理函数
     */
    public abstract void processClick(View v);

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void setOnClick(View view) {
        view.setOnClickListener(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 描述: 显示加载框
     */
    public void showLoading(String msg) {
        // Built once and reused; later calls only change its text.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, ResourceHelper.getStyle(this, "dialog"));
            loadingDialog.setContentView(ResourceHelper.getLayout(this, "hx_loading_dialog"));
            loadingDialog.setCancelable(false);
        }
        TextView tipTextView = (TextView) loadingDialog.findViewById(ResourceHelper.getId(this, "tipTextView"));
        tipTextView.setText(msg);
        // Skips showing on an activity that is finishing, and skips a second show while the dialog
        // is already up.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 描述: 关闭加载框
     */
    public void dismissLoading() {
        // Does nothing if showLoading was never called or if the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
