/*
 * Stand-in for the app's content API and push-registration servers, which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers every call the app makes,
 * each answer computed from the request and the data in standin-data.json beside this file:
 *   api/  and site/  content calls (Retrofit ApiService, loopj Requester, BaseRequest loaders),
 *   push/ push registration (TrioSoftBaseRequest), img/ solid placeholder PNGs, page/ plain pages for links.
 * Data is read from the system property "standin.data" (a file), else the class path resource
 * standin/standin-data.json, else stubs/standin/standin-data.json under the working directory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final String[] REGISTER_FIELDS = {"email", "joinPassword", "phone", "firstName", "lastName"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private final JsonObject data;
    private final HttpServer http;
    private final String base;

    // State; guarded by this.
    private final List<JsonObject> members = new ArrayList<>();
    private final Map<String, String> rates = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private JsonObject pushChoice;
    private boolean down;
    private final Map<String, Long> late = new HashMap<>();
    private List<long[]> lockOverride; // epoch ms [from, to) windows; null = weekly schedule of the data

    private StandInServer(int port) throws IOException {
        data = loadData();
        for (JsonElement m : data.getAsJsonArray("members")) {
            members.add(m.getAsJsonObject().deepCopy());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String base() {
        return base;
    }

    /** Must run before the app's Requester / ApiService classes read their bases. */
    public void pointAppAtMe() {
        System.setProperty("bonauf.api.base", base + "api/");
        System.setProperty("bonauf.requester.base", base + "site/");
        System.setProperty("bonauf.push.base", base + "push/");
    }

    // ---- state for tests ----

    /** While down, every request gets 503. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** Answers that API action (e.g. "getMenu"), or "img" for images, ms milliseconds late; 0 answers at once again. */
    public synchronized void answerLate(String action, long ms) {
        late.put(action, ms);
    }

    /** true: locked from now for an hour; false: no lock at all. Replaces the weekly schedule. */
    public synchronized void setLocked(boolean locked) {
        if (locked) {
            lockIn(0, 3600);
        } else {
            lockOverride = new ArrayList<>();
        }
    }

    /** One lock window starting secondsFromNow (0 = locked now) and lasting durationSeconds. */
    public synchronized void lockIn(long secondsFromNow, long durationSeconds) {
        long from = System.currentTimeMillis() + secondsFromNow * 1000;
        lockOverride = new ArrayList<>(List.of(new long[]{from, from + durationSeconds * 1000}));
    }

    /** Back to the weekly schedule of the data file. */
    public synchronized void useLockSchedule() {
        lockOverride = null;
    }

    public synchronized void setAndroidVersion(String version, boolean force) {
        JsonObject android = data.getAsJsonObject("android");
        android.addProperty("version", version);
        android.addProperty("force", force);
    }

    /** Body of the last TogglePushNotifications call plus "userDetails" (trailing path), or null. */
    public synchronized JsonObject lastPushChoice() {
        return pushChoice == null ? null : pushChoice.deepCopy();
    }

    /** uid → rate of every accepted sendRate. */
    public synchronized Map<String, String> rates() {
        return new LinkedHashMap<>(rates);
    }

    /** The member with this address (cstID, name, email, password, phone, seed, facebookId), or null. */
    public synchronized JsonObject member(String email) {
        JsonObject m = find("email", email);
        return m == null ? null : m.deepCopy();
    }

    /** "METHOD /path?query" of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // A form body (login, register) adds its fields to the query's.
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) q.putAll(query(body));
            String[] seg = path.split("/", 3);
            String action = seg.length > 1 ? seg[1] : "";
            long wait;
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                wait = late.getOrDefault(seg[0].equals("img") ? "img" : action, 0L);
            }
            // Outside the lock, so only this answer is late.
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                if (down) {
                    send(ex, 503, "application/json", "{\"error\":\"service unavailable\"}");
                    return;
                }
                switch (seg[0]) {
                    case "img":
                        if (!path.endsWith(".png")) throw new Fail(404, "not an image");
                        send(ex, 200, "image/png", png(path.substring(4)));
                        return;
                    case "page":
                        send(ex, 200, "text/html; charset=utf-8", page(path.substring(5), q));
                        return;
                    case "push":
                        json(ex, push(action, body, seg.length > 2 ? seg[2] : ""));
                        return;
                    case "api":
                    case "site":
                        json(ex, api(action, q, body));
                        return;
                    default:
                        throw new Fail(404, "no such path");
                }
            }
        } catch (Fail f) {
            JsonObject o = new JsonObject();
            o.addProperty("error", f.getMessage());
            json(ex, f.code, o);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JsonElement api(String action, Map<String, String> q, String body) {
        switch (action) {
            case "banner":
                return data.get("banner");
            case "getMenu":
                return data.get("menu");
            case "getPackages": {
                Map<String, JsonArray> groups = groups();
                return q.containsKey("id") ? groups.getOrDefault(q.get("id"), new JsonArray()) : gson.toJsonTree(groups);
            }
            case "getPackageData":
                return pkg(q.get("id"));
            case "getSearchPackages":
                return search();
            case "shouldRate":
                return obj("rate", !rates.containsKey(q.getOrDefault("uid", "")));
            case "sendRate": {
                String rate = q.getOrDefault("rate", "").trim();
                if (rate.isEmpty()) {
                    JsonObject o = obj("status", false);
                    o.addProperty("code", "missing_rate");
                    return o;
                }
                rates.put(q.getOrDefault("uid", ""), rate);
                JsonObject o = obj("status", true);
                o.addProperty("code", "rate_saved");
                return o;
            }
            case "lockTime":
                return lock();
            case "facebookLogin":
                return facebookLogin(body);
            case "registerMember":
                return register(q);
            case "loginMember": {
                JsonObject m = find("email", q.get("email"));
                if (m == null || !str(m, "password").equals(q.get("password"))) {
                    return obj("error", "כתובת הדוא״ל או הסיסמה שגויים");
                }
                return session(m);
            }
            case "getCoupons":
            case "getCoupon": {
                JsonElement c = data.getAsJsonObject("coupons").get(q.getOrDefault("cstID", ""));
                return c == null ? new JsonArray() : c;
            }
            case "getContent": {
                JsonElement text = data.getAsJsonObject("texts").get(q.getOrDefault("id", ""));
                if (text == null) throw new Fail(404, "no text " + q.get("id"));
                return obj("body", text.getAsString());
            }
            case "retrievePassword":
                return obj("success", find("email", q.get("email")) != null ? 1 : 0);
            default:
                throw new Fail(404, "no such call " + action);
        }
    }

    // ---- packages ----

    /** Menu id → its packages: every menu id, "sales" = packages flagged sale, a parent gets its children's. */
    private Map<String, JsonArray> groups() {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        Map<String, String> parents = new HashMap<>();
        groups.put("sales", new JsonArray());
        for (JsonElement e : data.getAsJsonArray("menu")) {
            JsonObject item = e.getAsJsonObject();
            groups.putIfAbsent(str(item, "id"), new JsonArray());
            if (item.has("children")) {
                for (JsonElement c : item.getAsJsonArray("children")) {
                    groups.putIfAbsent(str(c.getAsJsonObject(), "id"), new JsonArray());
                    parents.put(str(c.getAsJsonObject(), "id"), str(item, "id"));
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            String category = str(p, "category");
            if (p.has("sale") && p.get("sale").getAsBoolean()) groups.get("sales").add(p);
            groups.computeIfAbsent(category, k -> new JsonArray()).add(p);
            if (parents.containsKey(category)) groups.get(parents.get(category)).add(p);
        }
        return groups;
    }

    private JsonObject pkg(String id) {
        for (JsonElement e : data.getAsJsonArray("packages")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(404, "no package " + id);
    }

    private JsonObject search() {
        JsonArray packages = data.getAsJsonArray("packages");
        JsonObject dests = data.getAsJsonObject("dests");
        JsonArray monthNames = data.getAsJsonArray("months");
        JsonObject dest = new JsonObject();
        JsonObject months = new JsonObject();
        int maxPrice = 0;
        for (JsonElement e : packages) {
            JsonObject p = e.getAsJsonObject();
            dest.addProperty(str(p, "dest"), dests.get(str(p, "dest")).getAsString());
            int month = Integer.parseInt(str(p, "month"));
            months.addProperty(String.valueOf(month), monthNames.get(month - 1).getAsString());
            maxPrice = Math.max(maxPrice, p.get("price_int").getAsInt());
        }
        JsonObject filters = new JsonObject();
        filters.add("dest", dest);
        filters.add("months", months);
        filters.addProperty("price", maxPrice);
        JsonObject o = new JsonObject();
        o.add("filters", filters);
        o.add("packages", packages);
        return o;
    }

    // ---- lock ----

    private JsonObject lock() {
        JsonObject cfg = data.getAsJsonObject("lock");
        long now = System.currentTimeMillis();
        long until = 0;
        long next = 0;
        for (long[] w : lockOverride != null ? lockOverride : weekly(cfg, now)) {
            if (w[0] <= now && now < w[1]) {
                until = Math.max(until, w[1]);
            } else if (w[0] > now && (next == 0 || w[0] - now < next)) {
                next = w[0] - now;
            }
        }
        JsonObject versions = new JsonObject();
        versions.add("android", data.get("android").deepCopy());
        JsonObject o = new JsonObject();
        o.add("versions", versions);
        o.addProperty("lock", until > 0);
        o.addProperty("remainingTime", until > 0 ? (until - now + 999) / 1000 : 0);
        o.addProperty("nextLock", next);
        o.addProperty("extraTime", until == 0 && next > 0 && next <= cfg.get("warnMinutes").getAsLong() * 60_000);
        o.addProperty("title", str(cfg, "title"));
        o.addProperty("description", str(cfg, "description"));
        return o;
    }

    /** Last, this and next week's occurrences of each weekly window {"from":"FRI 16:00","to":"SAT 20:00"}. */
    private static List<long[]> weekly(JsonObject cfg, long now) {
        ZoneId zone = ZoneId.of(str(cfg, "zone"));
        LocalDate monday = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().with(DayOfWeek.MONDAY);
        List<long[]> windows = new ArrayList<>();
        for (JsonElement e : cfg.getAsJsonArray("weekly")) {
            for (int week = -1; week <= 1; week++) {
                LocalDate start = monday.plusWeeks(week);
                long from = at(start, str(e.getAsJsonObject(), "from"), zone);
                long to = at(start, str(e.getAsJsonObject(), "to"), zone);
                if (to <= from) to = at(start.plusWeeks(1), str(e.getAsJsonObject(), "to"), zone);
                windows.add(new long[]{from, to});
            }
        }
        return windows;
    }

    private static long at(LocalDate monday, String spec, ZoneId zone) {
        String[] p = spec.trim().split("\\s+");
        DayOfWeek day = Arrays.stream(DayOfWeek.values())
                .filter(d -> d.name().startsWith(p[0].toUpperCase())).findFirst().orElseThrow();
        return monday.plusDays(day.ordinal()).atTime(LocalTime.parse(p[1])).atZone(zone).toInstant().toEpochMilli();
    }

    // ---- members ----

    private JsonObject register(Map<String, String> q) {
        for (String field : REGISTER_FIELDS) {
            if (q.getOrDefault(field, "").trim().isEmpty()) return obj("error", "יש למלא את כל השדות");
        }
        String email = q.get("email").trim();
        if (!email.contains("@")) return obj("error", "כתובת הדוא״ל אינה תקינה");
        if (find("email", email) != null) return obj("error", "כתובת הדוא״ל כבר רשומה במערכת");
        return session(add(email, q.get("firstName").trim() + " " + q.get("lastName").trim(),
                q.get("joinPassword"), q.get("phone"), null));
    }

    private JsonObject facebookLogin(String body) {
        JsonObject me;
        try {
            me = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "body is not a JSON object");
        }
        String id = str(me, "id");
        if (id.isEmpty()) throw new Fail(400, "no facebook id");
        JsonObject m = find("facebookId", id);
        if (m == null && !str(me, "email").isEmpty()) {
            m = find("email", str(me, "email"));
            if (m != null) m.addProperty("facebookId", id);
        }
        if (m == null) m = add(str(me, "email"), str(me, "name"), "", "", id);
        return session(m);
    }

    private JsonObject add(String email, String name, String password, String phone, String facebookId) {
        int last = 1000;
        for (JsonObject m : members) last = Math.max(last, Integer.parseInt(str(m, "cstID")));
        String cstID = String.valueOf(last + 1);
        JsonObject m = new JsonObject();
        m.addProperty("cstID", cstID);
        m.addProperty("name", name);
        m.addProperty("email", email);
        m.addProperty("password", password);
        m.addProperty("phone", phone);
        m.addProperty("seed", "s" + cstID);
        if (facebookId != null) m.addProperty("facebookId", facebookId);
        members.add(m);
        return m;
    }

    private JsonObject find(String key, String value) {
        if (value == null || value.trim().isEmpty()) return null;
        for (JsonObject m : members) {
            if (value.trim().equalsIgnoreCase(str(m, key))) return m;
        }
        return null;
    }

    private static JsonObject session(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"cstID", "name", "seed"}) o.addProperty(k, str(m, k));
        return o;
    }

    // ---- push ----

    private JsonObject push(String action, String body, String userDetails) {
        JsonObject b;
        try {
            b = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return obj("ResponseStatus", 0);
        }
        switch (action) {
            case "TogglePushNotifications":
                if (!b.has("PushNotificationsEnabled")) return obj("ResponseStatus", 2);
                b.addProperty("userDetails", userDetails);
                pushChoice = b;
                return obj("ResponseStatus", 1);
            case "AddApplication":
                return obj("ResponseStatus", b.has("ApplicationName") ? 1 : 2);
            case "AddToken": {
                JsonObject o = obj("ResponseStatus", b.has("Token") ? 1 : 2);
                o.addProperty("PushNotificationsEnabled",
                        pushChoice == null || pushChoice.get("PushNotificationsEnabled").getAsBoolean());
                return o;
            }
            default:
                throw new Fail(404, "no such push call " + action);
        }
    }

    // ---- images and pages ----

    /** A 64×64 solid square; the colour's hue comes from the name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** page/<name>?pkg=<id>: the package's texts; page/order also gets the button that ends an order. */
    private byte[] page(String name, Map<String, String> q) {
        StringBuilder html = new StringBuilder("<html dir=\"rtl\"><head><meta charset=\"utf-8\"></head><body>");
        if (q.containsKey("pkg")) {
            JsonObject p = pkg(q.get("pkg"));
            html.append("<h1>").append(str(p, "title")).append("</h1><p>").append(str(p, "subtitle"))
                    .append("</p><p>").append(str(p, "packInclude")).append("</p><p>").append(str(p, "price")).append("</p>");
            if (name.equals("order")) {
                html.append("<button onclick=\"Android.doNativeFunction();location.href='done'\">סיום הזמנה</button>");
            }
        } else {
            html.append("<h1>").append(name).append("</h1>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers ----

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        json(ex, 200, body);
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json", gson.toJson(absolute(body)));
    }

    /** Copy in which every string starting with "img/" or "page/" points at this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            return s.startsWith("img/") || s.startsWith("page/") ? new JsonPrimitive(base + s) : e;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), absolute(x.getValue()));
            return o;
        }
        return e;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject loadData() throws IOException {
        String file = System.getProperty("standin.data");
        InputStream in = file != null ? Files.newInputStream(Path.of(file))
                : StandInServer.class.getResourceAsStream("standin-data.json");
        if (in == null) in = Files.newInputStream(Path.of("stubs/standin/standin-data.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.base());
    }
}
