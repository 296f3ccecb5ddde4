/*
 * Holds the payment the game asks for, with cp_ fields for the game's own order id, pass-through
 * data, server, role and notify address, next to the product id and name.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：游戏传入的支付信息
 */
public class MVPPayBean {

    // 金额（元）
    private float amount;
    // 商品id
    private String product_id;
    // 商品名称
    private String product_name;
    // 游戏订单号
    private String cp_order_id;
    // 透传参数
    private String cp_extend;
    // 区服id
    private String cp_server_id;
    // 区服名称
    private String cp_server_name;
    // 角色id
    private String cp_role_id;
    // 角色名称
    private String cp_role_name;
    // 游戏支付回调地址
    private String cp_notify_url;

    /**
     * A float holds most decimal amounts only approximately (0.1f is slightly above 0.1), so
     * converting to cents needs rounding.
     */
    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public String getCp_extend() {
        return cp_extend;
    }

    public void setCp_extend(String cp_extend) {
        this.cp_extend = cp_extend;
    }

    public String getCp_server_id() {
        return cp_server_id;
    }

    public void setCp_server_id(String cp_server_id) {
        this.cp_server_id = cp_server_id;
    }

    public String getCp_server_name() {
        return cp_server_name;
    }

    public void setCp_server_name(String cp_server_name) {
        this.cp_server_name = cp_server_name;
    }

    public String getCp_role_id() {
        return cp_role_id;
    }

    public void setCp_role_id(String cp_role_id) {
        this.cp_role_id = cp_role_id;
    }

    public String getCp_role_name() {
        return cp_role_name;
    }

    public void setCp_role_name(String cp_role_name) {
        this.cp_role_name = cp_role_name;
    }

    /**
     * There is no setter, so this value stays null unless it is filled by something other than a
     * setter.
     */
    public String getCp_notify_url() {
        return cp_notify_url;
    }
}
