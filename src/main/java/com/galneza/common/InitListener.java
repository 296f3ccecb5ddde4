package com.galneza.common;

/**
 * 初始化结果回调
 */
public interface InitListener {
    // 初始化成功
    void Success(String message);

    // 初始化失败
    void fail(String message);
}
