package com.dy.dysdklib.adapter;

import com.dy.dysdklib.db.User;

/**
 * 账号选择列表的监听
 */
public interface AccountSelectListener {

    //选中账号
    void onAccountClick(User user);

    //删除账号
    void onDeleteClick(User user);
}
