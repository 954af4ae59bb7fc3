/*
 * Stand-in for the remote push API (not reachable here): a loopback HTTP server with only the
 * endpoints the SDK calls; its state lives in memory and its data comes from
 * stubs/push-api-data.json.
 */
package pushapi;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PushApiServer {

    private static final String PROPERTY_KEY = "pushapi.server";
    private static final String PROPERTIES_FILE = "src/main/assets/notificare.properties";
    private static final String DATA_FILE = "stubs/push-api-data.json";
    private static final double EARTH_RADIUS_METRES = 6371000.0;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static PushApiServer instance;

    /** The parsed data file (read only). */
    public final JSONObject data;

    public final Map<String, JSONObject> devices = new ConcurrentHashMap<String, JSONObject>();
    public final Map<String, List<String>> tags = new ConcurrentHashMap<String, List<String>>();
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> webhooks = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    public final List<JSONObject> triggers = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> purchases = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Access token -> user (from data.users). */
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<String, JSONObject>();

    private HttpServer http;

    private PushApiServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the server (or returns the one this class already started). */
    public static synchronized PushApiServer start() {
        Properties system = System.getProperties();
        if (instance != null && system.get(PROPERTY_KEY) == instance.http) {
            return instance;
        }
        try {
            Properties props = new Properties();
            try (Reader in = Files.newBufferedReader(Paths.get(PROPERTIES_FILE), StandardCharsets.UTF_8)) {
                props.load(in);
            }
            int port = URI.create(props.getProperty("apiUrl").trim()).getPort();
            PushApiServer server = new PushApiServer(new JSONObject(
                    new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
            synchronized (system) {
                Object old = system.get(PROPERTY_KEY);
                if (old instanceof HttpServer) ((HttpServer) old).stop(0);
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "push-api-stub");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                server.http = http;
                system.put(PROPERTY_KEY, http);
            }
            instance = server;
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot start the push API stand-in: " + e, e);
        }
    }

    /** Clears all kept state. */
    public void reset() {
        for (Map<?, ?> map : Arrays.asList(devices, tags, uploads, tokens)) map.clear();
        for (List<?> list : Arrays.asList(events, replies, webhooks, triggers, purchases)) list.clear();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            Req r = new Req(ex);
            String group = r.parts.length == 0 ? "" : r.parts[0];
            switch (group) {
                case "application": answer = application(r); break;
                case "device": answer = device(r); break;
                case "event": answer = event(r); break;
                case "reply": answer = reply(r); break;
                case "webhook": answer = webhook(r); break;
                case "upload": answer = upload(r); break;
                case "notification": answer = notification(r); break;
                case "region": answer = region(r); break;
                case "beacon": answer = beacon(r); break;
                case "trigger": answer = trigger(r); break;
                case "product": answer = product(r); break;
                case "purchase": answer = purchase(r); break;
                case "oauth": answer = oauth(r); break;
                case "user": answer = user(r); break;
                default: throw notFound();
            }
        } catch (ApiError e) {
            status = e.status;
            answer = e.body;
        } catch (Exception e) {
            status = 500;
            answer = new ApiError(500, String.valueOf(e)).body;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- endpoint groups

    private JSONObject application(Req r) throws Exception {
        r.expect(true, "GET", "application", "info");
        return obj("application", data.getJSONObject("application").getJSONObject("info"));
    }

    private JSONObject device(Req r) throws Exception {
        if (r.is("POST", "device")) {
            r.requireApp();
            JSONObject body = r.json();
            String id = str(body, "deviceID");
            if (id == null) throw new ApiError(400, "Missing deviceID");
            devices.put(id, body);
            return obj("device", body);
        }
        String action = r.parts.length == 3 ? r.parts[2] : "";
        boolean known = r.is("DELETE", "device", null) || r.is("PUT", "device", null)
                || r.is("GET", "device", null, "tags") || (r.is("PUT", "device", null, null)
                && Arrays.asList("addtags", "removetag", "cleartags").contains(action));
        if (!known) throw notFound();
        r.requireApp();
        String id = r.parts[1];
        JSONObject device = devices.get(id);
        if (device == null) throw new ApiError(404, "Device not found");
        if (r.is("DELETE", "device", null)) {
            devices.remove(id);
            tags.remove(id);
            return new JSONObject();
        }
        if (r.is("PUT", "device", null)) {
            JSONObject body = r.json();
            synchronized (device) {
                for (String key : new String[]{"timeZoneOffset", "latitude", "longitude", "userID", "userName"}) {
                    if (body.has(key)) device.put(key, body.get(key));
                }
                return obj("device", new JSONObject(device.toString()));
            }
        }
        List<String> list = tags.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<String>()));
        synchronized (list) {
            if (action.equals("addtags")) {
                JSONArray add = r.json().optJSONArray("tags");
                if (add == null) throw new ApiError(400, "Missing tags");
                for (int i = 0; i < add.length(); i++) {
                    if (!list.contains(add.optString(i))) list.add(add.optString(i));
                }
            } else if (action.equals("removetag")) {
                String tag = str(r.json(), "tag");
                if (tag == null) throw new ApiError(400, "Missing tag");
                list.remove(tag);
            } else if (action.equals("cleartags")) {
                list.clear();
            }
            return obj("tags", new JSONArray(list));
        }
    }

    private JSONObject event(Req r) throws Exception {
        r.expect(true, "POST", "event");
        JSONObject body = r.json();
        if (str(body, "type") == null) throw new ApiError(400, "Missing event type");
        events.add(body);
        return new JSONObject();
    }

    private JSONObject reply(Req r) throws Exception {
        r.expect(true, "POST", "reply");
        JSONObject body = r.json();
        String id = str(body, "notification");
        if (id == null) throw new ApiError(400, "Missing notification");
        if (find("notifications", "_id", id) == null) throw new ApiError(404, "Notification not found");
        replies.add(body);
        return new JSONObject();
    }

    /** No app auth: stands for an outside address an action points at. */
    private JSONObject webhook(Req r) throws Exception {
        if (!r.method.equals("POST")) throw notFound();
        JSONObject body;
        try {
            body = r.json();
        } catch (ApiError notJson) {
            body = new JSONObject();
        }
        webhooks.add(obj("path", r.path, "body", body));
        return new JSONObject();
    }

    private JSONObject upload(Req r) throws Exception {
        r.expect(true, "POST", "upload", "notification", null);
        if (find("notifications", "_id", r.parts[2]) == null) throw new ApiError(404, "Notification not found");
        if (r.body.length == 0) throw new ApiError(400, "Empty upload");
        String type = String.valueOf(r.headers.getFirst("Content-Type")).split(";")[0].trim().toLowerCase();
        String ext = type.equals("image/jpeg") ? ".jpg" : type.equals("image/png") ? ".png" : ".bin";
        String name = "/" + randomHex(16) + ext;
        uploads.put(name, r.body);
        return obj("filename", name);
    }

    private JSONObject notification(Req r) throws Exception {
        r.expect(true, "GET", "notification", null);
        JSONObject n = find("notifications", "_id", r.parts[1]);
        if (n == null) throw new ApiError(404, "Notification not found");
        return obj("notification", n);
    }

    private JSONObject region(Req r) throws Exception {
        r.expect(true, "GET", "region", "bylocation", null, null);
        double lat = Double.NaN, lon = Double.NaN;
        try {
            lat = Double.parseDouble(r.parts[2]);
            lon = Double.parseDouble(r.parts[3]);
        } catch (NumberFormatException unreadable) {
            // NaN fails the range check below
        }
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) throw new ApiError(400, "Invalid coordinates");
        int limit = 10;
        try {
            limit = Math.max(0, Integer.parseInt(r.query.get("limit").trim()));
        } catch (RuntimeException absentOrUnreadable) {
            // keep the default
        }
        JSONArray all = data.getJSONArray("regions");
        List<JSONObject> regions = new ArrayList<JSONObject>();
        final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject region = all.getJSONObject(i);
            JSONArray c = region.getJSONObject("geometry").getJSONArray("coordinates");
            distance.put(region, haversine(lat, lon, c.getDouble(1), c.getDouble(0)));
            regions.add(region);
        }
        Collections.sort(regions, (a, b) -> Double.compare(distance.get(a), distance.get(b)));
        return obj("regions", new JSONArray(regions.subList(0, Math.min(limit, regions.size()))));
    }

    private JSONObject beacon(Req r) throws Exception {
        r.expect(true, "GET", "beacon", "forregion", null);
        String regionId = r.parts[2];
        if (find("regions", "_id", regionId) == null) throw new ApiError(404, "Region not found");
        JSONArray all = data.getJSONArray("beacons");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (regionId.equals(all.getJSONObject(i).optString("region"))) found.put(all.get(i));
        }
        return obj("beacons", found);
    }

    private JSONObject trigger(Req r) throws Exception {
        r.expect(true, "POST", "trigger");
        JSONObject body = r.json();
        String type = String.valueOf(str(body, "type"));
        if (type.equals("re.notifica.trigger.region.Enter") || type.equals("re.notifica.trigger.region.Exit")) {
            if (find("regions", "_id", str(body, "region")) == null) throw new ApiError(404, "Region not found");
        } else if (type.equals("re.notifica.trigger.beacon.Enter") || type.equals("re.notifica.trigger.beacon.Exit")) {
            if (find("beacons", "_id", str(body, "beacon")) == null) throw new ApiError(404, "Beacon not found");
        } else {
            throw new ApiError(400, "Unknown trigger type");
        }
        triggers.add(body);
        return new JSONObject();
    }

    private JSONObject product(Req r) throws Exception {
        r.expect(true, "GET", "product");
        return obj("products", data.getJSONArray("products"));
    }

    private JSONObject purchase(Req r) throws Exception {
        r.expect(true, "POST", "purchase");
        JSONObject body = r.json();
        if (find("products", "identifier", str(body, "productIdentifier")) == null) {
            throw new ApiError(400, "Unknown product");
        }
        if (str(body, "signature") == null) throw new ApiError(400, "Invalid signature");
        purchases.add(body);
        return new JSONObject();
    }

    /** OAuth2 token endpoint, password grant only. Client credentials are accepted but not checked. */
    private JSONObject oauth(Req r) throws Exception {
        r.expect(false, "POST", "oauth", "token");
        Map<String, String> form = parseForm(new String(r.body, StandardCharsets.UTF_8));
        if (!"password".equals(form.get("grant_type"))) {
            throw new ApiError(400, obj("error", "unsupported_grant_type"));
        }
        JSONObject user = find("users", "userName", form.get("username"));
        if (user == null || !user.optString("password").equals(form.get("password"))) {
            throw new ApiError(400, obj("error", "invalid_grant",
                    "error_description", "Invalid username or password"));
        }
        String token = randomHex(32);
        tokens.put(token, user);
        // This stub never expires a token despite expires_in; reset() is the only thing that drops
        // it. It keeps no refresh token either, so only a new password grant yields another token.
        return obj("access_token", token, "token_type", "Bearer", "expires_in", 3600,
                "refresh_token", randomHex(32));
    }

    private JSONObject user(Req r) throws Exception {
        r.expect(false, "GET", "user", "me");
        String auth = r.headers.getFirst("Authorization");
        JSONObject user = null;
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            user = tokens.get(auth.substring(7).trim());
        }
        if (user == null) throw new ApiError(401, "Invalid access token");
        JSONArray segments = user.optJSONArray("segments");
        return obj("user", obj("userID", user.get("userID"), "userName", user.get("userName"),
                "segments", segments == null ? new JSONArray() : segments));
    }

    // ---------------------------------------------------------------- helpers

    /** One request: method, path split into segments, query, headers and the raw body. */
    private final class Req {
        final String method, path;
        final String[] parts;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            List<String> segments = new ArrayList<String>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) segments.add(s);
            }
            parts = segments.toArray(new String[0]);
            query = parseForm(ex.getRequestURI().getRawQuery());
            headers = ex.getRequestHeaders();
            body = readAll(ex.getRequestBody());
        }

        /** True when the method matches and the path has these segments (null matches any one). */
        boolean is(String m, String... pattern) {
            if (!method.equals(m) || parts.length != pattern.length) return false;
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i] != null && !pattern[i].equals(parts[i])) return false;
            }
            return true;
        }

        /** 404 unless method and path match; then, for [app] endpoints, the Basic credentials check. */
        void expect(boolean app, String m, String... pattern) throws Exception {
            if (!is(m, pattern)) throw notFound();
            if (app) requireApp();
        }

        /** The body as a JSON object; an empty body counts as {}. */
        JSONObject json() throws ApiError {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JSONObject();
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new ApiError(400, "Invalid JSON");
            }
        }

        void requireApp() throws Exception {
            JSONObject app = data.getJSONObject("application");
            String expected = app.getString("key") + ":" + app.getString("secret");
            String auth = headers.getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
                try {
                    byte[] decoded = Base64.getDecoder().decode(auth.substring(6).trim());
                    if (new String(decoded, StandardCharsets.UTF_8).equals(expected)) return;
                } catch (IllegalArgumentException ignored) {
                    // not base64: rejected below
                }
            }
            throw new ApiError(401, "Invalid application credentials");
        }
    }

    private static final class ApiError extends Exception {
        final int status;
        final JSONObject body;

        ApiError(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }

        ApiError(int status, String message) {
            this(status, new JSONObject(Collections.singletonMap("error", message)));
        }
    }

    private static ApiError notFound() {
        return new ApiError(404, "Not found");
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** A present, non-null, non-empty value as a string; otherwise null. */
    private static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v == null || v == JSONObject.NULL) return null;
        String s = v.toString();
        return s.isEmpty() ? null : s;
    }

    /** The item of data[collection] whose field equals value, or null. */
    private JSONObject find(String collection, String field, String value) throws JSONException {
        JSONArray items = data.getJSONArray(collection);
        for (int i = 0; value != null && i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(field))) return items.getJSONObject(i);
        }
        return null;
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Parses "a=1&b=2" (form bodies and query strings); null gives an empty map. */
    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null) return map;
        for (String pair : text.trim().split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
