package com.galneza.common;

/**
 * 退出游戏回调（游戏方传入，SDK自己弹退出框）
 */
public interface ExitListener {
}
