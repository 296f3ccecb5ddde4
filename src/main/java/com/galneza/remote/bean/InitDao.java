/*
 * Data returned by the init call, filled by Gson from JSON keys named like the fields. Only
 * giftImg is public; the other fields are read through getters, and getNotice never returns null.
 */
package com.galneza.remote.bean;

/**
 * 初始化接口返回的数据，字段名即 json 的 key
 */
public class InitDao {
    private String domain;//接口域名
    public String giftImg;//礼包图片地址，可为空
    private int installApp;//1 表示有新包可装
    private String upappdata;//更新说明
    private String appUrl;//新包下载地址
    private Notice notice;//公告

    public String getDomain() {
        return domain;
    }

    public int getInstallApp() {
        return installApp;
    }

    public String getUpappdata() {
        return upappdata;
    }

    public String getAppUrl() {
        return appUrl;
    }

    // 没有公告时返回空公告，调用方直接取内容
    public Notice getNotice() {
        // With no notice in the JSON, this returns a new Notice whose content is null, so
        // getNotice().getContent() does not throw but can still be null.
        return notice != null ? notice : new Notice();
    }

    @Override
    public String toString() {
        return "InitDao{" +
                "domain='" + domain + '\'' +
                ", giftImg='" + giftImg + '\'' +
                ", installApp=" + installApp +
                ", upappdata='" + upappdata + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", notice=" + (notice == null ? null : notice.content) +
                '}';
    }

    public static class Notice {
        private String content;//公告内容

        public String getContent() {
            return content;
        }
    }
}
