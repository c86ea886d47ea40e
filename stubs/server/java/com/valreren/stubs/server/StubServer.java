// Stand-in for the product's backend (which cannot be had): a small working HTTP server holding its
// state in memory, seeded from the JSON files of stubs/server/data.
package com.valreren.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: {@code /api/o/...} is the container API ({@link ContainerApi}), {@code /files/...}
 * serves the files of {@code data/files}, and {@code /{appName}/...} is that app's API
 * ({@link AppApi}). In-process: {@code StubServer.start(port)} / {@code StubServer.stop()};
 * on its own: {@code java StubServer [port] [dataDir]}. The data directory is the system property
 * {@code stubs.server.data}, else {@code stubs/server/data} under the working directory or a parent.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 18080;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer running;

    final Store store;
    private HttpServer http;
    private int port;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ContainerApi containerApi;
    private final AppApi appApi;

    public StubServer(int port, File dataDir) throws IOException {
        listen(port);
        store = new Store(dataDir, "http://127.0.0.1:" + http.getAddress().getPort());
        containerApi = new ContainerApi(store);
        appApi = new AppApi(store);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        this.port = http.getAddress().getPort();
    }

    /** Stops listening and keeps the state (the device going offline). */
    public void pause() {
        http.stop(0);
    }

    /** Listens again on the same port, with the state kept. */
    public void resume() throws IOException {
        listen(port());
        http.start();
    }

    /** Starts the shared in-process server on port (0 picks a free one); a running one is stopped first. */
    public static synchronized StubServer start(int port) throws IOException {
        stop();
        running = new StubServer(port, defaultDataDir());
        running.http.start();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public static synchronized StubServer get() {
        return running;
    }

    public void close() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state (e.g. {@code store().expireTokens()} to act out an expired session). */
    public Store store() {
        return store;
    }

    /** The app ids a device last reported holding (POST /api/o/device-apps), or null. */
    public List<String> deviceApps(String uuid) {
        return containerApi.deviceApps.get(uuid);
    }

    public int port() {
        return port;
    }

    public static File defaultDataDir() {
        String prop = System.getProperty("stubs.server.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/server/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        return new File("stubs/server/data");
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("stubs.server.data", args[1]);
        }
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub server on http://127.0.0.1:" + server.port() + " data " + server.store.dataDir);
    }

    private void handle(HttpExchange ex) throws IOException {
        Call call = new Call(ex);
        try {
            if (call.path.startsWith("/files/")) {
                serveFile(call);
            } else if (call.path.startsWith("/api/o/")) {
                synchronized (store) {
                    containerApi.handle(call);
                }
            } else {
                synchronized (store) {
                    appApi.handle(call);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.error(500, "server_error");
        } finally {
            ex.close();
        }
    }

    /** Files of data/files; documents (files/docs) need a live token and honour file_locale. */
    private void serveFile(Call call) throws IOException {
        String rel = call.path.substring("/files/".length());
        File root = new File(store.dataDir, "files");
        File file = new File(root, rel);
        if (rel.contains("..") || !file.isFile()) {
            call.error(404, "not_found");
            return;
        }
        if (rel.startsWith("docs/")) {
            if (store.token(call.bearer()) == null) {
                call.error(401, "invalid_token");
                return;
            }
            String locale = call.param("file_locale");
            int dot = file.getName().lastIndexOf('.');
            if (locale != null && dot > 0) {
                String n = file.getName();
                File localized = new File(file.getParentFile(), n.substring(0, dot) + "_" + locale + n.substring(dot));
                file = localized.isFile() ? localized : file;
            }
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        call.send(200, type, Files.readAllBytes(file.toPath()));
    }

    /** One request: method, path, query and form parameters (repeated keys kept), and the answer. */
    static class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String param(String key) {
            List<String> values = params.get(key);
            return values == null ? null : values.get(0);
        }

        List<String> params(String key) {
            return params.getOrDefault(key, new ArrayList<>());
        }

        String bearer() {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        }

        void json(int status, JsonElement body) throws IOException {
            send(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        void error(int status, String error) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            json(status, o);
        }

        void send(int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }
}
