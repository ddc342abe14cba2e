/*
 * KhataServer: a small working stand-in for the app's backend (khata.php and the api/ endpoints),
 * for running the app and its tests here. It keeps all data in memory and computes every answer
 * from what it was sent: users, khata books, customers and their entries, business cards, groups,
 * members and group expenses. It also serves the uploaded images under /images/ and answers the
 * billing checksum call (/paytm/generateChecksum.php) with a hash of the fields sent.
 *
 * Built with the JDK's com.sun.net.httpserver and Gson; it listens on 127.0.0.1 only.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class KhataServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final KhataPhp khataPhp = new KhataPhp(store);
    private final SplitApi splitApi = new SplitApi(store);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private KhataServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static KhataServer start(int port) throws IOException {
        KhataServer s = new KhataServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        KhataServer s = start(port);
        System.out.println("Khata backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && ex.getRequestMethod().equalsIgnoreCase("GET")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            Req req;
            try {
                req = new Req(ex);
            } catch (JsonParseException | Req.Refused e) {
                sendJson(ex, 400, error(e.getMessage()));
                return;
            }
            int code = 200;
            JsonObject reply;
            synchronized (store) {
                if (path.equals("/khata.php") && req.method.equals("POST")) {
                    reply = khataPhp.handle(req);
                } else if (path.equals("/paytm/generateChecksum.php") && req.method.equals("POST")) {
                    reply = checksum(req);
                } else if (path.startsWith("/api/")) {
                    SplitApi.Reply r = splitApi.handle(req);
                    code = r.code();
                    reply = r.body();
                } else {
                    code = 404;
                    reply = error("Not found: " + req.method + " " + path);
                }
            }
            sendJson(ex, code, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Store.Image img;
        synchronized (store) {
            img = store.images.get(name);
        }
        if (img == null) {
            sendJson(ex, 404, error("No such image"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", img.contentType());
        ex.sendResponseHeaders(200, img.bytes().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(img.bytes());
        }
    }

    /** The billing checksum stand-in: SHA-256 of the fields sent, sorted by name. */
    private static JsonObject checksum(Req req) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> f : new TreeMap<>(req.fields).entrySet()) {
            if (f.getKey().equals("CHECKSUMHASH")) continue;
            text.append(f.getKey()).append('=').append(f.getValue()).append('|');
        }
        return obj("CHECKSUMHASH", sha256(text.toString()), "ORDER_ID", req.field("ORDER_ID"));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject error(String message) {
        return obj("status", false, "Message", message);
    }

    /** A JSON object from key, value pairs; values are JSON elements, numbers, booleans, text or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e
                    : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
