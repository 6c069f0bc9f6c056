/*
 * Replacement of the tracker REST API for tests and the start command: in-memory state (users,
 * sessions, watches with their owners, contacts, zones, locations and events, kept files, and the
 * outbox of what the real service would send by SMS or e-mail). The endpoints in ApiServer and the
 * test helpers both go through these methods; every public method locks the state.
 */
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

public final class State {

    /** An answer other than success: the HTTP status and the raw text body (e.g. "409-01"). */
    public static final class ApiError extends RuntimeException {
        public final int status;
        public final String body;

        ApiError(int status, String body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    public static final class User {
        public final int id;
        public String email, mobile, password, firstName, lastName, gender, birthday, image;
        public boolean emailConfirmed, mobileConfirmed;
        String mobileCode, emailCode, resetCode;
        final Set<String> usedEmailCodes = new LinkedHashSet<>();
        final Set<Long> seen = new HashSet<>();

        User(int id) {
            this.id = id;
        }

        public String fullName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", id);
            m.put("id", id);
            m.put("email", email);
            m.put("mobile", mobile);
            m.put("first_name", firstName);
            m.put("firstName", firstName);
            m.put("last_name", lastName);
            m.put("lastName", lastName);
            m.put("gender", gender);
            m.put("birthday", birthday);
            m.put("image", image);
            m.put("imageLink", image);
            m.put("isMobileConfirmed", mobileConfirmed);
            m.put("mobileConfirmed", mobileConfirmed);
            m.put("isEmailConfirmed", emailConfirmed);
            m.put("emailConfirmed", emailConfirmed);
            return m;
        }
    }

    public static final class Contact {
        public String name, mobileNumber;

        Contact(String name, String mobileNumber) {
            this.name = name;
            this.mobileNumber = mobileNumber;
        }
    }

    public static final class Zone {
        public final String name;
        public final double lat, lon;
        public final long radius;

        Zone(String name, double lat, double lon, long radius) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.radius = radius;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", name);
            m.put("lat", lat);
            m.put("lon", lon);
            m.put("radius", radius);
            return m;
        }
    }

    /** One entry of a watch's location history. */
    public static final class Fix {
        public final long time;
        public final double lat, lon;
        public final long acc;
        public final String src;
        public final int battery;

        Fix(long time, double lat, double lon, long acc, String src, int battery) {
            this.time = time;
            this.lat = lat;
            this.lon = lon;
            this.acc = acc;
            this.src = src;
            this.battery = battery;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("src", wireSource(src));
            m.put("lat", lat);
            m.put("lon", lon);
            m.put("acc", acc);
            m.put("createdTs", time);
            m.put("bat", battery);
            return m;
        }
    }

    /** A watch event; it is a notification for the watch's owners (or for one owner only). */
    public static final class Event {
        public final long seq, time;
        public final String imei, type;
        public final Map<String, Object> payload;
        public final int forUser; // 0: every owner

        Event(long seq, String imei, String type, long time, Map<String, Object> payload, int forUser) {
            this.seq = seq;
            this.imei = imei;
            this.type = type;
            this.time = time;
            this.payload = payload;
            this.forUser = forUser;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", seq);
            m.put("senderId", imei);
            m.put("senderType", "DEVICE");
            m.put("type", type);
            m.put("createdTs", time);
            m.put("payload", payload);
            return m;
        }
    }

    public static final class Watch {
        public final String imei;
        public String name, mobileNumber, src = "GPS", sosName, sosNumber, image;
        public String config = "STWORKMODE:1@5;STINCOMING_VOLUME:2;STCALL_VOLUME:2;"
                + "STSILENT=OFF,STSILENT1:ST22.00,EN06.00,W1234567,OFF;";
        public double lat, lon;
        public long acc, heartbeat;
        public int battery;
        public boolean online, synced;
        public final List<Integer> owners = new ArrayList<>();
        public final List<Contact> contacts = new ArrayList<>();
        public final List<Zone> zones = new ArrayList<>();
        public final List<Fix> logs = new ArrayList<>();
        public final List<Event> events = new ArrayList<>();

        Watch(String imei) {
            this.imei = imei;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", imei);
            m.put("name", name);
            m.put("mobileNumber", mobileNumber);
            m.put("image", image);
            m.put("batPower", battery);
            m.put("online", online);
            m.put("lat", lat);
            m.put("lon", lon);
            m.put("acc", acc);
            m.put("src", wireSource(src));
            m.put("heartbeatTs", heartbeat);
            m.put("sosName", sosName);
            m.put("sosNumber", sosNumber);
            m.put("synced", synced);
            return m;
        }
    }

    /** What the real service would have sent: kind is "code" (SMS), "confirm" or "reset" (links). */
    public static final class Message {
        public final String to, kind, text, link, code;
        public final long time;

        Message(String to, String kind, String text, String link, String code, long time) {
            this.to = to;
            this.kind = kind;
            this.text = text;
            this.link = link;
            this.code = code;
            this.time = time;
        }

        @Override
        public String toString() {
            return kind + " to " + to + ": " + text;
        }
    }

    /** A voice message (kept with its public URL) or a text sent by a user to a watch. */
    public static final class Sent {
        public final int userId;
        public final String imei, url, text;
        public final byte[] bytes;
        public final long time;

        Sent(int userId, String imei, String url, String text, byte[] bytes, long time) {
            this.userId = userId;
            this.imei = imei;
            this.url = url;
            this.text = text;
            this.bytes = bytes;
            this.time = time;
        }
    }

    public static final class Session {
        public final String id;
        public final int userId;
        public final long expires;
        public boolean ended;
        public final List<String> tokens = new ArrayList<>();

        Session(String id, int userId, long expires) {
            this.id = id;
            this.userId = userId;
            this.expires = expires;
        }

        public boolean alive() {
            return !ended && System.currentTimeMillis() < expires;
        }
    }

    static final long SESSION_SECONDS = 30L * 24 * 3600;
    static final int VOICE_LIMIT = 512 * 1024;
    private static final int[] PIC_COLOURS = {0x3070c0, 0x40a060, 0xd08030, 0xa04090};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{7,15}");

    private final String base;
    private final Random random = new Random();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Watch> watches = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Message> outbox = new ArrayList<>();
    private final List<Sent> voices = new ArrayList<>();
    private final List<Sent> texts = new ArrayList<>();
    private int nextUserId = 1;
    private long nextSeq = 1;
    private int nextFile = 1;

    State(String base) {
        this.base = base;
    }

    static String wireSource(String src) {
        return "WIFI".equalsIgnoreCase(src) ? "API" : src;
    }

    static boolean validEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    static boolean validPhone(String s) {
        return s != null && PHONE.matcher(s.replaceAll("[\\s-]", "")).matches();
    }

    // ----- files -----

    /** Keeps bytes under a new name and gives their public URL. */
    synchronized String putFile(String prefix, byte[] bytes, String ext) {
        String name = prefix + "-" + nextFile++ + "." + ext;
        files.put(name, bytes);
        return base + "files/" + name;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ----- outbox -----

    private void send(String to, String kind, String text, String link, String code) {
        // Nothing is delivered here: the message is only appended to the outbox, where lastCodeFor
        // and lastLinkFor read codes and links back, and echoed to standard output, while the real
        // service sends it by SMS or e-mail.
        Message m = new Message(to, kind, text, link, code, System.currentTimeMillis());
        outbox.add(m);
        System.out.println("[apiserver] " + ("code".equals(kind) ? "SMS" : "e-mail") + " to " + to + ": " + text);
    }

    public synchronized List<Message> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The last mobile confirmation code sent by SMS to this number, or null. */
    public synchronized String lastCodeFor(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Message m = outbox.get(i);
            if ("code".equals(m.kind) && m.to.equals(mobile)) {
                return m.code;
            }
        }
        return null;
    }

    /** The last link of this kind ("confirm" or "reset") sent to this address or number, or null. */
    public synchronized String lastLinkFor(String to, String kind) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Message m = outbox.get(i);
            if (kind.equals(m.kind) && m.to.equalsIgnoreCase(to)) {
                return m.link;
            }
        }
        return null;
    }

    /** Base64 of "id:kind:code" with a code chosen so the token has no '/' or '+' (one path segment). */
    private String token(int id, String kind, String[] codeOut) {
        while (true) {
            String code = String.format("%06d", random.nextInt(1000000));
            String t = Base64.getEncoder().encodeToString((id + ":" + kind + ":" + code).getBytes(StandardCharsets.UTF_8));
            if (t.indexOf('/') < 0 && t.indexOf('+') < 0) {
                codeOut[0] = code;
                return t;
            }
        }
    }

    private void sendMobileCode(User u) {
        u.mobileCode = String.format("%06d", random.nextInt(1000000));
        send(u.mobile, "code", "Your Lilo verification code is " + u.mobileCode, null, u.mobileCode);
    }

    private void sendEmailLink(User u) {
        String[] code = new String[1];
        String link = "lilo://register/confirm/" + token(u.id, "email", code);
        u.emailCode = code[0];
        send(u.email, "confirm", "Confirm your e-mail address: " + link, link, code[0]);
    }

    // ----- users and sessions -----

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Signs up a user (unconfirmed) and sends the e-mail link and the SMS code; ApiError as register answers. */
    public synchronized User register(String email, String mobile, String password, String first, String last,
                                      String gender, String birthday) {
        if (!validEmail(email)) {
            throw new ApiError(400, "400-01");
        }
        if (!validPhone(mobile)) {
            throw new ApiError(400, "400-02");
        }
        if (userByEmail(email) != null) {
            throw new ApiError(409, "409-01");
        }
        if (userByMobile(mobile) != null) {
            throw new ApiError(409, "409-02");
        }
        User u = new User(nextUserId++);
        u.email = email;
        u.mobile = mobile;
        u.password = password == null ? "" : password;
        u.firstName = first;
        u.lastName = last;
        u.gender = gender;
        u.birthday = birthday;
        users.put(u.id, u);
        sendEmailLink(u);
        sendMobileCode(u);
        return u;
    }

    /** Handles a register/confirm token: base64 of "id:email:code" or "id:mobile:code". Gives 200, 403, 404 or 409. */
    public synchronized int confirm(String token) {
        String text;
        try {
            String t = token.replaceAll("\\s", "").replace('-', '+').replace('_', '/').replace("=", "");
            while (t.length() % 4 != 0) {
                t += "=";
            }
            text = new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return 404;
        }
        String[] parts = text.split(":", 3);
        User u;
        try {
            u = parts.length == 3 ? users.get(Integer.parseInt(parts[0].trim())) : null;
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) {
            return 404;
        }
        String code = parts[2].trim();
        if ("mobile".equals(parts[1])) {
            if (u.mobileCode != null && u.mobileCode.equals(code)) {
                u.mobileConfirmed = true;
                u.mobileCode = null;
                return 200;
            }
            return 403;
        }
        if ("email".equals(parts[1])) {
            if (u.emailCode != null && u.emailCode.equals(code)) {
                u.emailConfirmed = true;
                u.emailCode = null;
                u.usedEmailCodes.add(code);
                return 200;
            }
            return u.usedEmailCodes.contains(code) ? 409 : 403;
        }
        return 404;
    }

    /** register/resend: type "mobile" or "email". */
    public synchronized void resend(String type, int userId) {
        User u = users.get(userId);
        if (u == null) {
            throw new ApiError(404, "no such user");
        }
        if ("mobile".equals(type)) {
            if (u.mobileConfirmed) {
                throw new ApiError(409, "mobile already confirmed");
            }
            sendMobileCode(u);
        } else if ("email".equals(type)) {
            if (u.emailConfirmed) {
                throw new ApiError(409, "e-mail already confirmed");
            }
            sendEmailLink(u);
        } else {
            throw new ApiError(400, "unknown type");
        }
    }

    /** Finds the account for a login or reset name (e-mail or mobile), or null. */
    synchronized User lookup(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        User u = userByEmail(n);
        return u != null ? u : userByMobile(n.replaceAll("[\\s-]", ""));
    }

    /** Opens a session for a password login; 404 no account, 401 wrong password. */
    public synchronized Session login(String username, String password) {
        User u = lookup(username);
        if (u == null) {
            throw new ApiError(404, "account does not exist");
        }
        if (!u.password.equals(password)) {
            throw new ApiError(401, "invalid password");
        }
        return openSession(u);
    }

    synchronized Session openSession(User u) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        String id = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        Session s = new Session(id, u.id, System.currentTimeMillis() + SESSION_SECONDS * 1000);
        sessions.put(id, s);
        return s;
    }

    /** The live session with this cookie value, or null. */
    public synchronized Session session(String id) {
        Session s = id == null ? null : sessions.get(id);
        return s != null && s.alive() ? s : null;
    }

    /** Every session ever opened (ended ones too), by cookie value. */
    public synchronized Map<String, Session> sessions() {
        return new LinkedHashMap<>(sessions);
    }

    public synchronized List<Session> liveSessionsOf(int userId) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.userId == userId && s.alive()) {
                list.add(s);
            }
        }
        return list;
    }

    /** The push tokens registered in any session of the user. */
    public synchronized List<String> tokensOf(int userId) {
        List<String> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.userId == userId) {
                list.addAll(s.tokens);
            }
        }
        return list;
    }

    /** POST reset: sends a reset link to the e-mail or mobile given; 400 invalid, 404 no account. */
    public synchronized void requestReset(String name) {
        String n = name == null ? "" : name.trim();
        if (!validEmail(n) && !validPhone(n)) {
            throw new ApiError(400, "invalid e-mail or mobile");
        }
        User u = lookup(n);
        if (u == null) {
            throw new ApiError(404, "account not found");
        }
        String[] code = new String[1];
        String link = "lilo://password/reset/" + token(u.id, "reset", code);
        u.resetCode = code[0];
        send(validEmail(n) ? u.email : u.mobile, "reset", "Reset your password: " + link, link, code[0]);
    }

    /** PUT reset: sets the password when id and code match the last reset link; else 400. */
    public synchronized void reset(String id, String code, String password) {
        User u;
        try {
            u = id == null ? null : users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null || u.resetCode == null || !u.resetCode.equals(code) || password == null) {
            throw new ApiError(400, "invalid reset code");
        }
        u.password = password;
        u.resetCode = null;
    }

    public synchronized void changeEmail(User u, String email) {
        if (!validEmail(email)) {
            throw new ApiError(400, "invalid e-mail");
        }
        User other = userByEmail(email);
        if (other != null && other != u) {
            throw new ApiError(409, "e-mail taken");
        }
        u.email = email;
        u.emailConfirmed = false;
        sendEmailLink(u);
    }

    public synchronized void changeMobile(User u, String mobile) {
        if (!validPhone(mobile)) {
            throw new ApiError(400, "invalid mobile");
        }
        User other = userByMobile(mobile);
        if (other != null && other != u) {
            throw new ApiError(409, "mobile taken");
        }
        u.mobile = mobile;
        u.mobileConfirmed = false;
        sendMobileCode(u);
    }

    // ----- watches -----

    public synchronized Watch watch(String imei) {
        return watches.get(imei);
    }

    public synchronized List<Watch> watches() {
        return new ArrayList<>(watches.values());
    }

    synchronized Watch addWatch(String imei) {
        return watches.computeIfAbsent(imei, Watch::new);
    }

    /** The user's watches, in data-file order. */
    public synchronized List<Watch> devicesOf(int userId) {
        List<Watch> list = new ArrayList<>();
        for (Watch w : watches.values()) {
            if (w.owners.contains(userId)) {
                list.add(w);
            }
        }
        return list;
    }

    /** The watch if the user owns it; else ApiError 404. */
    synchronized Watch owned(User u, String imei) {
        Watch w = watches.get(imei);
        if (w == null || !w.owners.contains(u.id)) {
            throw new ApiError(404, "not an owner");
        }
        return w;
    }

    /**
     * Pairs a known watch with the user (one more owner if others have it) and tells the other
     * owners; gives true for a new pairing, false when the user had it (then only the name changes).
     */
    public synchronized boolean pair(int userId, String imei, String name) {
        User u = users.get(userId);
        Watch w = imei == null ? null : watches.get(imei);
        if (u == null || w == null) {
            throw new ApiError(404, "unknown watch");
        }
        if (w.owners.contains(userId)) {
            if (name != null) {
                w.name = name;
            }
            return false;
        }
        if (w.owners.isEmpty() && name != null) {
            w.name = name;
        }
        for (int other : w.owners) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("name", u.fullName());
            addEvent(imei, "FOLLOW", System.currentTimeMillis(), p, other);
        }
        w.owners.add(userId);
        return true;
    }

    /** Removes the user from the watch's owners. */
    public synchronized void unpair(User u, String imei) {
        owned(u, imei).owners.remove(Integer.valueOf(u.id));
    }

    /** devices/sync: every watch the user has reports as synced when it is online. */
    public synchronized List<Watch> sync(int userId) {
        List<Watch> list = devicesOf(userId);
        for (Watch w : list) {
            // No watch is contacted here: synced just copies online, and an online watch's
            // heartbeat is set to the current time rather than to a reply from the watch.
            w.synced = w.online;
            if (w.online) {
                w.heartbeat = System.currentTimeMillis();
            }
        }
        return list;
    }

    /** A person the watch should call back; 404 unknown, 403-01 not owner, 403-02, 403-03. */
    public synchronized void monitor(User u, String imei) {
        Watch w = watches.get(imei);
        if (w == null) {
            throw new ApiError(404, "unknown watch");
        }
        if (!w.owners.contains(u.id)) {
            throw new ApiError(403, "403-01");
        }
        if (!u.mobileConfirmed) {
            throw new ApiError(403, "403-02");
        }
        if (w.mobileNumber == null || w.mobileNumber.isEmpty()) {
            throw new ApiError(403, "403-03");
        }
        // Only this printed line records the call-back request; no watch is told anything here,
        // unlike the real service, whose watch is to call the user back.
        System.out.println("[apiserver] watch " + imei + " (" + w.mobileNumber + ") told to call " + u.mobile);
    }

    /** Keeps a voice message for the watch; 403 not owner, 404 mobile unconfirmed, 413 too large. */
    public synchronized Sent sendVoice(User u, String imei, byte[] bytes) {
        Watch w = watches.get(imei);
        if (w == null || !w.owners.contains(u.id)) {
            throw new ApiError(403, "not allowed");
        }
        if (!u.mobileConfirmed) {
            throw new ApiError(404, "mobile not confirmed");
        }
        if (bytes.length > VOICE_LIMIT) {
            throw new ApiError(413, "too large");
        }
        // No watch receives the clip here: it is only kept as a file under an amr name and added
        // to the voices list that tests read back.
        Sent v = new Sent(u.id, imei, putFile("voice", bytes, "amr"), null, bytes, System.currentTimeMillis());
        voices.add(v);
        return v;
    }

    /** Keeps a text for the watch; 403 not owner, 404 mobile unconfirmed (as for voice messages). */
    public synchronized Sent sendText(User u, String imei, String text) {
        Watch w = watches.get(imei);
        if (w == null || !w.owners.contains(u.id)) {
            throw new ApiError(403, "not allowed");
        }
        if (!u.mobileConfirmed) {
            throw new ApiError(404, "mobile not confirmed");
        }
        // No watch receives the text here: it is only added to the texts list that tests read
        // back.
        Sent t = new Sent(u.id, imei, null, text, null, System.currentTimeMillis());
        texts.add(t);
        return t;
    }

    public synchronized List<Sent> voices() {
        return new ArrayList<>(voices);
    }

    public synchronized List<Sent> texts() {
        return new ArrayList<>(texts);
    }

    /** Upsert by mobile number, else by name, else a new contact; 400 for an invalid number. */
    public synchronized void putContact(Watch w, String name, String mobile) {
        if (!validPhone(mobile)) {
            throw new ApiError(400, "invalid number");
        }
        for (Contact c : w.contacts) {
            if (c.mobileNumber.equals(mobile)) {
                c.name = name;
                return;
            }
        }
        for (Contact c : w.contacts) {
            if (c.name != null && c.name.equals(name)) {
                c.mobileNumber = mobile;
                return;
            }
        }
        w.contacts.add(new Contact(name, mobile));
    }

    // ----- events (notifications) -----

    /**
     * Adds an event to a watch, filling what its type needs: lat/lon for SOS and zones (the watch's
     * position), battery for LOWBATT, a generated picture for PIC and a voice clip for VOICE.
     * forUser 0 means every owner sees it.
     */
    public synchronized Event addEvent(String imei, String type, long time, Map<String, Object> payload, int forUser) {
        Watch w = watches.get(imei);
        if (w == null) {
            throw new ApiError(404, "unknown watch");
        }
        Map<String, Object> p = new LinkedHashMap<>(payload == null ? Map.of() : payload);
        long seq = nextSeq++;
        switch (type) {
            case "SOS":
            case "GEOIN":
            case "GEOUT":
                p.putIfAbsent("lat", w.lat);
                p.putIfAbsent("lon", w.lon);
                if (!"SOS".equals(type)) {
                    p.putIfAbsent("name", "Zone");
                }
                break;
            case "LOWBATT":
                p.putIfAbsent("batt", w.battery);
                break;
            case "REJECT":
                p.putIfAbsent("number", "");
                break;
            case "PIC":
                // A fixed 64x64 solid-colour PNG is kept instead of a photo taken by a watch; its
                // colour cycles through the four PIC_COLOURS by seq, so seq 6 gives index 2.
                p.putIfAbsent("url", putFile("pic", Media.png(64, PIC_COLOURS[(int) (seq % PIC_COLOURS.length)]), "png"));
                break;
            case "VOICE":
                p.putIfAbsent("id", Long.toString(seq));
                // A fixed silent clip of 75 frames of 20 ms, 1.5 seconds in all, is kept instead
                // of audio recorded by a watch.
                p.putIfAbsent("url", putFile("voice", Media.amr(75), "amr"));
                break;
            case "SMS":
            case "FOLLOW":
                break;
            default:
                throw new IllegalArgumentException("unknown event type " + type);
        }
        Event e = new Event(seq, imei, type, time, p, forUser);
        w.events.add(e);
        return e;
    }

    /** The user's notifications, newest first. */
    public synchronized List<Event> notificationsOf(int userId) {
        List<Event> list = new ArrayList<>();
        for (Watch w : devicesOf(userId)) {
            for (Event e : w.events) {
                if (e.forUser == 0 || e.forUser == userId) {
                    list.add(e);
                }
            }
        }
        list.sort(Comparator.comparingLong((Event e) -> e.time).thenComparingLong(e -> e.seq).reversed());
        return list;
    }

    /** The user's notifications not yet served on a first page of the list. */
    public synchronized int unread(int userId) {
        User u = users.get(userId);
        int n = 0;
        for (Event e : notificationsOf(userId)) {
            if (!u.seen.contains(e.seq)) {
                n++;
            }
        }
        return n;
    }

    synchronized void markRead(User u) {
        for (Event e : notificationsOf(u.id)) {
            u.seen.add(e.seq);
        }
    }
}
