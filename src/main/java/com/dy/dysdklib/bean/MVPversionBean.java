/*
 * Holds the init and version-check response: the server version, the package url, the force flag
 * and the account-centre and community addresses. force is 1 for a forced update and reads 0 when
 * missing.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：初始化、版本检查接口返回
 */
public class MVPversionBean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 版本信息
     */
    public static class Data {

        // 服务器版本号
        private String version;
        // 安装包地址
        private String url;
        // 是否强制更新：1是
        private int force;
        // 个人中心地址
        private String account_u;
        // 社区地址
        private String discuss_u;

        /**
         * A String, so comparing versions as plain text would put "10" before "9".
         */
        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public int getForce() {
            return force;
        }

        public String getAccount_u() {
            return account_u;
        }

        public String getDiscuss_u() {
            return discuss_u;
        }
    }
}
