/*
 * Accepts loopback connections on one pool thread and hands each socket to another, which reads a
 * single request, merges query and form fields into one map (a body field overwrites a query field
 * of the same name) and routes it: /api/fusion/init goes to fusionInit, other /api/ addresses go
 * to api, which returns a JSON string or null for an unknown address (sent as 404), and the pay,
 * download, image and /page/ paths go to their page writers. Accounts, SMS codes and orders are
 * guarded by the instance's own lock, while the volatile fields are read fresh on each request.
 * start must run before baseUrl or stop. A test calls /api/sms/send and then lastSmsCode to get
 * the code that phone_register, reset_password and bind_phone check.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's backend server, which is not part of this SDK and is not rebuilt here:
 * a plain working HTTP/1.1 server (JDK sockets) on 127.0.0.1 that answers every address
 * the SDK calls (ApiUrls: /api/sdk/..., /api/user/..., /api/sms/send, /api/order/..., /api/role/...)
 * and the fusion startup request (ApiService: POST /api/fusion/init), plus the pay page, the apk
 * download and the gift image those answers point at. Accounts, SMS codes and orders live in memory,
 * so a wrong password, a wrong code or a taken name is refused (HTTP 200, body status 400 and a
 * Chinese error_description). Signatures are not checked: the stand-in cannot know the secret.
 * It reads the request line itself on plain JDK sockets; query and form values are URL-decoded.
 *
 * Run alone: java -cp target/classes server.SdkStandInServer 8080
 * In tests:  SdkStandInServer s = SdkStandInServer.start(0); System.setProperty("dysdk.base_url", s.baseUrl()); ... s.stop();
 */
public class SdkStandInServer {

    // ---- state a test or the example steers ----
    /** Version reported by /api/sdk/init and /api/sdk/version (the app's versionCode is 1). */
    public volatile String version = "1";
    /** Force flag of the version data (1 = the update screen shows its skip button, as the SDK reads it). */
    public volatile int force = 0;
    /** Notice: its page URL (empty = none), display (1 = show) and real-name switch. */
    public volatile String noticeUrl = "";
    public volatile int noticeDisplay = 0;
    public volatile int noticeRealName = 0;
    /** Fusion init answer: "ok", "busy" (code 10001), "null" (null data), "404" or "500" (HTTP status). */
    public volatile String fusionInit = "ok";
    /** Fusion init data: 1 = offers an update (installApp), 0 = none. */
    public volatile int installApp = 0;
    /** Fusion init data's giftImg (empty = none); e.g. baseUrl() + "/img/gift.png". */
    public volatile String giftImg = "";
    /** SDK addresses (e.g. "/api/user/detail") that answer status 200 with no data object. */
    public final Set<String> noData = ConcurrentHashMap.newKeySet();

    private static final String PNG_1X1 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private static class Account {
        String username, password, openId, token, mobile;
        int realName;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by username
    private final Map<String, String> smsCodes = new HashMap<>();          // mobile -> last code
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq;
    private ServerSocket server;
    private ExecutorService executor;

    /** One request: method, raw path and query, body; the answer goes straight to the socket. */
    private static class HttpExchange {
        String method, path, query;
        byte[] body;
        OutputStream out;
    }

    public static void main(String[] args) throws Exception {
        SdkStandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SDK stand-in server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 at the port given (0 = any free port). */
    public static SdkStandInServer start(int port) throws IOException {
        final SdkStandInServer s = new SdkStandInServer();
        s.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        s.executor.execute(() -> {
            while (!s.server.isClosed()) {
                try {
                    Socket socket = s.server.accept();
                    // stop closes the server socket, which makes accept throw and so ends this
                    // loop; shutdownNow then stops the pool.
                    s.executor.execute(() -> s.serve(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ---- HTTP plumbing ----

    /** Reads one request (request line, headers, Content-Length body), answers it and closes the connection. */
    private void serve(Socket socket) {
        try (Socket sock = socket) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            int length = 0;
            // Only Content-Length decides the body length, so a chunked body, which HTTP/1.1
            // allows, is not read and the request is handled with an empty body; the header loop
            // also ends at end of stream, since readLine then gives an empty string.
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            HttpExchange ex = new HttpExchange();
            ex.method = line[0];
            int q = line[1].indexOf('?');
            // Only the path is decoded here; the query stays raw so that parseForm splits on '&'
            // and '=' before decoding, which keeps an encoded %26 inside its value.
            ex.path = decode(q < 0 ? line[1] : line[1].substring(0, q));
            ex.query = q < 0 ? null : line[1].substring(q + 1);
            ex.body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(ex.body, n, length - n);
                if (r < 0) break;
                n += r;
            }
            ex.out = sock.getOutputStream();
            handle(ex);
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.path;
            Map<String, String> p = new HashMap<>();
            parseForm(ex.query, p);
            parseForm(new String(ex.body, StandardCharsets.UTF_8), p);
            System.out.println("[stand-in] " + ex.method + " " + path + " " + p);
            if (path.startsWith("/api/")) {
                if (path.equals("/api/fusion/init")) {
                    fusionInit(ex, p);
                } else {
                    String body = noData.contains(path) ? ok(null) : api(path, p);
                    if (body == null) send(ex, 404, "text/plain", bytes("no such address: " + path));
                    else send(ex, 200, "application/json;charset=utf-8", bytes(body));
                }
            } else if (path.equals("/pay/page")) {
                payPage(ex, p.get("order_id"));
            } else if (path.startsWith("/pay/order/")) {
                payResult(ex, path.substring("/pay/order/".length()));
            } else if (path.equals("/download/game.apk")) {
                byte[] apk = new byte[48 * 1024];
                // The fixed seed gives the same 48 KiB on every download, and the first four bytes
                // are set to the zip signature P K 3 4.
                new java.util.Random(1).nextBytes(apk);
                apk[0] = 'P'; apk[1] = 'K'; apk[2] = 3; apk[3] = 4;
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/img/gift.png") && !giftImg.isEmpty()) {
                send(ex, 200, "image/png", Base64.getDecoder().decode(PNG_1X1));
            } else if (path.startsWith("/page/")) {
                html(ex, path.substring(6), "<p>" + esc(path) + "</p>");
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes("stand-in error: " + e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        // Every reply carries Connection: close and the socket is closed after one exchange, so
        // keep-alive is never offered; any code other than 200 gets the reason phrase Error.
        ex.out.write(bytes("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"));
        ex.out.write(body);
        ex.out.flush();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Form or query string; keys and values are URL-decoded, raw (un-encoded) text kept as it is. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- tiny JSON ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String ok(Object data) {
        return json(obj("status", 200, "error", "", "error_description", "", "data", data));
    }

    private static String refuse(String message) {
        return json(obj("status", 400, "error", "", "error_description", message, "data", null));
    }

    // ---- the SDK backend ----

    private synchronized String api(String path, Map<String, String> p) {
        String username = p.get("username"), password = p.get("password"), mobile = p.get("mobile");
        Account a;
        switch (path) {
            case "/api/sdk/init":
            case "/api/sdk/version":
                return ok(obj("version", version, "url", baseUrl() + "/download/game.apk", "force", force,
                        "account_u", baseUrl() + "/page/account", "discuss_u", baseUrl() + "/page/discuss"));
            case "/api/sdk/notice":
                return ok(obj("client_id", p.get("client_id"), "buoy_status", "1", "display", noticeDisplay,
                        "is_real_name", noticeRealName, "url", noticeUrl));
            case "/api/device/report":
                return ok(null);
            case "/api/sms/send":
                if (isEmpty(mobile)) return refuse("手机号不能为空");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("[stand-in] SMS code for " + mobile + " (" + p.get("type") + "): " + code);
                return ok(null);
            case "/api/user/login":
            case "/api/user/auto_login":
                a = accounts.get(username);
                if (a == null || !a.password.equals(password)) return refuse("账号或密码错误");
                a.token = hex(16);
                return ok(obj("open_id", a.openId, "session_token", a.token));
            case "/api/user/info":
            case "/api/user/detail":
                a = accounts.get(username);
                if (a == null) return refuse("账号不存在");
                return ok(obj("username", a.username, "mobile", a.mobile, "is_real_name", a.realName));
            case "/api/user/quick_register":
                do username = "u" + (10000000 + random.nextInt(90000000)); while (accounts.containsKey(username));
                a = newAccount(username, hex(4), null);
                return ok(obj("username", a.username, "password", a.password, "open_id", a.openId, "session_token", a.token));
            case "/api/user/phone_register":
                if (!codeMatches(mobile, p.get("verify_code"))) return refuse("验证码错误");
                if (isEmpty(password)) return refuse("密码不能为空");
                if (accounts.containsKey(mobile) || byMobile(mobile) != null) return refuse("账号已存在");
                a = newAccount(mobile, password, mobile);
                return ok(obj("open_id", a.openId, "session_token", a.token));
            case "/api/user/register":
                if (isEmpty(username) || isEmpty(password)) return refuse("账号或密码不能为空");
                if (accounts.containsKey(username)) return refuse("账号已存在");
                a = newAccount(username, password, null);
                return ok(obj("open_id", a.openId, "session_token", a.token));
            case "/api/user/reset_password":
                if (!codeMatches(mobile, p.get("verify_code"))) return refuse("验证码错误");
                if (isEmpty(password)) return refuse("密码不能为空");
                a = byMobile(mobile);
                if (a == null) return refuse("该手机号未绑定账号");
                a.password = password;
                return ok(obj("open_id", a.openId));
            case "/api/user/bind_phone":
                if (!codeMatches(mobile, p.get("verify_code"))) return refuse("验证码错误");
                a = accounts.get(username);
                if (a == null) return refuse("账号不存在");
                Account holder = byMobile(mobile);
                if (holder != null && holder != a) return refuse("账号已存在");
                if (isEmpty(password)) return refuse("密码不能为空");
                a.mobile = mobile;
                a.password = password;
                return ok(null);
            case "/api/user/real_name":
                a = byOpenId(p.get("open_id"));
                if (a == null) return refuse("账号不存在");
                String id = p.get("id_card");
                if (isEmpty(p.get("real_name")) || id == null || !id.matches("\\d{15}|\\d{17}[\\dxX]")) return refuse("姓名或身份证号码错误");
                a.realName = 1;
                return ok(null);
            case "/api/role/submit":
            case "/api/role/level":
                return accounts.containsKey(username) ? ok(null) : refuse("账号不存在");
            case "/api/order/create":
                if (byOpenId(p.get("open_id")) == null) return refuse("账号不存在");
                String orderId = "SO" + System.currentTimeMillis() + (++orderSeq);
                orders.put(orderId, obj("open_id", p.get("open_id"), "amount", p.get("amount"),
                        "product_name", p.get("product_name"), "cp_order_id", p.get("cp_order_id"), "state", "created"));
                return ok(obj("order_id", orderId, "url", baseUrl() + "/pay/page?order_id=" + orderId));
            case "/api/order/confirm":
                Map<String, Object> order = orders.get(p.get("order_id"));
                if (order == null) return refuse("订单不存在");
                order.put("state", "paid");
                return ok(obj("can_report", 1, "success_msg", "支付成功"));
            default:
                return null;
        }
    }

    private Account newAccount(String username, String password, String mobile) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        a.openId = hex(8);
        a.token = hex(16);
        accounts.put(username, a);
        return a;
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(smsCodes.get(mobile));
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (mobile != null && mobile.equals(a.mobile)) return a;
        return null;
    }

    private Account byOpenId(String openId) {
        for (Account a : accounts.values()) if (a.openId.equals(openId)) return a;
        return null;
    }

    private String hex(int nBytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nBytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- fusion init, pay pages ----

    private void fusionInit(HttpExchange ex, Map<String, String> p) throws IOException {
        String mode = fusionInit;
        if (mode.equals("404") || mode.equals("500")) {
            send(ex, Integer.parseInt(mode), "text/plain", bytes("stand-in: HTTP " + mode));
            return;
        }
        Object body;
        if (mode.equals("busy")) {
            body = obj("code", 10001, "message", "服务器繁忙，请稍后再试", "data", null);
        } else if (mode.equals("null")) {
            body = obj("code", 200, "message", "ok", "data", null);
        } else {
            boolean update = installApp == 1;
            body = obj("code", 200, "message", "ok", "data", obj("domain", baseUrl(), "giftImg", giftImg,
                    "installApp", installApp, "upappdata", update ? "发现新版本，请更新" : "",
                    "appUrl", update ? baseUrl() + "/download/game.apk" : "",
                    "notice", obj("content", "欢迎来到游戏 (app " + p.get("app_id") + ", channel " + p.get("channel") + ")")));
        }
        send(ex, 200, "application/json;charset=utf-8", bytes(json(body)));
    }

    private void payPage(HttpExchange ex, String orderId) throws IOException {
        Map<String, Object> order;
        synchronized (this) {
            order = orders.get(orderId);
        }
        if (order == null) {
            html(ex, "订单不存在", "<p>订单不存在</p>");
            return;
        }
        String base = "/pay/order/" + esc(orderId) + "/";
        html(ex, "支付", "<p>订单 " + esc(orderId) + "：" + esc(String.valueOf(order.get("product_name")))
                + " ￥" + esc(String.valueOf(order.get("amount"))) + "</p>"
                + "<p><a href=\"" + base + "result_success\">支付</a></p>"
                + "<p><a href=\"" + base + "result_fail\">支付失败</a></p>"
                + "<p><a href=\"" + base + "close\">关闭</a></p>");
    }

    /** The pages the pay links lead to (the SDK's pay screen catches these URLs before loading them). */
    private void payResult(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String orderId = slash < 0 ? rest : rest.substring(0, slash), what = slash < 0 ? "" : rest.substring(slash + 1);
        synchronized (this) {
            Map<String, Object> order = orders.get(orderId);
            if (order != null) order.put("state", what.equals("result_success") ? "paid" : what.equals("result_fail") ? "failed" : order.get("state"));
        }
        html(ex, what, "<p>" + esc(orderId) + ": " + esc(what) + "</p>");
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html;charset=utf-8", bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>"));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
