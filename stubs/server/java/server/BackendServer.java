/*
 * Backend stand-in: replaces the app's REST backend (R.string.app_host), which cannot be had here.
 * A small HTTP server (JDK com.sun.net.httpserver + Gson) serving every key of the app's url settings
 * file (src/main/assets/url_config.json) under the same path and method, answering the envelope the
 * app's callbacks read: {code, message, data}, code 200 on success. State lives in memory, seeded from
 * stubs/server/seed.json; every write changes it. Files (covers, media, attachments, apk, uploads) are
 * served from /files/. Tests start it in-process; `main` runs it alone.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    /** The port of R.string.app_host. */
    public static final int PORT = 18765;

    /** A request as a handler sees it: its params (query or JSON body) and the signed-in user, if any. */
    public static class Req {
        public final String key;
        public final JsonObject params;
        public final JsonObject user;
        public final Map<String, String> headers;

        Req(String key, JsonObject params, JsonObject user, Map<String, String> headers) {
            this.key = key;
            this.params = params;
            this.user = user;
            this.headers = headers;
        }

        public String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String str(String name, String def) {
            String s = str(name);
            return s == null || s.isEmpty() ? def : s;
        }

        public int num(String name, int def) {
            String s = str(name);
            try {
                return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user, or an error the app sends back to login. */
        public JsonObject me() {
            if (user == null) throw new ApiError(40130, "请先登录");
            return user;
        }
    }

    /** An answer with a code other than 200. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Req req);
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final Store store;
    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** path -> key, from the app's url settings file. */
    private final Map<String, String> routes = new HashMap<>();
    private final Map<String, String> methods = new HashMap<>();
    private HttpServer http;
    private int port;

    public BackendServer() {
        this(Paths.get("stubs/server/seed.json"), Paths.get("src/main/assets/url_config.json"));
    }

    public BackendServer(Path seed, Path urlConfig) {
        try {
            store = new Store(this, JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
            JsonObject urls = JsonParser.parseString(Files.readString(urlConfig)).getAsJsonObject().getAsJsonObject("urls");
            for (String key : urls.keySet()) {
                JsonObject u = urls.getAsJsonObject(key);
                routes.put("/" + u.get("url").getAsString(), key);
                methods.put(key, u.get("method").getAsString());
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot read its data", e);
        }
        Api.registerAll(this);
    }

    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        this.port = http.getAddress().getPort();
        if (this.port != PORT) store.rebase("http://127.0.0.1:" + PORT + "/", base());
        return this;
    }

    public int port() {
        return port;
    }

    /** The address this server's files and pages are reached at. */
    public String base() {
        return "http://127.0.0.1:" + (port > 0 ? port : PORT) + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // an OSS upload comes as a PUT of /<object key> (the SDK's URL for a named endpoint)
            if (path.startsWith("/files/") || ex.getRequestMethod().equalsIgnoreCase("PUT")) {
                serveFile(ex, path.substring(path.startsWith("/files/") ? "/files/".length() : 1));
                return;
            }
            String key = routes.get(path);
            Handler h = key == null ? null : handlers.get(key);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such key: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean post = "post".equals(methods.get(key));
            if (!ex.getRequestMethod().equalsIgnoreCase(post ? "POST" : "GET")) {
                send(ex, 405, "text/plain", "wrong method".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject params = new JsonObject();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) params.addProperty(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            if (post) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (!body.isBlank()) {
                    JsonElement e = JsonParser.parseString(body);
                    if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> params.add(en.getKey(), en.getValue()));
                }
            }
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            JsonObject user = store.userByToken(headers.get("ms-token"));
            JsonObject env = new JsonObject();
            try {
                Object data;
                synchronized (store) {
                    data = h.handle(new Req(key, params, user, headers));
                }
                env.addProperty("code", 200);
                env.addProperty("message", "success");
                env.add("data", gson.toJsonTree(data));
            } catch (ApiError e) {
                env.addProperty("code", e.code);
                env.addProperty("message", e.getMessage());
                env.add("data", null);
            }
            // seeded addresses name the port of app_host; a server on another port answers with its own
            String out = gson.toJson(env).replace("http://127.0.0.1:" + PORT + "/", base());
            send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        if (ex.getRequestMethod().equalsIgnoreCase("PUT") || ex.getRequestMethod().equalsIgnoreCase("POST")) {
            byte[] data = readAll(ex.getRequestBody());
            store.files.put(name, data);
            // the OSS SDK's PutObject reads these
            ex.getResponseHeaders().set("ETag", "\"" + ProfitApi.hex("MD5", data).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", java.util.UUID.randomUUID().toString());
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] data = store.file(name);
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(Paths.get(name)) == null ? "application/octet-stream"
                : Files.probeContentType(Paths.get(name));
        // a file server answers "Range: bytes=a-" and "bytes=a-b" with that part (resumable downloads)
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ends[1]), data.length - 1);
            if (from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(ex, 206, type, java.util.Arrays.copyOfRange(data, from, to + 1));
                return;
            }
        }
        send(ex, 200, type, data);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** Runs the stand-in alone on the port of app_host until the process is stopped. */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend stand-in on " + s.base());
    }
}
