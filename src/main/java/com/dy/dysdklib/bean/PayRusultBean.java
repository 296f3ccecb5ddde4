/*
 * Holds the create-order response, with order_id and the pay page url under data; getData returns
 * null when the response has no data.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：创建订单接口返回
 */
public class PayRusultBean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 订单
     */
    public static class Data {

        // 订单号
        private String order_id;
        // 支付页面地址
        private String url;

        public String getOrder_id() {
            return order_id;
        }

        public String getUrl() {
            return url;
        }
    }
}
