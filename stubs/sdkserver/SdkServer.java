/*
 * Stand-in for the SDK vendor's login and billing server, which cannot be had here. A small HTTP
 * server on 127.0.0.1 that keeps its own state (per-game settings, users, orders, role reports,
 * purchases reported again) and computes every answer from the request and that state. Replies
 * are JSON: {"code":0,"data":…} or {"code":<non-zero>,"msg":…}. It cannot take money: an order
 * becomes paid only through a test's own call to markPaid.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SdkServer {

    /** A game's settings. */
    public static class Game {
        public String privacyOn = "0";
        public String packageId = "1";
        public int newestVersionCode = 0;
        public String updateDesc = "";
        public int force = 0;
        public int updateType = 1;
        /** The new package's bytes, served at the update url; null: not found. */
        public byte[] packageFile;
    }

    public static class Order {
        public final String gameId, userId, tradeNo;
        public final Map<String, String> fields;
        public boolean paid;

        Order(String gameId, String userId, String tradeNo, Map<String, String> fields) {
            this.gameId = gameId;
            this.userId = userId;
            this.tradeNo = tradeNo;
            this.fields = fields;
        }
    }

    private static SdkServer running;

    private final HttpServer http;
    private final int port;
    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, Integer> users = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final List<Map<String, String>> clientCallbacks = new ArrayList<>();

    private SdkServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.out.println("[SdkServer] listening on http://127.0.0.1:" + port);
    }

    /** Starts the server on the port once; later calls return the running one. */
    public static synchronized SdkServer start(int port) throws IOException {
        if (running == null) {
            running = new SdkServer(port);
        }
        return running;
    }

    public synchronized void stop() {
        http.stop(0);
        if (running == this) {
            running = null;
        }
    }

    /** The settings of a game, made with the defaults on first use. */
    public synchronized Game game(String gameId) {
        return games.computeIfAbsent(gameId, id -> new Game());
    }

    public synchronized void markPaid(String tradeNo) {
        orders.get(tradeNo).paid = true;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    /** The purchases that clients reported again, in order. */
    public synchronized List<Map<String, String>> clientCallbacks() {
        return new ArrayList<>(clientCallbacks);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        System.out.println("[SdkServer] " + path + " " + q);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            synchronized (this) {
                if (path.startsWith("/package/")) {
                    byte[] file = game(path.substring("/package/".length()).replace(".apk", "")).packageFile;
                    if (file == null) {
                        status = 404;
                        body = "not found".getBytes(StandardCharsets.UTF_8);
                    } else {
                        body = file;
                    }
                    type = "application/vnd.android.package-archive";
                } else if (path.equals("/pay")) {
                    Order order = orders.get(q.get("trade_no"));
                    String text = order == null ? "订单不存在" : "订单 " + order.tradeNo + " " + order.fields.get("goods_name")
                            + " ¥" + order.fields.get("amount");
                    body = ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    body = answer(path, q).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        String gameId = q.getOrDefault("game_id", "");
        switch (path) {
            case "/sdk/startup": {
                Game game = game(gameId);
                int versionCode = parseInt(q.get("version_code"), 0);
                JSONObject update = new JSONObject()
                        .put("is_update", versionCode < game.newestVersionCode ? 1 : 0)
                        .put("desc", game.updateDesc)
                        .put("is_force", game.force)
                        .put("update_type", game.updateType)
                        .put("url", "http://127.0.0.1:" + port + "/package/" + gameId + ".apk");
                return ok(new JSONObject().put("is_privacy_on", game.privacyOn)
                        .put("package_id", game.packageId).put("update", update));
            }
            case "/sdk/login": {
                String openid = q.getOrDefault("openid", "");
                if (openid.isEmpty() || q.getOrDefault("token", "").isEmpty()) {
                    return error(1001, "openid 或 token 为空");
                }
                String key = q.getOrDefault("channel", "") + ":" + openid;
                boolean isNew = !users.containsKey(key);
                if (isNew) {
                    users.put(key, users.size() + 10001);
                }
                return ok(new JSONObject().put("user_id", users.get(key)).put("is_new", isNew ? 1 : 0));
            }
            case "/sdk/order/create": {
                if (!knownUser(q)) {
                    return error(2001, "用户不存在");
                }
                double amount;
                try {
                    amount = Double.parseDouble(q.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    amount = -1;
                }
                if (!(amount > 0)) {
                    return error(2002, "金额错误");
                }
                String tradeNo = "T" + gameId + "-" + (orders.size() + 1);
                orders.put(tradeNo, new Order(gameId, q.get("user_id"), tradeNo, q));
                return ok(new JSONObject().put("trade_no", tradeNo)
                        .put("pay_url", "http://127.0.0.1:" + port + "/pay?trade_no=" + tradeNo));
            }
            case "/sdk/order/call": {
                if (!knownUser(q)) {
                    return error(2001, "用户不存在");
                }
                JSONArray paid = new JSONArray();
                for (Order order : orders.values()) {
                    if (order.paid && order.gameId.equals(gameId) && order.userId.equals(q.get("user_id"))) {
                        paid.put(new JSONObject().put("user_id", parseInt(order.userId, 0))
                                .put("server_id", order.fields.getOrDefault("server_id", ""))
                                .put("trade_no", order.tradeNo)
                                .put("amount", order.fields.getOrDefault("amount", ""))
                                .put("goods_name", order.fields.getOrDefault("goods_name", ""))
                                .put("goods_id", order.fields.getOrDefault("goods_id", "")));
                    }
                }
                return new JSONObject().put("code", 0).put("data", paid.toString());
            }
            case "/sdk/order/client_callback": {
                if (!orders.containsKey(q.get("jh_trade_no"))) {
                    return error(2003, "订单不存在");
                }
                clientCallbacks.add(q);
                return ok(new JSONObject().put("recorded", clientCallbacks.size()));
            }
            case "/sdk/role/submit": {
                if (q.getOrDefault("role_id", "").isEmpty()) {
                    return error(3001, "role_id 为空");
                }
                roles.add(q);
                return ok(new JSONObject().put("recorded", roles.size()));
            }
            default:
                return error(404, "unknown path " + path);
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private boolean knownUser(Map<String, String> q) {
        return users.containsValue(parseInt(q.get("user_id"), -1));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
