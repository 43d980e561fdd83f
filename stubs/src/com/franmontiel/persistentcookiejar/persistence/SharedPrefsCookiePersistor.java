// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar, not served): keeps
// cookies in SharedPreferences "CookiePersistence", one entry per cookie, stored as the URL it
// belongs to and its Set-Cookie text, and parsed back with Cookie.parse.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor implements CookiePersistor {
    private static final String SEPARATOR = "\n";
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE));
    }

    public SharedPrefsCookiePersistor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private static String url(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path();
    }

    private static String key(Cookie cookie) {
        return url(cookie) + "|" + cookie.name();
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String value = String.valueOf(entry.getValue());
            int cut = value.indexOf(SEPARATOR);
            // Values without the newline are skipped rather than decoded, and that includes the
            // library's hex-encoded serialized cookies.
            if (cut < 0) {
                continue;
            }
            HttpUrl url = HttpUrl.parse(value.substring(0, cut));
            Cookie cookie = url == null ? null : Cookie.parse(url, value.substring(cut + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            // The URL and Set-Cookie text are stored instead of the library's encoded cookie, so
            // entries are not shared with the library.
            editor.putString(key(cookie), url(cookie) + SEPARATOR + cookie.toString());
        }
        editor.commit();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.commit();
    }

    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }
}
