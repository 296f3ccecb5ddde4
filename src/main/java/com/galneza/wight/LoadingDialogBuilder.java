/*
 * Collects options for a LoadingDialog and applies them in build. It is how code outside this
 * package makes one, since the LoadingDialog constructor is package-private.
 */
package com.galneza.wight;

import android.content.Context;
import android.content.DialogInterface;

/**
 * LoadingDialog 的构造器
 */
public class LoadingDialogBuilder {
    private final Context context;
    /**
     * Stays 0 when setStyle is never called, and is passed to the Dialog constructor as it is.
     */
    private int style;
    /**
     * Boxed Booleans so that null means not set, which lets build skip the call and keep the
     * Dialog default instead of forcing false.
     */
    private Boolean canceledOnTouchOutside;
    private Boolean cancelable;
    private String message;
    private DialogInterface.OnCancelListener onCancelListener;

    public LoadingDialogBuilder(Context context) {
        this.context = context;
    }

    public LoadingDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public LoadingDialogBuilder setCanceledOnTouchOutside(Boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public LoadingDialogBuilder setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LoadingDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public LoadingDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    // 没设置的项保持 Dialog 的默认值
    public LoadingDialog build() {
        // Each call creates a new dialog, so one builder can make several.
        LoadingDialog dialog = new LoadingDialog(context, style, message);
        if (canceledOnTouchOutside != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        if (cancelable != null) {
            dialog.setCancelable(cancelable);
        }
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        return dialog;
    }
}
