/*
 * Wraps one shared Gson instance and org.json to parse server responses without throwing.
 */
package com.dy.dysdklib.sdkutil;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 描述：JSON解析
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * JSON转对象，解析失败返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.log("JsonUtils", "fromJson-----" + e.getMessage());
            return null;
        }
    }

    /**
     * 取出key对应的值（数字也返回字符串，如 "200"），没有或解析失败返回 ""
     */
    public static String getString(String json, String key) {
        try {
            // A missing key gives "" from optString, and invalid or null JSON falls into the
            // catch, so callers cannot tell an absent key from an empty value.
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

}
