/*
 * Generic wrapper that Gson fills from the response body; code is the body's own field and is
 * separate from the HTTP status.
 */
package com.galneza.remote.http.result;

/**
 * 接口统一返回结构 {"code":200,"message":"ok","data":...}
 */
public class ApiResult<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    // code 为 200 即成功
    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
