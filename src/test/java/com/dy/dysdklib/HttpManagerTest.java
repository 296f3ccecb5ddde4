/*
 * Runs HttpManager's get and postWithHeader against a JDK HttpServer on a free loopback port, with
 * one context per outcome, and turns whatever the HttpListener receives into one string. request
 * clears that string, sends, then idles Robolectric's main looper until a callback has set it or
 * ten seconds pass. The cases show that the JSON status field, not the HTTP 200, chooses onSuccess
 * or onError, that an HTTP 500 or a body cut short reaches onError with code 0, and that a GET
 * query keeps reserved and non-ASCII characters.
 */
package com.dy.dysdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.Function;

/** HttpManager's outcomes: body status 200, another body status, an HTTP error. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private HttpServer http;
    private String base;
    private String outcome;
    /**
     * JUnit builds a new instance for each test, so keys put here last for one test only; request
     * adds client_id before every call.
     */
    private final HashMap<String, String> params = new HashMap<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick any free port, and backlog 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/ok", 200, "{\"status\":200,\"data\":{\"a\":1}}");
        answer("/refused", 200, "{\"status\":400,\"error_description\":\"账号或密码错误\"}");
        answer("/broken", 500, "oops");
        // URLDecoder turns %XX and + back into characters, so the echo matches only if each
        // reserved character arrived encoded: an & sent raw would stop [^&]* at "玩家 a".
        answer("/echo", 200, uri -> "{\"status\":200,\"data\":\""
                + URLDecoder.decode(uri.getRawQuery().replaceFirst(".*username=([^&]*).*", "$1"), StandardCharsets.UTF_8) + "\"}");
        http.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 0);   // chunked, and the connection drops mid-body
            exchange.getResponseBody().write("{\"status\":".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            // The exception aborts the exchange after only {"status": was sent, so the client's
            // read fails partway through the body.
            throw new IOException("dropped");
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void answer(String path, int status, String body) {
        answer(path, status, uri -> body);
    }

    /** Answers with a body built from the request's URI. */
    private void answer(String path, int status, Function<URI, String> body) {
        http.createContext(path, exchange -> {
            byte[] bytes = body.apply(exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the char count: "账号或密码错误" is 7 chars but 21
            // bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @After
    public void stop() {
        http.stop(0);
    }

    private String request(boolean post, String path) throws Exception {
        // Cleared first so that the outcome of the previous request cannot end the wait loop
        // below.
        outcome = null;
        params.put("client_id", "16");
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(int code, String response) {
                // trim keeps the comparison independent of whitespace around the body.
                outcome = "success " + code + " " + response.trim();
            }

            @Override
            public void onError(int code, String error) {
                outcome = "error " + code + " " + error;
            }
        };
        if (post) {
            HttpManager.getInstance().postWithHeader(RuntimeEnvironment.getApplication(), base + path, params, listener);
        } else {
            HttpManager.getInstance().get(RuntimeEnvironment.getApplication(), base + path, params, listener);
        }
        // On timeout the helper returns null, which fails the caller's assertion.
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome == null && System.currentTimeMillis() < deadline) {
            // Idling runs what the SDK posted to the main looper; the sleep leaves the request
            // time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome;
    }

    @Test
    public void bodyStatusDecidesSuccessAndHttpErrorsFail() throws Exception {
        assertEquals("success 200 {\"status\":200,\"data\":{\"a\":1}}", request(false, "/ok"));
        assertEquals("error 400 账号或密码错误", request(true, "/refused"));
        // HttpRequest reads no body for HTTP >= 400: the exception's message names the status
        String broken = request(true, "/broken");
        assertTrue(broken, broken.startsWith("error 0 ") && broken.contains("500"));
        // a body cut off while it is read is an error, not a success
        assertEquals("error 0 读取数据失败", request(false, "/cut"));
    }

    @Test
    public void getEncodesTheQuery() throws Exception {
        params.put("username", "玩家 a&b=c#d");
        assertEquals("success 200 {\"status\":200,\"data\":\"玩家 a&b=c#d\"}", request(false, "/echo"));
    }
}
