/*
 * Stands in for the app's service API (the server behind the string resource tp_api_url) and the
 * pages it links to, on http://127.0.0.1:18080, with the JDK's com.sun.net.httpserver: the config,
 * application and app_top_menu answers, users (user_create, user_authenticate, user_update), the app
 * lock's login and account check, the member page, the coupon page, the login pages, the splash
 * image and the in-app browser's CSS. Settings are public static fields (reset() puts them back to
 * their defaults, which system properties "api.statusCode", "api.status", "api.isAppAuth",
 * "api.webviewHeader", "api.splashImageNull", "api.splashImageMissing", "api.account" and
 * "api.password" may change).
 */
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceApi {

    public static final int PORT = 18080;

    /** The config answer's statusCode ("000" is success) and data.status (1 is open). */
    public static String statusCode;
    public static int status;
    public static int isAppAuth;
    public static int webviewHeader;
    public static boolean splashImageNull;
    /** The splash image URL answers 404. */
    public static boolean splashImageMissing;
    public static String account;
    public static String password;

    /** "METHOD /path" of every request answered. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** uid -> the user's fields ("uid", "id", "token" and what the app sent, e.g. "fcm_token"). */
    public static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** account -> token handed out by app_auth login. */
    private static final Map<String, String> logins = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();

    /** The JVM-wide key of the running server, so a second class loader (sandbox) can stop it. */
    private static final String SERVER = "stubhost.ServiceApi.server";
    private static HttpServer server;

    static {
        reset();
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer other = (HttpServer) System.getProperties().get(SERVER);
        if (other != null) {
            other.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", ServiceApi::handle);
        server.start();
        System.getProperties().put(SERVER, server);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(SERVER);
            server = null;
        }
    }

    public static void reset() {
        statusCode = System.getProperty("api.statusCode", "000");
        status = Integer.getInteger("api.status", 1);
        isAppAuth = Integer.getInteger("api.isAppAuth", 0);
        webviewHeader = Integer.getInteger("api.webviewHeader", 0);
        splashImageNull = Boolean.getBoolean("api.splashImageNull");
        splashImageMissing = Boolean.getBoolean("api.splashImageMissing");
        account = System.getProperty("api.account", "user@example.com");
        password = System.getProperty("api.password", "password");
        requests.clear();
        users.clear();
        logins.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            String route = method + " " + (path.startsWith("/api/user_update/") ? "/api/user_update/" : path);
            switch (route) {
                case "GET /api":
                    config(exchange);
                    break;
                case "GET /api/application":
                    send(exchange, 200, "application/json", json(map("statusCode", "000", "data", map(
                            "webview_header", webviewHeader,
                            "splash_background_color", "#FFFFFF",
                            "splash_image_url", splashImageNull ? null : url(splashImageMissing ? "/missing.png" : "/splash.png"),
                            "android_icon_image_url", url("/splash.png")))));
                    break;
                case "GET /api/app_top_menu":
                    send(exchange, 200, "application/json", json(map("statusCode", "000", "data", map(
                            "header", map("image", url("/splash.png"), "color", "#FFFFFF", "background_color", "#3F51B5"),
                            "footer", map("background_color", "#F5F5F5")))));
                    break;
                case "POST /api/user_create":
                    Map<String, String> user = new ConcurrentHashMap<>(form);
                    user.remove("_");
                    user.put("uid", UUID.randomUUID().toString());
                    user.put("id", String.valueOf(lastId.incrementAndGet()));
                    user.put("token", UUID.randomUUID().toString());
                    users.put(user.get("uid"), user);
                    sendUser(exchange, user);
                    break;
                case "POST /api/user_authenticate":
                    user = users.get(String.valueOf(form.get("uid")));
                    if (user == null) {
                        send(exchange, 404, "application/json", json(map("statusCode", "404", "message", "unknown uid")));
                        break;
                    }
                    user.put("token", UUID.randomUUID().toString());
                    sendUser(exchange, user);
                    break;
                case "PATCH /api/user_update/":
                    userUpdate(exchange, path.substring("/api/user_update/".length()), form);
                    break;
                case "POST /api/app_auth/login":
                    if (account.equals(form.get("account")) && password.equals(form.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        logins.put(account, token);
                        send(exchange, 200, "application/json", json(map("statusCode", "000", "token", token)));
                    } else {
                        send(exchange, 200, "application/json", json(map("statusCode", "401", "message", "wrong account or password")));
                    }
                    break;
                case "GET /api/app_auth/account":
                    String name = exchange.getRequestHeaders().getFirst("Account");
                    String token = exchange.getRequestHeaders().getFirst("Authorization");
                    if (name != null && token != null && token.equals(logins.get(name))) {
                        send(exchange, 200, "application/json", json(map("statusCode", "000", "data", map("account", name))));
                    } else {
                        send(exchange, 200, "application/json", json(map("statusCode", "401", "message", "not logged in")));
                    }
                    break;
                case "GET /pwa":
                    page(exchange, "Member page", "<h1>Member page</h1><p>" + escape(query.get("page")) + "</p>");
                    break;
                case "GET /coupon":
                    page(exchange, "Coupon", "<h1>Coupon " + escape(query.get("target")) + "</h1>");
                    break;
                case "GET /app_auth":
                    page(exchange, "Login", "<form onsubmit=\"login(); return false;\">"
                            + "<input id=\"account\" type=\"email\"><input id=\"password\" type=\"password\">"
                            + "<button type=\"submit\">Login</button></form>"
                            + "<script>function login() { window.auth.postMessage(JSON.stringify({action: \"login\","
                            + " parameters: {account: document.getElementById(\"account\").value,"
                            + " password: document.getElementById(\"password\").value}})); }</script>");
                    break;
                case "GET /app_auth/auth.html":
                    page(exchange, "Auth", "<p>Confirm with biometrics</p>"
                            + "<script>window.auth.postMessage('{\"action\":\"auth\"}');</script>");
                    break;
                case "GET /splash.png":
                    send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/host/stubhost/splash.png")));
                    break;
                case "GET /style.css":
                    send(exchange, 200, "text/css", "body { margin: 0; font-family: sans-serif; }\r\n");
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            requests.add(method + " " + path);
            exchange.close();
        }
    }

    private static void config(HttpExchange exchange) throws IOException {
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("application", map("href", url("/api/application")));
        links.put("app_top_menu", map("href", url("/api/app_top_menu")));
        links.put("user_create", map("href", url("/api/user_create")));
        links.put("user_authenticate", map("href", url("/api/user_authenticate")));
        links.put("user_update", map("href", url("/api/user_update/##user_id##")));
        links.put("coupon_private_url", map("href", url("/coupon?app_version=##app_version##&target=##target##")));
        links.put("app_auth.html", map("href", url("/app_auth")));
        links.put("app_auth.login", map("href", url("/api/app_auth/login")));
        links.put("app_auth.account", map("href", url("/api/app_auth/account")));
        send(exchange, 200, "application/json", json(map("statusCode", statusCode, "data", map(
                "status", status,
                "pwa_url", url("/pwa"),
                "option", map("is_app_auth", isAppAuth),
                "_links", links))));
    }

    private static void userUpdate(HttpExchange exchange, String id, Map<String, String> form) throws IOException {
        Map<String, String> user = null;
        for (Map<String, String> u : users.values()) {
            if (u.get("id").equals(id)) {
                user = u;
            }
        }
        if (user == null) {
            send(exchange, 404, "application/json", json(map("statusCode", "404", "message", "unknown user")));
        } else if (!("Bearer " + user.get("token")).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "application/json", json(map("statusCode", "401", "message", "wrong token")));
        } else {
            form.remove("_");
            form.remove("uid");
            user.putAll(form);
            send(exchange, 200, "application/json", json(map("statusCode", "000", "data", map("uid", user.get("uid"), "id", id))));
        }
    }

    private static void sendUser(HttpExchange exchange, Map<String, String> user) throws IOException {
        send(exchange, 200, "application/json", json(map("statusCode", "000", "token", user.get("token"),
                "data", map("uid", user.get("uid"), "id", user.get("id")))));
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>\n");
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form or query text ("a=1&b=2") to a map. */
    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
