/*
 * Callback with one method for each button of the exit confirm dialog.
 */
package com.dy.dysdklib.helper;

/**
 * 描述：退出游戏确认框回调
 */
public interface ExitCall {

    void Confirm();

    void Cancle();

}
