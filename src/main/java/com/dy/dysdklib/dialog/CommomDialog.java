/*
 * Shows a confirm dialog built from the dialog_commom layout, with content text, an optional title
 * and two buttons that report to an OnCloseListener. Views are looked up by resource name through
 * ResourceHelper, so the layout needs views named title, content, submit and cancel.
 */
package com.dy.dysdklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dy.dysdklib.ui.ResourceHelper;

/**
 * 类描述: 通用确认框
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String content;
    private String title;
    private OnCloseListener listener;

    private TextView titleTxt;
    private TextView contentTxt;
    private TextView submitTxt;
    private TextView cancelTxt;

    public CommomDialog(Context context, int style, String content, OnCloseListener listener) {
        super(context, style);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * Works before or after the dialog is shown: before onCreate it only stores the title, which
     * onCreate then applies; afterwards it also updates the view.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        if (titleTxt != null) {
            titleTxt.setText(title);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(mContext, "dialog_commom"));
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);

        titleTxt = (TextView) findViewById(ResourceHelper.getId(mContext, "title"));
        contentTxt = (TextView) findViewById(ResourceHelper.getId(mContext, "content"));
        submitTxt = (TextView) findViewById(ResourceHelper.getId(mContext, "submit"));
        cancelTxt = (TextView) findViewById(ResourceHelper.getId(mContext, "cancel"));

        contentTxt.setText(content);
        // An empty or null title leaves the text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        submitTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Confirm does not dismiss the dialog; the listener receives the dialog and must close it.
        // Cancel notifies the listener and then dismisses.
        if (v == submitTxt) {
            // 确定
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else if (v == cancelTxt) {
            // 取消
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
