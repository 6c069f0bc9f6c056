// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor: stores cookies in the app's
// SharedPreferences, one entry per cookie (name, domain and path as key, the cookie's fields as
// JSON), so they outlive the process.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public class SharedPrefsCookiePersistor {

    private static final String TAG = "CookiePersistor";
    private static final String PREFS_NAME = "CookiePersistence";

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Entries that can no longer be read are skipped.
     */
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : sharedPreferences.getAll().values()) {
            try {
                // Stored values are read as JSON, whereas the library stores each cookie as a hex
                // string of its Java serialization.
                cookies.add(decode(new JSONObject((String) value)));
            } catch (JSONException | RuntimeException e) {
                Log.w(TAG, "unreadable stored cookie", e);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            // The key is name, domain and path, so a secure and a plain cookie sharing these
            // overwrite each other; the library's key also carries a scheme taken from the secure
            // flag.
            editor.putString(SetCookieCache.keyOf(cookie), encode(cookie).toString());
        }
        editor.apply();
    }

    public void remove(Cookie cookie) {
        sharedPreferences.edit().remove(SetCookieCache.keyOf(cookie)).apply();
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    private static JSONObject encode(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("expiresAt", cookie.expiresAt());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Cookie decode(JSONObject json) throws JSONException {
        Cookie.Builder builder = new Cookie.Builder()
                .name(json.getString("name"))
                .value(json.getString("value"))
                .expiresAt(json.getLong("expiresAt"))
                .path(json.getString("path"));
        if (json.getBoolean("hostOnly")) {
            builder.hostOnlyDomain(json.getString("domain"));
        } else {
            builder.domain(json.getString("domain"));
        }
        if (json.getBoolean("secure")) {
            builder.secure();
        }
        if (json.getBoolean("httpOnly")) {
            builder.httpOnly();
        }
        return builder.build();
    }
}
