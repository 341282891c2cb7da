package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the game SDK's server, not the real one: login verify, orders, pay checks, the user
 * agreement and stats, answered from the request and kept in memory.
 * Start by hand: java stubs/SdkServer.java [port]   (default 18080, as in bcore_config.properties)
 */
public class SdkServer {
    public static final int PORT = 18080;
    static final String PRIVACY_VERSION = "v1.1.0";

    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("SDK stand-in server on http://127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        SdkServer sdk = new SdkServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sdk.route(server, "/Api/Login/verify", sdk::loginVerify);
        sdk.route(server, "/Api/Pays/getOrderId", (p, ex) -> sdk.createOrder(p));
        sdk.route(server, "/Api/Enquiry/getOrderList_C", (p, ex) -> sdk.openOrders(p));
        sdk.route(server, "/Api/Enquiry/finishOrder_C", (p, ex) -> sdk.finishOrder(p));
        sdk.route(server, "/Api/Pays/Finish", (p, ex) -> sdk.finishCheck(p));
        sdk.route(server, "/Api/Pays/List", (p, ex) -> sdk.finishedList(p));
        sdk.route(server, "/Api/User/agreement", SdkServer::agreement);
        sdk.route(server, "/Api/Stats/report", (p, ex) -> empty(p.get("event"))
                ? json("status", 0, "msg", "event is missing") : json("status", 1, "event", p.get("event")));
        server.start();
        return server;
    }

    private void route(HttpServer server, String path, BiFunction<Map<String, String>, HttpExchange, String> api) {
        server.createContext(path, ex -> {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String body;
            synchronized (this) {
                body = api.apply(params, ex);
            }
            reply(ex, 200, body);
        });
    }

    public static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String loginVerify(Map<String, String> p, HttpExchange ex) {
        String userId = p.get("user_id");
        if (empty(userId) || empty(p.get("token"))) {
            return json("status", 0, "msg", (empty(userId) ? "user_id" : "token") + " is missing");
        }
        return json("status", 1, "msg", "login verified", "user_id", userId,
                "game_id", ex.getRequestHeaders().getFirst("X-Game-Id"));
    }

    private String createOrder(Map<String, String> p) {
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (empty(p.get("user_id")) || empty(p.get("product_id")) || !(amount > 0)) {
            return json("status", 0, "msg", "user_id, product_id and an amount above 0 are needed");
        }
        String orderId = "SO" + System.currentTimeMillis() + "-" + (orders.size() + 1);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("user_id", p.get("user_id"));
        order.put("server_id", p.get("server_id"));
        order.put("role_id", p.get("game_role_id"));
        order.put("product_id", p.get("product_id"));
        order.put("amount", String.valueOf(amount));
        order.put("finished", "0");
        orders.put(orderId, order);
        return json("status", 1, "msg", "order created", "orderId", orderId);
    }

    private List<Map<String, String>> ordersOf(String userId, String finished) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> order : orders.values()) {
            if (order.get("user_id").equals(userId) && order.get("finished").equals(finished)) {
                list.add(order);
            }
        }
        return list;
    }

    private String openOrders(Map<String, String> p) {
        return json("status", 1, "orders", ordersOf(p.get("userId"), "0"));
    }

    private String finishOrder(Map<String, String> p) {
        Map<String, String> order = orders.get(p.get("orderId"));
        if (order == null || !order.get("user_id").equals(p.get("userId"))) {
            return json("status", 0, "msg", "no order " + p.get("orderId") + " of this user");
        }
        order.put("finished", "1");
        return json("status", 1, "msg", "order finished", "orderId", order.get("orderId"));
    }

    private String finishCheck(Map<String, String> p) {
        String orderId = p.get("order_id");
        Map<String, String> order = orders.get(orderId);
        if (order == null || !order.get("user_id").equals(p.get("user_id"))) {
            return json("status", 0, "json", "no order " + orderId + " of this user");
        }
        boolean finished = order.get("finished").equals("1");
        return json("status", finished ? 1 : 0, "json", "order " + orderId + (finished ? " is finished" : " is not finished"));
    }

    private String finishedList(Map<String, String> p) {
        List<Map<String, String>> receipts = ordersOf(p.get("user_id"), "1");
        return json("status", 1, "json", receipts.size() + " finished orders for config " + p.get("osdk_config_id"),
                "receipts", receipts);
    }

    private static String agreement(Map<String, String> p, HttpExchange ex) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/agreement/";
        return json("status", 1, "msg", "ok", "services", Map.of("url", base + "services.html"),
                "privacy", Map.of("url", base + "privacy.html", "version", PRIVACY_VERSION));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parse(String form, Map<String, String> params) {
        if (empty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String json(Object... keyValues) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return value(map);
    }

    private static String value(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v == null || v instanceof Number) {
            sb.append(v);
        } else if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(value(e.getKey())).append(':').append(value(e.getValue()));
            }
            sb.append(sb.length() == 0 ? "{}" : "}");
        } else if (v instanceof Collection) {
            for (Object item : (Collection<?>) v) {
                sb.append(sb.length() == 0 ? "[" : ",").append(value(item));
            }
            sb.append(sb.length() == 0 ? "[]" : "]");
        } else {
            sb.append('"');
            for (char c : String.valueOf(v).toCharArray()) {
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            sb.append('"');
        }
        return sb.toString();
    }
}
