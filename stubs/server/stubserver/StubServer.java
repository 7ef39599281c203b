/*
 * Stand-in for the app's API server, for runs and tests on this machine: an HTTP server on a
 * loopback port that answers the app's endpoints in the server's JSON envelope
 * ({"status":200,"message":...,"attachment":...}). Its data lives in memory, loaded from
 * seed.json beside this file, and each write call changes it, so what the app posts is what it
 * later reads. The endpoints of each area are registered by the *Api classes beside this one.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";

    /** One call: its parameters (query and form) and the token header. */
    public static class Call {
        public final Map<String, String> params = new LinkedHashMap<>();
        public String token;
        public byte[] body;
        public String contentType;

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public long getLong(String name) {
            try {
                return Long.parseLong(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public interface Handler {
        /** Returns the whole answer: ok(...) or error(...). */
        Object handle(Call call, Store store);
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store;

    public StubServer(int port) throws IOException {
        store = new Store(seed());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        AccountApi.register(this);
        RegisterApi.register(this);
        EventApi.register(this);
        ChatApi.register(this);
        MeApi.register(this);
        PostApi.register(this);
        PushApi.register(this);
        GroupApi.register(this);
    }

    private static JSONObject seed() throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
    }

    /** Puts the seed data back, as at the start. */
    public void reset() throws IOException {
        JSONObject seed = seed();
        synchronized (store) {
            store.data = seed;
        }
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static JSONObject ok(Object attachment) {
        JSONObject answer = new JSONObject();
        answer.put("status", 200);
        answer.put("message", "ok");
        answer.put("attachment", attachment);
        return answer;
    }

    public static JSONObject error(int status, String message) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.token = exchange.getRequestHeaders().getFirst("token");
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        call.body = readAll(exchange.getRequestBody());
        if (call.contentType != null && call.contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(call.body, StandardCharsets.UTF_8), call.params);
        }
        String path = exchange.getRequestURI().getPath();
        Handler handler = routes.get(path);
        if (handler == null) {
            // a route ending in "/*" serves every file under its folder
            handler = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
            call.params.put("file", path.substring(path.lastIndexOf('/') + 1));
        }
        Object answer;
        int code = 200;
        if (handler == null) {
            code = 404;
            answer = error(404, "no such endpoint");
        } else {
            synchronized (store) {
                try {
                    answer = handler.handle(call, store);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    code = 500;
                    answer = error(500, String.valueOf(e));
                }
            }
        }
        byte[] bytes = (answer instanceof byte[]) ? (byte[]) answer
                : JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Starts the server on the given port (0: any free one) and prints its base URL. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(server.baseUrl());
    }
}
