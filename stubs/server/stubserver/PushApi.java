/*
 * Stub server: uploads and media. /apiv2/allinone.json hands out an upload (mid, upid) and the
 * host:port of the upload socket, or status 1 when a file of that SHA-1 is already whole here.
 * The upload socket is a second small HTTP server on its own loopback port, as the app speaks to
 * it: upload/UploadUtils and ngpupload/UploadService write an HTTP request by hand with the file as
 * its body (upload.json), and upload/UploadService ends with uploadover.json on the same host.
 * Uploaded files are served back at /media/get.json?mid=.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

class PushApi {
    static void register(StubServer server) throws IOException {
        HttpServer upload = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        upload.setExecutor(Executors.newCachedThreadPool());
        upload.createContext("/catpawupload/v2/", exchange -> serveUpload(exchange, server.store));
        upload.start();
        String uploadIp = "127.0.0.1:" + upload.getAddress().getPort();
        server.route("/apiv2/allinone.json", AccountApi.signedIn((call, store, user) -> prepare(call, store, uploadIp)));
        server.route("/media/get.json", (call, store) -> {
            JSONObject media = store.find("media", m -> m.getLongValue("mid") == call.getLong("mid"));
            return media == null || !media.getBooleanValue("whole") ? StubServer.error(404, "no such file") : media.get("data");
        });
    }

    private static Object prepare(StubServer.Call call, Store store, String uploadIp) {
        if (call.get("sha1").isEmpty() || call.getLong("size") <= 0) {
            return StubServer.error(400, "sha1 or size missing");
        }
        JSONObject answer = new JSONObject();
        JSONObject whole = store.find("media", m -> m.getBooleanValue("whole") && call.get("sha1").equals(m.getString("sha1")));
        if (whole != null) {
            answer.put("status", 1);
            answer.put("mid", whole.getLongValue("mid"));
            return StubServer.ok(answer);
        }
        JSONObject media = new JSONObject();
        media.put("mid", store.nextId("media", "mid"));
        media.put("upid", store.nextId("media", "upid"));
        media.put("uid", call.getLong("uid"));
        media.put("sha1", call.get("sha1"));
        media.put("size", call.getLong("size"));
        media.put("suffix", call.get("suffix"));
        media.put("filename", call.get("filename"));
        media.put("data", new byte[0]);
        store.insert("media", media);
        answer.put("status", 3);
        answer.put("mid", media.getLongValue("mid"));
        answer.put("upid", media.getLongValue("upid"));
        answer.put("uploadip", uploadIp);
        return StubServer.ok(answer);
    }

    private static void serveUpload(HttpExchange exchange, Store store) throws IOException {
        StubServer.Call call = new StubServer.Call();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            call.params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        JSONObject answer;
        synchronized (store) {
            JSONObject media = store.find("media", m -> m.getLongValue("mid") == call.getLong("mid")
                    && m.getLongValue("upid") == call.getLong("upid"));
            if (media == null) {
                answer = StubServer.error(404, "no such upload");
            } else if (exchange.getRequestURI().getPath().endsWith("/upload.json")) {
                answer = write(media, call.getLong("uploadpos"), body.toByteArray());
            } else if (exchange.getRequestURI().getPath().endsWith("/uploadover.json")) {
                answer = media.getBooleanValue("whole") ? StubServer.ok(new JSONObject()) : StubServer.error(400, "upload incomplete");
            } else {
                answer = StubServer.error(404, "no such endpoint");
            }
        }
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            // ngpupload's service closes its socket without reading the answer
        }
        exchange.close();
    }

    /** Puts the bytes at their position; the file is whole once its size and SHA-1 match. */
    private static JSONObject write(JSONObject media, long position, byte[] part) {
        byte[] data = (byte[]) media.get("data");
        if (position < 0 || position > data.length) {
            return StubServer.error(400, "bad uploadpos");
        }
        byte[] joined = new byte[(int) position + part.length];
        System.arraycopy(data, 0, joined, 0, (int) position);
        System.arraycopy(part, 0, joined, (int) position, part.length);
        media.put("data", joined);
        media.put("whole", joined.length == media.getLongValue("size") && sha1(joined).equals(media.getString("sha1")));
        JSONObject answer = new JSONObject();
        answer.put("mid", media.getLongValue("mid"));
        answer.put("status", media.getBooleanValue("whole") ? 1 : 3);
        return StubServer.ok(answer);
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
