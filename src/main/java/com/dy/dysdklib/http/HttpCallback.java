/*
 * Delivers the outcome of an HTTP request to abstract onSuccess and onError handlers on the
 * Android main thread. A dispatcher calls dispatchSuccess or dispatchError from its own thread,
 * and both do their blocking work there, either parsing through parseResponse or reading a stream
 * into text. Only the finished value is posted through the shared main-thread Handler.
 * StringCallback fixes parseResponse to read the body as UTF-8 text, so its subclasses supply just
 * the two handlers.
 */
package com.dy.dysdklib.http;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 描述：自定义HttpCallback，可以按照自己的需求或更改
 */

public abstract class HttpCallback<T> {

    /**
     * One Handler serves every callback instance. It is bound to the main Looper when the class is
     * first loaded, so posted runnables are queued on the UI thread's message queue.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(T response);

    public abstract void onError(int statusCode, String error);

    public abstract T parseResponse(HttpResponse response);

    /**
     * parseResponse runs on the dispatching thread before the post. Only the parsed result crosses
     * to the main thread; a body that could not be read (null) goes to onError with status 0.
     */
    void dispatchSuccess(final HttpResponse response) {
        final T result = parseResponse(response);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    onError(0, "读取数据失败");
                } else {
                    onSuccess(result);
                }
            }
        });
    }

    void dispatchError(final HttpResponse response) {
        // Source order decides the message: body stream first, then error stream, then exception
        // text. With none of them present, the message is the empty string.
        String result = "";
        if (response.inputStream != null) {
            result = (readStream(response.inputStream));
        } else if (response.errorStream != null) {
            result = (readStream(response.errorStream));
        } else if (response.exception != null) {
            result = (response.exception.getMessage());
        }
        final String message = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(response.statusCode, message);
            }
        });
    }

    /**
     * Reads as UTF-8 and appends "\n" after every line, so "a\r\nb" becomes "a\nb\n". Any read
     * failure yields null, and the stream is closed in every case.
     */
    private static String readStream(InputStream is) {
        String result = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String rLine;
            while ((rLine = br.readLine()) != null) {
                sb.append(rLine + "\n");
            }
            result = sb.toString();
        } catch (Exception ignored) {
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * 返回字符串类型数据的请求回调
     */
    public static abstract class StringCallback extends HttpCallback<String> {

        @Override
        public String parseResponse(HttpResponse response) {
            return parseString(response);
        }

        public String parseString(HttpResponse response) {
            String string = null;
            try {
                string = HttpCallback.readStream(response.inputStream);
            } catch (Exception ignored) {
                throw new RuntimeException("failure");
            }
            return string;
        }

    }

}
