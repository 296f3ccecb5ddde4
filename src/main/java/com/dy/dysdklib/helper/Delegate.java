package com.dy.dysdklib.helper;

/**
 * 描述：保存游戏传入的回调，供SDK各界面回调结果
 */
public class Delegate {

    // 初始化结果回调
    public static InitListener initListener;
    // 登录、切换账号回调
    public static LoginListerer loginListener;
    // 支付结果回调
    public static PayListener payListener;

}
