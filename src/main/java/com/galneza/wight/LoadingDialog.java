/*
 * Loading dialog that loads the layout hx_loading_dialog by name and shows the message in its
 * tipTextView.
 */
package com.galneza.wight;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galneza.utils.ResourceUtils;

/**
 * 加载中对话框，布局 hx_loading_dialog
 */
public class LoadingDialog extends Dialog {

    LoadingDialog(Context context, int style, String message) {
        super(context, style);
        setContentView(ResourceUtils.getId(context, "hx_loading_dialog", "layout"));
        TextView tipTextView = (TextView) findViewById(ResourceUtils.getId(context, "tipTextView", "id"));
        // A layout without tipTextView still shows, only without the message.
        if (tipTextView != null) {
            tipTextView.setText(message);
        }
    }
}
