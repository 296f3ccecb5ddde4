/*
 * Computes the MD5 hex digest used to sign requests.
 */
package com.dy.dysdklib.http;

import java.security.MessageDigest;

/**
 * 描述：请求签名
 */
public class SignUtils {

    /**
     * MD5（UTF-8），返回32位小写十六进制
     */
    public static String sign(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff and padding to two digits keeps leading zeros, so byte 0x0a
                // becomes "0a" and the result is always 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null content, is thrown as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
