/*
 * Builds percent-encoded query strings, either from the ordered Param list held by an instance or
 * from a map passed to buildQueryString. Both paths encode values with URLEncoder and then rewrite
 * the result, so spaces become %20, * becomes %2A and ~ stays literal. buildQueryString also sorts
 * the keys and drops blank ones.
 */
package com.dy.dysdklib.http;

import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.PhoneValidator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 描述：HTTP请求参数的辅助类，可以直接再这里更改编码方式
 */

public class HttpParams {

    public final ArrayList<Param> params;

    public HttpParams() {
        this.params = new ArrayList<>();
    }

    @Override
    public String toString() {
        String result = "Params contains unsupported encoding content!";
        try {
            result = encode();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //编码默认为 UTF-8
    public String encode() throws UnsupportedEncodingException {
        return encode("utf-8");
    }

    //编码可自定义
    public String encode(String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Names are appended as stored, without encoding; only values are escaped. The trailing &
        // is removed after the loop.
        for (Param param : this.params) {
            //空格将会转义成"%20"
            sb.append(param.name).append("=").append(URLEncoder.encode(param.value, charset)
                    .replace("*", "%2A").replace("+", "%20").replace("%7E", "~")).append("&");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        // With no params the result is null rather than an empty string, so toString then returns
        // null too.
        return sb.length() > 0 ? sb.toString() : null;
    }

    public static String buildQueryString(Map<String, String> params, String charset, boolean keyToLowerCase) {
        String result = "";
        try {
            // 首先获得所有的key
            List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Sorting uses String.compareTo on the original keys, so uppercase sorts before
            // lowercase and the order is fixed before any lowercasing. For example, {b=2, a="x y"}
            // gives "a=x%20y&b=2".
            Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> infoA, Map.Entry<String, String> infoB) {
                    return (infoA.getKey().compareTo(infoB.getKey()));
                }
            });
            StringBuffer buffer = new StringBuffer();
            for (Map.Entry<String, String> entry : entries) {
                if (!PhoneValidator.isBlank(entry.getKey())) {
                    String key = entry.getKey();
                    String val = URLEncoder.encode(entry.getValue(), charset)
                            .replace("*", "%2A").replace("+", "%20").replace("%7E", "~");
                    if (keyToLowerCase) {
                        buffer.append(key.toLowerCase() + "=" + val);
                    } else {
                        buffer.append(key + "=" + val);
                    }
                    buffer.append("&");
                }
            }
            result = buffer.toString();
            if (!result.isEmpty()) {
                result = result.substring(0, result.length() - 1);
            }
        } catch (Exception e) {
            // Any failure, such as an unsupported charset name, discards the partial output and
            // returns the empty string, skipping the log line.
            return "";
        }
        Logger.log("log", "params-------" + result);
        return result;
    }

    public static class Param {
        public String name;
        public String value;
    }
}
