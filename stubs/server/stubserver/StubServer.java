/*
 * Stand-in for the shop's server, which can't be had. A small working replacement on the JDK's
 * HttpServer: it keeps its state in memory (starting from seed.json beside this file), answers
 * every path the app calls by the path alone, whatever host the URL names, and changes its state
 * the way the app's calls ask. The families of paths live in ShopApi (/webapi/api/ws/ws_sp_*),
 * AgentApi (/agentmobilehbl/api/1/...) and FileApi (uploads, downloads, images, pages).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Answer keys whose values name one of this server's files ("/img/..."); they go out as full URLs. */
    static final Set<String> URL_KEYS = Set.of("colSmallPic", "colDocPic", "colAdvPic", "colAdvDoc",
            "iconImage", "headImageUrl", "path", "shortPath");

    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    private record Route(String method, Pattern pattern, Handler handler) {
    }

    private final HttpServer http;
    private final JsonObject db;
    /** Uploaded files by the path they are served under. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private volatile boolean verbose;

    private StubServer(int port) throws IOException {
        db = loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        new ShopApi(this).register();
        new AgentApi(this).register();
        new FileApi(this).register();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state. Synchronize on it while reading: requests change it under the same lock. */
    public JsonObject db() {
        return db;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.verbose = true;
        System.out.println(s.base());
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IOException("stubserver/seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- routing

    /** Adds a route; method null matches any method; the pattern must match the whole path. */
    void route(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Resp resp = null;
        byte[] out;
        try {
            Req r = new Req(ex);
            synchronized (db) {
                for (Route rt : routes) {
                    Matcher m = rt.pattern.matcher(r.path);
                    if ((rt.method == null || rt.method.equals(r.method)) && m.matches()) {
                        r.match = m;
                        resp = rt.handler.handle(r);
                        break;
                    }
                }
                if (resp == null) {
                    resp = Resp.json(404, failure("404", "未知接口：" + r.method + " " + r.path));
                }
                out = resp.body(this);
            }
            if (verbose) {
                System.out.println(r.method + " " + r.path + " -> " + resp.code);
            }
        } catch (Exception e) {
            resp = Resp.json(500, failure("500", "服务器错误：" + e));
            out = resp.body(this);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** An error body both families can read: errorcode/errordesc and status/message/code. */
    static JsonObject failure(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", "99");
        o.addProperty("errordesc", message);
        o.addProperty("status", 0);
        o.addProperty("message", message);
        o.addProperty("code", code);
        return o;
    }

    /** A copy of an answer with this server's file paths made into full URLs. */
    JsonElement outward(JsonElement e, String key) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), outward(en.getValue(), en.getKey()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(outward(x, key));
            }
            return a;
        }
        if (key != null && URL_KEYS.contains(key) && e.isJsonPrimitive() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base() + e.getAsString());
        }
        return e;
    }

    // ---------------------------------------------------------------- request and response

    static final class Req {
        final String method;
        final String path;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query = new LinkedHashMap<>();
        Matcher match;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            parsePairs(ex.getRequestURI().getRawQuery(), query);
        }

        String group(int i) {
            return match.group(i);
        }

        /** The body as JSON (a form body is read as pairs), with query pairs added where absent. */
        JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        json = JsonParser.parseString(text).getAsJsonObject();
                    } catch (RuntimeException ignored) {
                        // a broken body counts as an empty one; the handlers report what is missing
                    }
                } else if (text.contains("=")) {
                    Map<String, String> form = new LinkedHashMap<>();
                    parsePairs(text, form);
                    form.forEach(json::addProperty);
                }
                query.forEach((k, v) -> {
                    if (!json.has(k)) {
                        json.addProperty(k, v);
                    }
                });
            }
            return json;
        }

        private static void parsePairs(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    static final class Resp {
        final int code;
        final String type;
        private final JsonElement json;
        private final byte[] bytes;

        private Resp(int code, String type, JsonElement json, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.json = json;
            this.bytes = bytes;
        }

        static Resp json(JsonElement body) {
            return json(200, body);
        }

        static Resp json(int code, JsonElement body) {
            return new Resp(code, "application/json; charset=utf-8", body, null);
        }

        static Resp bytes(String type, byte[] bytes) {
            return new Resp(200, type, null, bytes);
        }

        byte[] body(StubServer s) {
            return json == null ? bytes : GSON.toJson(s.outward(json, null)).getBytes(StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- state helpers for the families

    JsonArray list(String key) {
        if (!db.has(key)) {
            db.add(key, new JsonArray());
        }
        return db.getAsJsonArray(key);
    }

    JsonObject obj(String key) {
        if (!db.has(key)) {
            db.add(key, new JsonObject());
        }
        return db.getAsJsonObject(key);
    }

    /** A new id from the one counter the state keeps, e.g. nextId("D") = "D9001". */
    String nextId(String prefix) {
        int n = db.get("seq").getAsInt() + 1;
        db.addProperty("seq", n);
        return prefix + n;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The time for a new record of a list: now, or one second after its newest, so times stay distinct. */
    static String stamp(JsonArray list, String timeKey) {
        LocalDateTime t = LocalDateTime.now().withNano(0);
        for (JsonElement e : list) {
            String s = str(e.getAsJsonObject(), timeKey);
            if (s.length() == 19) {
                LocalDateTime other = LocalDateTime.parse(s, TIME);
                if (!other.isBefore(t)) {
                    t = other.plusSeconds(1);
                }
            }
        }
        return t.format(TIME);
    }

    double balance() {
        return obj("account").get("balance").getAsDouble();
    }

    /** Changes the balance and writes the change to the account log. */
    void changeBalance(double delta, String desc) {
        JsonObject acc = obj("account");
        acc.addProperty("balance", round(acc.get("balance").getAsDouble() + delta));
        JsonArray log = list("accountLog");
        JsonObject rec = new JsonObject();
        rec.addProperty("colID", nextId(""));
        rec.addProperty("colDesc", desc);
        rec.addProperty("colPrice", money(delta));
        rec.addProperty("colType", delta >= 0 ? "1" : "2");
        rec.addProperty("colCrtTime", stamp(log, "colCrtTime"));
        log.add(rec);
    }

    /** Records that a payment was asked for or made. */
    void payment(String kind, String ref, String way, double amount, String state) {
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId(""));
        p.addProperty("kind", kind);
        p.addProperty("ref", ref);
        p.addProperty("way", way);
        p.addProperty("amount", money(amount));
        p.addProperty("state", state);
        p.addProperty("time", now());
        list("payments").add(p);
    }

    // ---------------------------------------------------------------- JSON helpers

    /** The value as text: "" when missing or null; numbers as written; objects and arrays as JSON. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key, double dflt) {
        try {
            String s = str(o, key).trim();
            return s.isEmpty() ? dflt : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static int intOf(JsonObject o, String key, int dflt) {
        double d = num(o, key, Double.NaN);
        return Double.isNaN(d) ? dflt : (int) d;
    }

    /** A nested object that may also arrive as a string holding JSON. */
    static JsonObject child(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray childArray(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ignored) {
                return new JsonArray();
            }
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** The records sorted newest first by a "yyyy-MM-dd HH:mm:ss" time field. */
    static List<JsonObject> newestFirst(JsonArray a, String timeKey) {
        List<JsonObject> l = objects(a);
        l.sort(Comparator.comparing((JsonObject o) -> str(o, timeKey)).reversed());
        return l;
    }

    /**
     * Cursor paging: the records strictly older than the cursor, at most size of them. An empty
     * cursor, or one within the last few seconds (the app's "now", which may share its second with
     * a record just made), starts from the newest. Times compare by their digits, so any
     * zero-padded y-M-d H:m:s spelling works; epoch seconds or milliseconds are read too.
     */
    static List<JsonObject> olderThan(List<JsonObject> newestFirst, String timeKey, String cursor, int size) {
        String c = digits(cursor);
        boolean fromTop = c.length() < 8 || c.compareTo(digits(LocalDateTime.now().minusSeconds(5).format(TIME))) >= 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : newestFirst) {
            if (out.size() >= size) {
                break;
            }
            if (fromTop || digits(str(o, timeKey)).compareTo(c) < 0) {
                out.add(o);
            }
        }
        return out;
    }

    private static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        if (d.length() == 10 || d.length() == 13 && d.startsWith("1")) {
            long secs = Long.parseLong(d) / (d.length() == 13 ? 1000 : 1);
            d = Instant.ofEpochSecond(secs).atZone(ZoneId.systemDefault()).format(TIME).replaceAll("\\D", "");
        }
        return d.length() < 8 ? d : (d + "000000").substring(0, 14);
    }

    /** Page paging, pages counted from 1. */
    static JsonArray page(List<JsonObject> l, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return array(from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size)));
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }
}
