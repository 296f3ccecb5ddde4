/*
 * Shows saved User accounts in a drop-down PopupWindow under an anchor view and reports a tap on a
 * row or on its clear icon through AccountSelectListener. The popup and its ListView are built on
 * the first show() and reused; later calls only resize and reshow it. The list is kept by
 * reference, so the caller changes it and then calls refresh to redraw the rows.
 */
package com.dy.dysdklib.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.dysdklib.db.User;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.ui.ResourceHelper;

import java.util.List;

/**
 * 类描述: 已保存账号的下拉列表
 */
public class AccountListAdapter extends BaseAdapter {

    private Activity activity;
    private List<User> users;
    private AccountSelectListener listener;
    private View anchor;
    private PopupWindow popupWindow;

    public AccountListAdapter(Activity activity, List<User> users, AccountSelectListener listener, View anchor) {
        this.activity = activity;
        this.users = users;
        this.listener = listener;
        this.anchor = anchor;
    }

    /**
     * 描述: 刷新列表
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 描述: 在输入框下方弹出账号列表
     */
    public void show() {
        if (popupWindow == null) {
            View content = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "hx_popup_view"), null);
            ListView listView = (ListView) content.findViewById(ResourceHelper.getId(activity, "history_accounts"));
            listView.setAdapter(this);
            // Focusable; with the transparent background and outside touches enabled below, a
            // touch outside the window closes it.
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
        }
        // 宽度与输入框一致
        popupWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Skips a second showAsDropDown while the popup is already visible.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown; getItem and getView still expect a
        // non-null list and a valid position.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it shifts when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and a row is inflated only when convertView is null. Text and both
        // listeners are set again on every call, because a recycled row may have shown another
        // user.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "hx_history_account_item"), parent, false);
        }
        TextView accountText = (TextView) convertView.findViewById(ResourceHelper.getId(activity, "history_account"));
        ImageView clearButton = (ImageView) convertView.findViewById(ResourceHelper.getId(activity, "clear_account_btn"));
        // Final so that the two click listeners capture this row's user.
        final User user = users.get(position);
        accountText.setText(user.getUsername());

        // 选中账号
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("AccountListAdapter---onAccountClick");
                // The listener hears the selection before the popup closes.
                if (listener != null) {
                    listener.onAccountClick(user);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // 删除账号
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("AccountListAdapter---onDeleteClick");
                // Here the popup closes before the listener hears of the delete.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onDeleteClick(user);
                }
            }
        });
        return convertView;
    }
}
