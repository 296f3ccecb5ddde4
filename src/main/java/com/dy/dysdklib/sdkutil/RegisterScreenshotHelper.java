/*
 * Renders the quick-register dialog layout, filled with a new account's username and password,
 * into an off-screen square bitmap and saves it to the device's image gallery through MediaStore.
 * saveRegisterScreenshot builds and fills the view, and captureView measures, lays out and draws
 * it; the view is never shown on screen.
 */
package com.dy.dysdklib.sdkutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.dysdklib.ui.ResourceHelper;

public class RegisterScreenshotHelper {
    /**
     * The Activity supplies the inflater, resource lookups, density conversion and the
     * ContentResolver used for saving.
     */
    public Activity activity;

    public RegisterScreenshotHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    public void saveRegisterScreenshot( String username, String password) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the view is detached and has to be measured and laid out by
        // hand in captureView.
        View captureLayout = inflater.inflate(ResourceHelper.getLayout(activity, "hx_quick_reg_dialog"), null);
        EditText account = captureLayout.findViewById(ResourceHelper.getId(activity, "account_input"));
        account.setText(username);
        TextView passwordText = captureLayout.findViewById(ResourceHelper.getId(activity, "password_input"));
        passwordText.setText(password);

        // 将布局视图转换为图片
        Bitmap bitmap = captureView(captureLayout);
        if (bitmap != null) {
            System.out.println("开始保存截图");
            // The file name carries the current time in milliseconds, so repeated saves get
            // distinct names; nothing is saved when captureView returns null.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "xmw_regist_" + System.currentTimeMillis() + ".jpg", "");
        }

    }


    /**
     * 截图布局为图片
     * @param view 要截图的布局
     * @return 截图的 Bitmap
     */
    private Bitmap captureView(View view) {
        int width = DensityUtils.dp2px(activity, 300.0F); // 设置目标宽度
        int height = DensityUtils.dp2px(activity, 300.0F); // 设置目标高度

        // 重新测量和布局
        view.layout(0, 0, width, height); // 确保布局在指定尺寸下
        // EXACTLY specs force the view to the 300dp square whatever its layout params say; the
        // layout call that follows places the children at that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // 创建 Bitmap
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        // Returns null when either measured side is zero, so no empty bitmap is created.
        if (measuredWidth > 0 && measuredHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }
        return null;
    }
}
