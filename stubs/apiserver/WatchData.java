/*
 * Replacement of the tracker REST API for tests and the start command: reads the watch data file
 * (watches.txt beside this class; its top comment describes the format) into the in-memory state,
 * with times taken relative to the moment it is read.
 */
package apiserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WatchData {

    private static final Pattern TIME_PART = Pattern.compile("(\\d+)([dhms])");
    private static final Pattern PAYLOAD_KEY = Pattern.compile("(?:^|\\s)(\\w+)=");

    private WatchData() {
    }

    /** Loads the data file resource apiserver/watches.txt into the state. */
    static void load(State state) throws IOException {
        try (InputStream in = WatchData.class.getResourceAsStream("watches.txt")) {
            if (in == null) {
                throw new IOException("apiserver/watches.txt is not on the class path");
            }
            load(state, new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
    }

    static void load(State state, BufferedReader reader) throws IOException {
        long now = System.currentTimeMillis();
        State.Watch w = null;
        String line;
        int n = 0;
        while ((line = reader.readLine()) != null) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] kv = line.split("\\s+", 2);
            String key = kv[0];
            String value = kv.length > 1 ? kv[1].trim() : "";
            try {
                if (key.equals("watch")) {
                    w = state.addWatch(value);
                    w.heartbeat = now;
                    continue;
                }
                if (w == null) {
                    throw new IllegalArgumentException("no watch line before it");
                }
                read(state, w, key, value, now);
            } catch (RuntimeException e) {
                throw new IOException("watches.txt line " + n + ": " + e.getMessage(), e);
            }
        }
    }

    private static void read(State state, State.Watch w, String key, String value, long now) {
        String[] f = value.split("\\s+");
        switch (key) {
            case "name":
                w.name = value;
                break;
            case "mobile":
                w.mobileNumber = value.equals("-") ? null : value;
                break;
            case "at":
                w.lat = Double.parseDouble(f[0]);
                w.lon = Double.parseDouble(f[1]);
                w.acc = Long.parseLong(f[2]);
                w.src = f[3];
                break;
            case "battery":
                w.battery = Integer.parseInt(value);
                break;
            case "online":
                w.online = value.equals("yes");
                break;
            case "seen":
                w.heartbeat = time(value, now);
                break;
            case "sos": {
                String[] p = value.split("\\|");
                w.sosName = p[0].trim();
                w.sosNumber = p[1].trim();
                break;
            }
            case "contact": {
                String[] p = value.split("\\|");
                w.contacts.add(new State.Contact(p[0].trim(), p[1].trim()));
                break;
            }
            case "zone": {
                String[] p = value.split("\\|");
                String[] z = p[1].trim().split("\\s+");
                w.zones.add(new State.Zone(p[0].trim(), Double.parseDouble(z[0]), Double.parseDouble(z[1]),
                        Long.parseLong(z[2])));
                break;
            }
            case "config":
                w.config = value;
                break;
            case "log":
                w.logs.add(new State.Fix(time(f[0], now), Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                        Long.parseLong(f[3]), f[4], Integer.parseInt(f[5])));
                break;
            case "event": {
                String[] p = value.split("\\s+", 3);
                state.addEvent(w.imei, p[1], time(p[0], now), payload(p.length > 2 ? p[2] : ""), 0);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown key " + key);
        }
    }

    /** "key=value key2=some words" into a map; a value runs up to the next key. */
    private static Map<String, Object> payload(String text) {
        Map<String, Object> map = new LinkedHashMap<>();
        Matcher m = PAYLOAD_KEY.matcher(text);
        String key = null;
        int valueStart = 0;
        while (m.find()) {
            if (key != null) {
                map.put(key, text.substring(valueStart, m.start()).trim());
            }
            key = m.group(1);
            valueStart = m.end();
        }
        if (key != null) {
            map.put(key, text.substring(valueStart).trim());
        }
        return map;
    }

    /** "now", "-35m", "-1h30m", "-2d": a time relative to now. */
    static long time(String text, long now) {
        if (text.equals("now")) {
            return now;
        }
        int sign = text.startsWith("-") ? -1 : 1;
        Matcher m = TIME_PART.matcher(text);
        long ms = 0;
        while (m.find()) {
            long v = Long.parseLong(m.group(1));
            switch (m.group(2)) {
                case "d": ms += v * 86_400_000L; break;
                case "h": ms += v * 3_600_000L; break;
                case "m": ms += v * 60_000L; break;
                default: ms += v * 1000L;
            }
        }
        return now + sign * ms;
    }
}
