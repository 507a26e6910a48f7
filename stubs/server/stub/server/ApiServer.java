package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stands in for the app's JSON API server and its house-ad server: one loopback HTTP server that
 * answers every path the app's Retrofit interfaces call, from state kept in memory.
 */
public class ApiServer {

    /** One request as the app sent it; body is the JSON body (multipart: the text parts and the file name). */
    public static class Logged {
        public final String path;
        public final String body;

        Logged(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    static final Path DIR = Path.of("stubs", "server");
    private static final Gson gson = new Gson();
    private static final List<Logged> log = new ArrayList<>();
    private static final Map<String, CountDownLatch> held = new HashMap<>();
    private static String url;
    private static Endpoints endpoints;

    public static synchronized String start() {
        if (url != null) {
            return url;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            reset();
            server.createContext("/", ApiServer::handle);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("fandom.server.url", url);
        System.setProperty("fandom.img.url", url + "wallpaper/");
        return url;
    }

    /** Restores the state loaded from data.json and clears the request log. */
    public static synchronized void reset() {
        try {
            endpoints = new Endpoints(State.load(DIR, url), url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        log.clear();
        for (String path : new ArrayList<>(held.keySet())) {
            release(path);
        }
    }

    /** Keeps the replies to the path back until release(path); its requests are still answered and logged at once. */
    public static synchronized void hold(String path) {
        held.putIfAbsent(path, new CountDownLatch(1));
    }

    public static synchronized void release(String path) {
        CountDownLatch gate = held.remove(path);
        if (gate != null) {
            gate.countDown();
        }
    }

    public static synchronized State state() {
        return endpoints.state;
    }

    public static synchronized List<Logged> requests() {
        return new ArrayList<>(log);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        CountDownLatch gate;
        synchronized (ApiServer.class) {
            if (path.startsWith("/wallpaper/thumb_img/") || path.startsWith("/wallpaper/media_img/") || path.startsWith("/wallpaper/profile_img/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                out = endpoints.state.files.get(name);
                type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Object param;
                try {
                    param = answer(path, body, exchange.getRequestHeaders().getFirst("Content-Type"));
                } catch (Endpoints.Refused refused) {
                    param = refused;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    param = e;
                    status = 500;
                }
                out = param == null ? null : envelope(param).getBytes(StandardCharsets.UTF_8);
            }
            gate = held.get(path);
        }
        if (gate == null) {
            reply(exchange, status, type, out);
            return;
        }
        // A held reply waits on a thread of its own, so the other requests are still answered one by one, in order.
        int heldStatus = status;
        String heldType = type;
        new Thread(() -> {
            try {
                gate.await();
                reply(exchange, heldStatus, heldType, out);
            } catch (InterruptedException | IOException e) {
                exchange.close();
            }
        }).start();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static Object answer(String path, byte[] body, String contentType) {
        if (path.equals("/iw_common/tmp_upload")) {
            JsonObject parts = new JsonObject();
            Multipart file = Multipart.parse(body, contentType.substring(contentType.indexOf("boundary=") + 9), parts);
            log.add(new Logged(path, parts.toString()));
            return endpoints.upload(parts, file);
        }
        String text = new String(body, StandardCharsets.UTF_8);
        log.add(new Logged(path, text));
        return endpoints.handle(path, text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject());
    }

    private static String envelope(Object param) {
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (param instanceof RuntimeException) {
            result.put("code", 1);
            result.put("msg", String.valueOf(((RuntimeException) param).getMessage()));
            answer.put("Result", result);
        } else {
            result.put("code", 0);
            result.put("msg", "");
            answer.put("Result", result);
            answer.put("Param", param);
        }
        return gson.toJson(answer);
    }

    /** The file part of a multipart/form-data body; the text parts go into a JsonObject. */
    static class Multipart {
        String filename;
        byte[] bytes;

        static Multipart parse(byte[] body, String boundary, JsonObject parts) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Multipart file = null;
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                if (filename != null) {
                    file = new Multipart();
                    file.filename = filename;
                    file.bytes = content;
                    parts.addProperty(name, filename);
                } else if (name != null) {
                    parts.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
            return file;
        }

        private static String attribute(String headers, String key) {
            int at = headers.indexOf("; " + key + "=\"");
            if (at < 0) {
                return null;
            }
            int start = at + key.length() + 4;
            return headers.substring(start, headers.indexOf('"', start));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
