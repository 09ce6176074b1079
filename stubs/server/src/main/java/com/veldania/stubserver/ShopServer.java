// Replacement shop server standing in for the shop backend, which can't be had. Runs on the JDK's own
// com.sun.net.httpserver on 127.0.0.1 only; its catalogue, users, carts, orders and posts live in memory,
// seeded from the data files in stubs/server (class path folder stubserver/). Every answer is computed
// from the request and that state.
package com.veldania.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ShopServer {

    /** One route: computes the answer (a JSON value or a {@link Raw}) from the request. */
    interface Route {
        Object handle(Req r);
    }

    /** A non-JSON answer or one with another HTTP status. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Raw json(int status, Object v) {
            return new Raw(status, "application/json; charset=UTF-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request with its parameters merged: JSON or form body first, then the query string. */
    static final class Req {
        final String method;
        final String path;
        final String host;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, Object> body;
        final String rawBody;

        Req(String method, String path, String query, String host, String rawBody) {
            this.method = method;
            this.path = path;
            this.host = host;
            this.rawBody = rawBody;
            parseForm(query, this.query);
            Map<String, Object> b = new LinkedHashMap<>();
            String t = rawBody.trim();
            if (t.startsWith("{")) {
                try { b = Json.map(Json.parse(t)); } catch (RuntimeException ignored) { }
            } else if (!t.isEmpty() && !t.startsWith("[")) {
                Map<String, List<String>> form = new LinkedHashMap<>();
                parseForm(t, form);
                for (Map.Entry<String, List<String>> e : form.entrySet())
                    b.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : new ArrayList<Object>(e.getValue()));
            }
            this.body = b;
        }

        /** Raw parameter value: body first, then query; null when absent. */
        Object o(String k) {
            if (body.containsKey(k)) return body.get(k);
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String p(String k) {
            return Json.str(o(k)).trim();
        }

        int n(String k) {
            return Json.num(o(k));
        }

        boolean has(String k) {
            return !p(k).isEmpty();
        }

        /** Every value of a repeatable parameter (name[]=a&name[]=b, or a JSON array). */
        List<String> all(String k) {
            List<String> out = new ArrayList<>();
            for (String name : new String[]{k, k + "[]"}) {
                Object b = body.get(name);
                if (b instanceof List) for (Object x : (List<?>) b) out.add(Json.str(x));
                else if (b != null) out.add(Json.str(b));
                List<String> q = query.get(name);
                if (q != null) out.addAll(q);
            }
            out.removeIf(String::isEmpty);
            return out;
        }

        /** Base URL of this server as the client reached it. */
        String base() {
            return "http://" + (host == null || host.isEmpty() ? "127.0.0.1" : host) + "/";
        }

        static void parseForm(String s, Map<String, List<String>> into) {
            if (s == null) return;
            for (String part : s.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = dec(eq < 0 ? part : part.substring(0, eq));
                String v = eq < 0 ? "" : dec(part.substring(eq + 1));
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s.replace('+', ' ');
            }
        }
    }

    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    volatile boolean paymentApproved;

    private ShopServer(Store store) {
        this.store = store;
        ShopCatalog.register(this);
        ShopAccounts.register(this);
        ShopCart.register(this);
        ShopOrders.register(this);
        ShopCommunity.register(this);
        ShopResale.register(this);
        route("token.php", r -> Json.obj("access_token", "soa-" + Store.token(), "token_type", "Bearer",
                "expires_in", 3600));
        Route tracker = r -> {
            events.add(Json.obj("path", r.path, "time", System.currentTimeMillis(), "params",
                    r.body.isEmpty() ? r.rawBody.trim().startsWith("[") ? Json.parse(r.rawBody.trim())
                    : new LinkedHashMap<String, Object>(r.query) : r.body));
            return Json.obj("status", "success", "message", "success", "count", events.size());
        };
        route("app_event", tracker);
        route("v1/logger", tracker);
        route("v1/geo/usergeo", tracker);
        route("app_data", tracker);
        route("register_gcm", tracker);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(Store.seeded());
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-shop-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            log("listening on http://127.0.0.1:" + s.port() + "/");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: whether the card/net-banking gateway page approves the next payments (default: unpaid). */
    public void setPaymentApproved(boolean approved) {
        paymentApproved = approved;
    }

    /** Test hook standing in for the seller and courier: moves an order on (L processing, A shipped, H delivered). */
    public boolean setOrderStatus(String orderId, String status) {
        synchronized (store) {
            Map<String, Object> o = store.orders.get(orderId);
            if (o == null || "J".equals(o.get("status"))) return false;
            ShopOrders.advance(store, o, status);
            return true;
        }
    }

    /** Test hook standing in for time: makes a user a member of a VIP segment (LC, LCG) whose membership ends in the given days. */
    public void setMembership(String userId, String segment, int days) {
        synchronized (store) {
            store.user(userId).put("segment", segment);
            store.user(userId).put("segment_expires", Store.now() + days * 86400L);
        }
    }

    /** First-party tracking events and logger posts received so far. */
    public List<Map<String, Object>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The last OTP made for a phone, email or order id (as printed to the log). */
    public String lastOtp(String target) {
        synchronized (store) {
            return store.otps.get(target);
        }
    }

    public static void main(String[] args) throws Exception {
        String p = args.length > 0 ? args[0] : System.getenv().getOrDefault("STUB_SERVER_PORT", "8089");
        start(Integer.parseInt(p));
        Thread.currentThread().join();
    }

    void route(String path, Route r) {
        routes.put(path.toLowerCase(), r);
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    /** Lower-cases the path, collapses slashes and drops the api/v11 style prefixes the hosts add. */
    static String[] normalize(String rawPath, String rawQuery) {
        String path = rawPath.replaceAll("/+", "/").toLowerCase();
        String query = rawQuery == null ? "" : rawQuery;
        int amp = path.indexOf('&');
        if (amp >= 0) {
            query = path.substring(amp + 1) + "&" + query;
            path = path.substring(0, amp);
        }
        path = path.replaceAll("^/+|/+$", "");
        while (true) {
            String next = path.replaceFirst("^(api|v11|v9)(/|$)", "");
            if (next.equals(path)) break;
            path = next;
        }
        return new String[]{path, query};
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw out;
        String path = "";
        try {
            String rawQuery = ex.getRequestURI().getRawQuery();
            String[] pq = normalize(ex.getRequestURI().getRawPath(), rawQuery);
            path = pq[0];
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Req req = new Req(ex.getRequestMethod().toUpperCase(), path, pq[1], ex.getRequestHeaders().getFirst("Host"), body);
            Route route = routes.get(path);
            if (route == null && path.startsWith("img/")) route = r -> new Raw(200, "image/png", png(r.path));
            if (route == null) {
                out = Raw.json(404, Json.obj("status", "fail", "message", "No such service: " + path));
            } else {
                Object res;
                synchronized (store) {
                    res = route.handle(req);
                }
                out = res instanceof Raw ? (Raw) res : Raw.json(200, res);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Raw.json(500, Json.obj("status", "fail", "message", String.valueOf(e)));
        }
        log(ex.getRequestMethod() + " /" + path + " -> " + out.status);
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** A 64x64 solid PNG whose colour is taken from the image name, so each placeholder tells apart. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        int size = 64;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++) {
            int row = y * (size * 3 + 1);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
