/*
 * Plain holder for the payment details the game passes in. Each field has a getter and a setter,
 * and nothing is checked, so any field may be null or empty. The accessor names follow the field
 * spelling, as in getProductname and getRoleid.
 */
package com.galneza.pay;

/**
 * 游戏传入的支付信息
 */
public class SjyxPaymentInfo {
    /**
     * The amount is kept as text exactly as given; nothing here parses or rounds it.
     */
    private String amount;//金额（元），如 "6.99"
    private String productId;//商品id
    private String productname;//商品名称
    private String billNo;//游戏订单号
    private String extraInfo;//透传参数
    private String serverId;//区服id
    private String roleid;//角色id
    private String rolename;//角色名

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }
}
