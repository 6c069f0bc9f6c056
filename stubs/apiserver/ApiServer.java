/*
 * Replacement of the tracker REST API for tests and the start command: in-memory state, sessions
 * by cookie, the watches of watches.txt, every call APIManager makes, and the kept pictures and
 * voice files served back at /files/<name>. JDK HttpServer only; binds
 * 127.0.0.1. Tests start it in-process (ApiServer.start(0)); main starts it on a given port.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    static final String COOKIE = "lilo_session";
    static final int PAGE = 20;

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;

    private ApiServer(HttpServer http, ExecutorService pool, State state) {
        this.http = http;
        this.pool = pool;
        this.state = state;
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) with the watches of watches.txt. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        State state = new State("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        WatchData.load(state);
        ApiServer server = new ApiServer(http, pool, state);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for the app's lilo.api.root. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Everything the server holds, for reads a test needs. */
    public State state() {
        return state;
    }

    public List<State.Message> outbox() {
        return state.outbox();
    }

    public String lastCodeFor(String mobile) {
        return state.lastCodeFor(mobile);
    }

    /** kind: "confirm" (e-mail confirmation) or "reset" (password reset). */
    public String lastLinkFor(String to, String kind) {
        return state.lastLinkFor(to, kind);
    }

    /** Signs up a user as POST register does (unconfirmed, link and code sent); gives the id. */
    public int addUser(String email, String mobile, String password, String first, String last) {
        return addUser(email, mobile, password, first, last, false);
    }

    /** As above; confirmed uses the sent e-mail link and SMS code as the app would. */
    public int addUser(String email, String mobile, String password, String first, String last, boolean confirmed) {
        State.User u = state.register(email, mobile, password, first, last, null, null);
        if (confirmed) {
            String link = state.lastLinkFor(email, "confirm");
            state.confirm(link.substring(link.lastIndexOf('/') + 1));
            state.confirm(Base64.getEncoder().encodeToString(
                    (u.id + ":mobile:" + state.lastCodeFor(mobile)).getBytes(StandardCharsets.UTF_8)));
        }
        return u.id;
    }

    /** Gives the user the watch as POST devices does (one more owner if others have it). */
    public void pair(int userId, String imei) {
        state.pair(userId, imei, null);
    }

    /** A new event of the watch, now; it becomes a notification for its owners. */
    public State.Event addEvent(String imei, String type, Map<String, Object> payload) {
        return state.addEvent(imei, type, System.currentTimeMillis(), payload, 0);
    }

    /** A location history entry of the watch at the given time; src GPS, WIFI or LBS. */
    public void addLog(String imei, long time, double lat, double lon, long acc, String src, int battery) {
        synchronized (state) {
            state.watch(imei).logs.add(new State.Fix(time, lat, lon, acc, src, battery));
        }
    }

    // ----- HTTP -----

    private static final class Req {
        String method, path, cookie;
        Map<String, String> query = new HashMap<>();
        byte[] body;

        Map<String, Object> json() {
            return Json.object(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String setCookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(int status, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return json(status, m);
    }

    private static Reply ok() {
        return json(200, new LinkedHashMap<>());
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Percent-decoding that keeps '+' (Base64 tokens and e-mails carry it unencoded). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange x) throws IOException {
        Reply r;
        try {
            Req q = new Req();
            q.method = x.getRequestMethod();
            q.path = x.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String rawQuery = x.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    q.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            for (String header : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) {
                        q.cookie = kv[1];
                    }
                }
            }
            q.body = x.getRequestBody().readAllBytes();
            synchronized (state) {
                r = route(q);
            }
        } catch (State.ApiError e) {
            r = text(e.status, e.body);
        } catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
            r = text(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = text(500, "server error: " + e);
        }
        x.getResponseHeaders().set("Content-Type", r.type);
        if (r.setCookie != null) {
            x.getResponseHeaders().add("Set-Cookie", r.setCookie);
        }
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static String cookie(String value, long maxAge) {
        String expires = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.now().plusSeconds(maxAge).atOffset(ZoneOffset.UTC));
        return COOKIE + "=" + value + "; Path=/; Max-Age=" + maxAge + "; Expires=" + expires + "; HttpOnly";
    }

    private static Reply loggedIn(State.Session s) {
        Reply r = ok();
        r.setCookie = cookie(s.id, State.SESSION_SECONDS);
        return r;
    }

    private static List<Object> list(List<?> items, java.util.function.Function<Object, Object> f) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            out.add(f.apply(o));
        }
        return out;
    }

    private Reply devices(List<State.Watch> watches) {
        return json(200, "devices", list(watches, w -> ((State.Watch) w).json()));
    }

    private Reply route(Req q) {
        String p = q.path;
        String call = q.method + " " + p;
        if (q.method.equals("GET") && p.startsWith("files/")) {
            String name = decode(p.substring("files/".length()));
            byte[] bytes = state.file(name);
            return bytes == null ? text(404, "no such file") : new Reply(200, Media.contentType(name), bytes);
        }
        if (q.method.equals("GET") && p.startsWith("register/confirm/")) {
            int status = state.confirm(decode(p.substring("register/confirm/".length())));
            return status == 200 ? ok() : text(status, status == 409 ? "link already used" : "wrong code");
        }
        switch (call) {
            case "POST login": {
                Map<String, Object> b = q.json();
                return loggedIn(state.login(Json.str(b, "username"), Json.str(b, "password")));
            }
            case "GET login": {
                String token = q.query.get("access_token");
                State.User u = token != null && token.startsWith("fb:") ? state.userByEmail(token.substring(3)) : null;
                return u == null ? text(401, "unknown facebook identity") : loggedIn(state.openSession(u));
            }
            case "POST register": {
                Map<String, Object> b = q.json();
                State.User u = state.register(Json.str(b, "email"), Json.str(b, "mobile"), Json.str(b, "password"),
                        Json.str(b, "first_name"), Json.str(b, "last_name"), Json.str(b, "gender"), Json.str(b, "birthday"));
                return json(201, "userId", u.id);
            }
            case "POST register/resend": {
                Map<String, Object> b = q.json();
                Double id = Json.num(b, "id");
                if (id == null) {
                    return text(400, "id missing");
                }
                state.resend(Json.str(b, "type"), id.intValue());
                return ok();
            }
            case "POST reset":
                state.requestReset(Json.str(q.json(), "user"));
                return ok();
            case "PUT reset": {
                Map<String, Object> b = q.json();
                state.reset(Json.str(b, "id"), Json.str(b, "code"), Json.str(b, "password"));
                return ok();
            }
            default:
        }

        State.Session s = state.session(q.cookie);
        State.User u = s == null ? null : state.user(s.userId);
        if (u == null) {
            return text(401, "not logged in");
        }
        switch (call) {
            case "GET user":
                return json(200, u.json());
            case "PUT user": {
                Map<String, Object> b = q.json();
                if (b.containsKey("first_name")) {
                    u.firstName = Json.str(b, "first_name");
                }
                if (b.containsKey("last_name")) {
                    u.lastName = Json.str(b, "last_name");
                }
                if (b.containsKey("gender")) {
                    u.gender = Json.str(b, "gender");
                }
                if (b.containsKey("birthday")) {
                    u.birthday = Json.str(b, "birthday");
                }
                return ok();
            }
            case "PUT user/email":
                state.changeEmail(u, Json.str(q.json(), "email"));
                return ok();
            case "PUT user/mobile":
                state.changeMobile(u, Json.str(q.json(), "mobile"));
                return ok();
            case "PUT user/password": {
                Map<String, Object> b = q.json();
                if (!u.password.equals(Json.str(b, "old"))) {
                    return text(401, "old password is incorrect");
                }
                String pw = Json.str(b, "new");
                if (pw == null || pw.isEmpty()) {
                    return text(400, "new password missing");
                }
                u.password = pw;
                return ok();
            }
            case "PUT user/image":
                u.image = state.putFile("user" + u.id, q.body, imageExt(q.body));
                return json(200, "image", u.image);
            case "GET devices":
                return devices(state.devicesOf(u.id));
            case "GET devices/sync":
                return devices(state.sync(u.id));
            case "POST devices": {
                Map<String, Object> b = q.json();
                String imei = Json.str(b, "deviceId");
                boolean added = state.pair(u.id, imei, Json.str(b, "name"));
                return added ? json(201, state.watch(imei).json()) : ok();
            }
            case "DELETE devices":
                state.unpair(u, Json.str(q.json(), "deviceId"));
                return devices(state.devicesOf(u.id));
            case "GET devices/geofences": {
                Map<String, Object> all = new LinkedHashMap<>();
                for (State.Watch w : state.devicesOf(u.id)) {
                    all.put(w.imei, list(w.zones, z -> ((State.Zone) z).json()));
                }
                return json(200, all);
            }
            case "GET notifications":
                return notifications(q, u);
            case "GET notifications/unread":
                return json(200, "unread", state.unread(u.id));
            case "POST push": {
                String token = Json.str(q.json(), "token");
                if (token != null && !token.isEmpty() && !s.tokens.contains(token)) {
                    s.tokens.add(token);
                }
                return ok();
            }
            case "DELETE push": {
                s.tokens.remove(Json.str(q.json(), "token"));
                s.ended = true;
                Reply r = ok();
                r.setCookie = cookie("", 0);
                return r;
            }
            default:
        }
        String[] seg = p.split("/");
        if (seg.length >= 2 && seg.length <= 3 && seg[0].equals("devices")) {
            return device(q, u, decode(seg[1]), seg.length == 3 ? seg[2] : "");
        }
        return text(404, "no such endpoint: " + call);
    }

    private static String imageExt(byte[] bytes) {
        String ext = Media.extension(bytes);
        return ext.equals("png") ? "png" : "jpg";
    }

    private Reply notifications(Req q, State.User u) {
        String to = q.query.get("to");
        long before = to == null || to.isEmpty() ? Long.MAX_VALUE : Long.parseLong(to);
        List<Object> page = new ArrayList<>();
        for (State.Event e : state.notificationsOf(u.id)) {
            if (e.time < before && page.size() < PAGE) {
                page.add(e.json());
            }
        }
        if (before == Long.MAX_VALUE) {
            state.markRead(u);
        }
        return json(200, "notifications", page);
    }

    private Reply device(Req q, State.User u, String imei, String sub) {
        String call = q.method + " " + sub;
        switch (call) {
            case "POST monitor":
                state.monitor(u, imei);
                return ok();
            case "POST voices":
                return json(201, "url", state.sendVoice(u, imei, q.body).url);
            case "POST text": {
                String body = new String(q.body, StandardCharsets.UTF_8);
                Map<String, Object> b = body.trim().startsWith("{") ? Json.object(body) : Map.of();
                String t = Json.str(b, "text") != null ? Json.str(b, "text") : Json.str(b, "message");
                state.sendText(u, imei, t != null ? t : body);
                return ok();
            }
            case "GET owners": {
                State.Watch w = state.owned(u, imei);
                List<Object> owners = new ArrayList<>();
                for (int id : w.owners) {
                    State.User o = state.user(id);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", o.fullName());
                    m.put("mobile", o.mobile);
                    m.put("mobileNumber", o.mobile);
                    m.put("email", o.email);
                    owners.add(m);
                }
                return json(200, "owners", owners);
            }
            default:
        }
        State.Watch w = state.owned(u, imei);
        switch (call) {
            case "PUT ": {
                Map<String, Object> b = q.json();
                for (String key : new String[] {"mobileNumber", "sosNumber"}) {
                    String n = Json.str(b, key);
                    if (n != null && !n.isEmpty() && !State.validPhone(n)) {
                        return text(400, "invalid " + key);
                    }
                }
                if (b.containsKey("mobileNumber")) {
                    w.mobileNumber = Json.str(b, "mobileNumber");
                }
                if (b.containsKey("sosName")) {
                    w.sosName = Json.str(b, "sosName");
                }
                if (b.containsKey("sosNumber")) {
                    w.sosNumber = Json.str(b, "sosNumber");
                }
                return ok();
            }
            case "PUT image":
                w.image = state.putFile("device" + imei, q.body, imageExt(q.body));
                return json(200, "image", w.image);
            case "GET geofences":
                return json(200, "geofence", list(w.zones, z -> ((State.Zone) z).json()));
            case "POST geofences": {
                Object parsed = Json.parse(new String(q.body, StandardCharsets.UTF_8));
                List<State.Zone> zones = new ArrayList<>();
                for (Object o : (List<?>) parsed) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> z = (Map<String, Object>) o;
                    Double lat = Json.num(z, "lat"), lon = Json.num(z, "lon"), radius = Json.num(z, "radius");
                    if (lat == null || lon == null || radius == null) {
                        return text(400, "geofence needs lat, lon and radius");
                    }
                    zones.add(new State.Zone(Json.str(z, "name"), lat, lon, Math.round(radius)));
                }
                w.zones.clear();
                w.zones.addAll(zones);
                return json(200, "geofence", list(w.zones, z -> ((State.Zone) z).json()));
            }
            case "GET contacts":
                return contacts(w);
            case "POST contacts": {
                Map<String, Object> b = q.json();
                state.putContact(w, Json.str(b, "name"), Json.str(b, "mobileNumber"));
                return contacts(w);
            }
            case "DELETE contacts": {
                String n = Json.str(q.json(), "mobileNumber");
                w.contacts.removeIf(c -> c.mobileNumber.equals(n));
                return contacts(w);
            }
            case "GET locations": {
                String from = q.query.get("from");
                long start = from == null || from.isEmpty() ? System.currentTimeMillis() - 86_400_000L : Long.parseLong(from);
                List<State.Fix> day = new ArrayList<>();
                for (State.Fix f : w.logs) {
                    if (f.time >= start && f.time < start + 86_400_000L) {
                        day.add(f);
                    }
                }
                day.sort((a, b) -> Long.compare(b.time, a.time));
                return json(200, "logs", list(day, f -> ((State.Fix) f).json()));
            }
            case "GET config":
                return json(200, "config", w.config);
            case "POST config": {
                String c = Json.str(q.json(), "config");
                if (c == null) {
                    return text(400, "config missing");
                }
                w.config = c;
                return ok();
            }
            default:
                return text(404, "no such endpoint: " + q.method + " devices/" + imei + "/" + sub);
        }
    }

    private Reply contacts(State.Watch w) {
        return json(200, "contacts", list(w.contacts, o -> {
            State.Contact c = (State.Contact) o;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", c.name);
            m.put("mobileNumber", c.mobileNumber);
            m.put("deviceId", w.imei);
            return m;
        }));
    }
}
