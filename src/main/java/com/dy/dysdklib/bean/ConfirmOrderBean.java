/*
 * Holds the order-confirm response: a status that is 200 on success, plus data telling whether to
 * report the payment (can_report 1) and the message to show. A missing can_report reads as 0.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：订单确认接口返回
 */
public class ConfirmOrderBean {

    // 状态码，200为成功
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * 确认结果
     */
    public static class Data {

        // 是否上报支付：1是
        private int can_report;
        // 支付成功提示
        private String success_msg;

        public int getCan_report() {
            return can_report;
        }

        public String getSuccess_msg() {
            return success_msg;
        }
    }
}
