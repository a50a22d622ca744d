// Stand-in for the school's server (the real one is not available): a loopback HTTP server over school-data.json.
package com.lorlavio.example.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's calls (add a child, bookmark, a batch's tests, viewing report) and the YouTube extractor
 * stand-in (stream list, stream bytes). Every answer is computed from the seed data and the request; state
 * changes are kept in memory. The Authorization header carries the raw token.
 */
public final class SchoolServer {
    public static final String DEFAULT_DATA = "stubs/server/school-data.json";

    /** One viewing report taken by POST /reports; userId is the id of the token's user. */
    public record Report(String userType, int type, long seconds, String materialId, String userId) { }

    private static final Gson GSON = new Gson();
    private static final Pattern BOOKMARK = Pattern.compile("/student/materials/([^/]+)/bookmark");
    private static final Pattern TESTS = Pattern.compile("/student/batches/([^/]+)/tests");
    private static final Pattern STREAM = Pattern.compile("/youtube/stream/([^/]+)/([^/]+)\\.mp4");

    private final Map<String, JsonObject> byToken = new HashMap<>();
    private final Map<String, JsonObject> byNumber = new HashMap<>();
    private final Map<String, JsonObject> batches = new HashMap<>();
    private final Map<String, JsonObject> videos = new HashMap<>();
    private final Map<String, Boolean> bookmarks = new ConcurrentHashMap<>();
    private final List<Report> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> children = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    private SchoolServer(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            byToken.put(str(u, "token"), u);
            byNumber.put(str(u, "number"), u);
        }
        for (JsonElement e : data.getAsJsonArray("batches")) {
            batches.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("videos")) {
            videos.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed at {@link #DEFAULT_DATA}. */
    public static SchoolServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    public static SchoolServer start(int port, String dataPath) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Path.of(dataPath), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
        }
        SchoolServer s = new SchoolServer(data);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "school-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println(s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The stored bookmark flag of a material for a user (given by token or _id); null when never set. */
    public Boolean bookmark(String tokenOrUserId, String materialId) {
        return bookmarks.get(userId(tokenOrUserId) + "\n" + materialId);
    }

    /** The reports taken so far, oldest first. */
    public List<Report> reports() {
        return List.copyOf(reports);
    }

    /** The _ids of the children added for a parent (given by token or _id), in the order added. */
    public synchronized List<String> children(String parentTokenOrId) {
        return new ArrayList<>(children.getOrDefault(userId(parentTokenOrId), Set.of()));
    }

    private String userId(String tokenOrId) {
        JsonObject u = byToken.get(tokenOrId);
        return u != null ? str(u, "_id") : tokenOrId;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            JsonObject user = byToken.get(ex.getRequestHeaders().getFirst("Authorization"));
            Matcher m;
            if (method.equals("POST") && path.equals("/parent/children")) {
                addChild(ex, user);
            } else if (method.equals("PUT") && (m = BOOKMARK.matcher(path)).matches()) {
                String saved = params(ex.getRequestURI().getRawQuery()).get("saved");
                if (user == null) {
                    send(ex, 200, code(499));
                } else if (!"true".equals(saved) && !"false".equals(saved)) {
                    send(ex, 400, code(400));
                } else {
                    bookmarks.put(str(user, "_id") + "\n" + m.group(1), Boolean.valueOf(saved));
                    send(ex, 200, code(200));
                }
            } else if (method.equals("GET") && (m = TESTS.matcher(path)).matches()) {
                tests(ex, user, batches.get(m.group(1)));
            } else if (method.equals("POST") && path.equals("/reports")) {
                Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (user == null) {
                    send(ex, 200, code(499));
                } else if (f.get("userType") == null || f.get("materialId") == null) {
                    send(ex, 400, code(400));
                } else {
                    reports.add(new Report(f.get("userType"), Integer.parseInt(f.get("type")),
                            Long.parseLong(f.get("seconds")), f.get("materialId"), str(user, "_id")));
                    send(ex, 200, code(200));
                }
            } else if (method.equals("GET") && path.equals("/youtube/streams")) {
                JsonObject video = videos.get(params(ex.getRequestURI().getRawQuery()).get("id"));
                if (video == null) {
                    send(ex, 404, code(404));
                    return;
                }
                JsonArray out = new JsonArray();
                for (String quality : video.getAsJsonObject("qualities").keySet()) {
                    JsonObject s = new JsonObject();
                    s.addProperty("qualityLabel", quality);
                    s.addProperty("url", baseUrl() + "youtube/stream/" + str(video, "id") + "/" + quality + ".mp4");
                    out.add(s);
                }
                send(ex, 200, out);
            } else if (method.equals("GET") && (m = STREAM.matcher(path)).matches()) {
                stream(ex, m.group(1), m.group(2));
            } else {
                send(ex, 404, code(404));
            }
        } catch (JsonParseException | NumberFormatException e) {
            send(ex, 400, code(400));
        } finally {
            ex.close();
        }
    }

    private void addChild(HttpExchange ex, JsonObject parent) throws IOException {
        if (parent == null || !"P".equals(str(parent, "type"))) {
            send(ex, 200, code(499));
            return;
        }
        JsonObject body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        String number = body == null ? null : str(body, "number");
        JsonObject child = number == null ? null : byNumber.get(number.trim());
        if (child == null || !"S".equals(str(child, "type"))) {
            send(ex, 200, code(281));
            return;
        }
        synchronized (this) {
            children.computeIfAbsent(str(parent, "_id"), k -> new LinkedHashSet<>()).add(str(child, "_id"));
        }
        JsonObject user = new JsonObject();
        for (String key : new String[] {"_id", "name", "number"}) {
            user.addProperty(key, str(child, key));
        }
        JsonObject out = code(200);
        out.add("user", user);
        send(ex, 200, out);
    }

    private void tests(HttpExchange ex, JsonObject user, JsonObject batch) throws IOException {
        if (user == null) {
            send(ex, 401, code(499));
            return;
        }
        if (batch == null) {
            send(ex, 404, code(404));
            return;
        }
        String uid = str(user, "_id");
        boolean joined = false;
        for (JsonElement s : batch.getAsJsonArray("students")) {
            joined |= s.getAsString().equals(uid);
        }
        JsonArray tests = new JsonArray();
        for (JsonElement e : batch.getAsJsonArray("tests")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            JsonElement results = t.remove("results");
            int used = results != null && results.getAsJsonObject().has(uid) ? results.getAsJsonObject().get(uid).getAsInt() : 0;
            int allowed = t.getAsJsonObject("publish_settings").get("attempts").getAsInt();
            t.addProperty("attempted", used > 0);
            t.addProperty("remaining_attempts", Math.max(0, allowed - used));
            t.addProperty("joined", joined);
            tests.add(t);
        }
        JsonObject out = code(200);
        out.addProperty("joined", joined);
        out.add("tests", tests);
        send(ex, 200, out);
    }

    private void stream(HttpExchange ex, String id, String quality) throws IOException {
        JsonObject video = videos.get(id);
        // A quality listed with a null size is a stream that is gone: the list names it, fetching it fails.
        JsonElement size = video == null ? null : video.getAsJsonObject("qualities").get(quality);
        if (size == null || size.isJsonNull()) {
            send(ex, 404, code(404));
            return;
        }
        int left = size.getAsInt();
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, left == 0 ? -1 : left);
        // The body is pseudo-random bytes seeded from the id and quality, so every fetch of one
        // stream gives the same bytes, sent as video/mp4; a real YouTube stream URL serves encoded
        // video that can be played.
        Random bytes = new Random((id + "/" + quality).hashCode());
        byte[] chunk = new byte[8192];
        try (OutputStream os = ex.getResponseBody()) {
            for (; left > 0; left -= chunk.length) {
                bytes.nextBytes(chunk);
                os.write(chunk, 0, Math.min(left, chunk.length));
                os.flush();
            }
        }
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
