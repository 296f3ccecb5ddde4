/*
 * Holds the status and error description shared by plain responses; a missing status reads as 0,
 * not the success value 200.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：接口返回的通用结果（status、error_description）
 */
public class CommonResultBean {

    // 状态码，200为成功
    private int status;
    // 错误描述
    private String error_description;

    public int getStatus() {
        return status;
    }

    public String getError_description() {
        return error_description;
    }
}
