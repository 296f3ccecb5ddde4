/*
 * Two static string checks: blank means null or only whitespace, and a phone must be exactly 11
 * digits starting with 1, so "+8613800138000" fails.
 */
package com.dy.dysdklib.sdkutil;

/**
 * 描述：字符串与手机号校验
 */
public class PhoneValidator {

    /**
     * 是否为空（null 或只有空白）
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

}
