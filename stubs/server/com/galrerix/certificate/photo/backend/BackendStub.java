// Test-only stand-in for the app's backend: a loopback HTTP server answering the app's form posts with JSON, accounts in memory.
package com.galrerix.certificate.photo.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendStub {

    private static final String POLICY_PAGE = "privacy.html";
    private static final String POLICY_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
            + "<h3 id=\"app\"></h3><p id=\"company\"></p><p id=\"vip\"></p><p id=\"notice\"></p><script>"
            + "function put(i,x){document.getElementById(i).textContent=x;}"
            + "function setCompany(x){put('company',x);}function textModify(x){put('app',x);}"
            + "function setVipContent(x){put('vip',x);}function setNotice(x){put('notice',x);}"
            + "</script></body></html>";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    static final class Account {
        int id;
        String username, password, nickName, loginType;
        int isVip, vipType, vipDay;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextId = 1;

    private BackendStub(HttpServer server) {
        this.server = server;
    }

    public static BackendStub start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        BackendStub stub = new BackendStub(http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.equals("m/" + POLICY_PAGE)) {
                send(ex, 200, "text/html; charset=utf-8", POLICY_HTML.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("img/vip.png")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            Map<String, Object> answer = answer(path, form(ex));
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> f) {
        String username = f.get("username");
        // Login and register send the password under "pwd" or "", delete and update under "password".
        String password = f.containsKey("pwd") ? f.get("pwd") : f.containsKey("password") ? f.get("password") : f.get("");
        Account a = username == null ? null : accounts.get(username);
        boolean match = a != null && a.password != null && a.password.equals(password);
        switch (path) {
            case "api/queryAdIdByPackage":
                return map("code", 200, "msg", "", "status", 1,
                        "adAppId", "5000000", "splashCodeId", "800000001", "videoCodeId", "900000001",
                        "dialogCodeId", "950000001", "bannerCodeId", "940000001",
                        "xiaomi", "", "oppo", "", "vivo", "", "baidu", "", "huawei", "", "three", "",
                        "tencent", "", "honor", "", "closeAd", 0, "vacationNormal", 1, "adGeneralMode", 1,
                        "isShowSplashAd", 0, "umengId", "");
            case "api/getPolicyInfo":
                return map("code", 200, "msg", "", "obj", map("pageUrl", POLICY_PAGE));
            case "api/doRegisterOnNew":
                if (a != null) return map("code", 1, "msg", "用户名已存在");
                a = new Account();
                a.id = nextId++;
                a.username = username;
                a.password = password;
                a.nickName = f.getOrDefault("nickName", "");
                a.loginType = f.getOrDefault("loginType", "1");
                accounts.put(username, a);
                return ok(a);
            case "api/doLoginOnNew":
                return match ? ok(a) : map("code", 1, "msg", "用户名或密码错误");
            case "api/delAccount":
                if (!match) return map("code", 1, "msg", "用户名或密码错误");
                accounts.remove(username);
                return map("code", 200, "msg", "");
            case "api/updatePassword":
                if (!match) return map("code", 1, "msg", "原密码错误");
                a.password = f.get("newPassword");
                return ok(a);
            case "api/userIsVip":
                for (Account u : accounts.values()) {
                    if (String.valueOf(u.id).equals(f.get("userId"))) return ok(u);
                }
                return map("code", -1, "msg", "用户不存在");
            case "api/switch/getSwitchValueByParam":
                return map("code", 200, "msg", "", "data", map("payReferer", baseUrl(), "if_need_vip", true));
            case "api/appIsRenew":
                return map("code", 201, "msg", "已是最新版本");
            case "api/vip/queryVipCardConfig":
                return map("code", 200, "msg", "", "obj", map("imageUrl", baseUrl() + "img/vip.png"));
            case "api/queryVipPriceByKey":
                List<Object> goods = Arrays.asList(
                        goods("月度会员", "18", "", "", "30", 0),
                        goods("年度会员", "68", "限时优惠", "推荐", "198", 1),
                        goods("永久会员", "128", "", "", "", 0));
                return map("code", 200, "msg", "", "obj", goods);
            default:
                return null;
        }
    }

    private static Map<String, Object> goods(String name, String price, String zPaperWork, String paperWork,
                                             String originalPrice, int isSelect) {
        return map("accName", name, "zPrice", price, "zPaperWork", zPaperWork, "paperWork", paperWork,
                "productPrice", price, "productOriginalPrice", originalPrice, "isSelect", isSelect);
    }

    private static Map<String, Object> ok(Account a) {
        boolean vip = a.isVip == 1;
        return map("code", 200, "msg", "", "obj", map("id", a.id, "username", a.username, "nickName", a.nickName,
                "password", a.password, "loginType", a.loginType, "isVip", a.isVip,
                "vipType", vip ? String.valueOf(a.vipType) : "", "vipDay", vip ? String.valueOf(a.vipDay) : ""));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            f.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
