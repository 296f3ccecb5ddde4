/*
 * Plain holder for the update check: the install flag, the update text, the download address and
 * the notice content. The fields are set one by one and read by UpdateChecker, which offers an
 * update only when installApp is 1 and appUrl is not empty.
 */
package com.galneza.remote.bean;

/**
 * 更新检查用的信息，由初始化数据填充
 */
public class UpdateInfo {
    private int installApp;//1 表示有新包
    private String upappdata;//更新说明
    private String appUrl;//新包下载地址
    private String notice;//公告内容

    public int getInstallApp() {
        return installApp;
    }

    public void setInstallApp(int installApp) {
        this.installApp = installApp;
    }

    public void setUpappdata(String upappdata) {
        this.upappdata = upappdata;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
