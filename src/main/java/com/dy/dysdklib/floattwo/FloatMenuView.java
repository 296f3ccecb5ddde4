/*
 * A horizontal row that turns a list of FloatItem into cells, each with an icon above a title, and
 * reports clicks to one OnMenuClickListener. FloatLogoMenu creates it, calls setItems whenever the
 * items change, and controls its visibility.
 */
package com.dy.dysdklib.floattwo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 悬浮菜单: 一行菜单项(图标 + 标题)
 */
public class FloatMenuView extends LinearLayout {

    private OnMenuClickListener listener;

    FloatMenuView(Context context, OnMenuClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 按菜单项重建菜单
     */
    void setItems(List<FloatItem> items) {
        // Old cells are removed before rebuilding, so repeated calls replace the row instead of
        // adding to it; a null list leaves the row empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        // Icon size 36 dp and padding 6 dp, truncated to pixels: at density 3 these are 108 px and
        // 18 px.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // The captured index is the item's position in the list, so reordering the list
            // changes the id the listener receives.
            final int index = i;
            final FloatItem item = items.get(i);

            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            itemView.setPadding(padding, padding, padding, padding);

            ImageView iconView = new ImageView(getContext());
            iconView.setImageBitmap(item.icon);
            itemView.addView(iconView, new LayoutParams(size, size));

            TextView titleView = new TextView(getContext());
            titleView.setText(item.title);
            titleView.setTextColor(item.titleColor);
            // This overload takes scaled pixels, so the title follows the user's font size
            // setting.
            titleView.setTextSize(12);
            itemView.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(index, item.title);
                    }
                }
            });
            addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnMenuClickListener {
        //点击菜单项, id 为菜单项的下标
        void onItemClick(int id, String title);

        //菜单关闭
        void dismiss();
    }
}
