/*
 * Builds a floating logo button and a horizontal menu row inside one LinearLayout, and adds it on
 * top of the Activity's content container, vertically centred at the left or right edge. Builder
 * collects the settings, and showWithListener creates and attaches the view immediately. Tapping
 * the logo toggles the menu. Picking an item, or calling hide or destoryFloat, closes the menu
 * through closeMenu, which is the only place the caller's dismiss callback fires.
 */
package com.dy.dysdklib.floattwo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.dysdklib.sdkutil.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮按钮: 加在界面内容之上(无需悬浮窗权限), 点击展开菜单
 */
public class FloatLogoMenu {

    private final String TAG = FloatLogoMenu.class.getSimpleName();

    private LinearLayout rootView;
    private FloatMenuView menuView;
    private FloatMenuView.OnMenuClickListener mListener;

    private FloatLogoMenu(Builder builder, FloatMenuView.OnMenuClickListener listener) {
        this.mListener = listener;
        Activity activity = builder.activity;
        // 48 dp converted to pixels and truncated: at density 2.75 that is 132 px, at 1.5 it is 72
        // px.
        int logoSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // Only 1 selects the right edge; 0 and every other value give the left edge.
        boolean right = builder.defaultLocation == 1;

        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);

        //悬浮按钮
        ImageView logoView = new ImageView(activity);
        logoView.setImageBitmap(builder.logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView.getVisibility() == View.VISIBLE) {
                    closeMenu();
                } else {
                    menuView.setVisibility(View.VISIBLE);
                }
            }
        });

        //菜单
        menuView = new FloatMenuView(activity, new FloatMenuView.OnMenuClickListener() {
            @Override
            public void onItemClick(int id, String title) {
                Logger.log(TAG, "onItemClick-----" + id + " " + title);
                closeMenu();
                if (mListener != null) {
                    mListener.onItemClick(id, title);
                }
            }

            // Left empty; the caller's dismiss is sent only from closeMenu.
            @Override
            public void dismiss() {
            }
        });
        // A background drawable takes precedence; backMenuColor is used only when none was set,
        // and it defaults to 0, which is fully transparent.
        if (builder.bgDrawable != null) {
            menuView.setBackground(builder.bgDrawable);
        } else {
            menuView.setBackgroundColor(builder.backMenuColor);
        }
        menuView.setItems(builder.floatItems);
        // The menu starts hidden, so the first logo tap shows it.
        menuView.setVisibility(View.GONE);

        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On the right edge the menu is added before the logo, so on either side the menu opens
        // toward the screen centre.
        if (right) {
            rootView.addView(menuView, menuParams);
            rootView.addView(logoView, logoParams);
        } else {
            rootView.addView(logoView, logoParams);
            rootView.addView(menuView, menuParams);
        }

        //加到界面内容之上
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | (right ? Gravity.RIGHT : Gravity.LEFT));
        content.addView(rootView, params);
    }

    /**
     * Sends dismiss only when the menu was actually visible, so hide or destoryFloat on a closed
     * menu sends no callback.
     */
    private void closeMenu() {
        if (menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.dismiss();
            }
        }
    }

    /**
     * 刷新菜单项
     */
    public void setFloatItemList(List<FloatItem> floatItems) {
        menuView.setItems(floatItems);
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hide() {
        closeMenu();
        // The root stays attached; only its visibility changes.
        rootView.setVisibility(View.GONE);
    }

    /**
     * 移除悬浮按钮
     */
    public void destoryFloat() {
        closeMenu();
        // Removal is skipped once the view has no parent, so a repeated call only runs closeMenu.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    public static class Builder {

        private Activity activity;
        private Bitmap logo;
        private int backMenuColor;
        private Drawable bgDrawable;
        /**
         * Defaults to an empty list, so a menu built without items shows an empty row.
         */
        private List<FloatItem> floatItems = new ArrayList<>();
        private int defaultLocation;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        //圆形菜单背景不另行绘制, 菜单背景用 setBgDrawable / backMenuColor
        public Builder drawCicleMenuBg(boolean drawCicleMenuBg) {
            return this;
        }

        public Builder backMenuColor(int backMenuColor) {
            this.backMenuColor = backMenuColor;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> floatItems) {
            this.floatItems = floatItems;
            return this;
        }

        //0 靠左, 1 靠右
        public Builder defaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        /**
         * Builds and attaches the view at once; withActivity must have been called first, or the
         * constructor fails on a null activity.
         */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            return new FloatLogoMenu(this, listener);
        }
    }
}
