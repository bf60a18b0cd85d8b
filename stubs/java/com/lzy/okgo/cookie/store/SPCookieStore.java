/*
 * Stand-in for OkGo's SPCookieStore (com.lzy.net:okgo, not served): cookies kept in memory and
 * in a SharedPreferences file, so they outlive the process. Expired cookies are dropped.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {
    private static final String PREFS = "okgo_cookie";
    private static final String SEP = "|";

    private final SharedPreferences prefs;
    /** Preference key ("host|name|domain|path") -> cookie. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String key = e.getKey();
            int cut = key.indexOf(SEP);
            HttpUrl origin = cut > 0 ? HttpUrl.parse("http://" + key.substring(0, cut) + "/") : null;
            Cookie cookie = origin != null && e.getValue() instanceof String
                    ? Cookie.parse(origin, (String) e.getValue()) : null;
            if (cookie != null) {
                cookies.put(key, cookie);
            }
        }
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = url.host() + SEP + cookie.name() + SEP + cookie.domain() + SEP + cookie.path();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    /**
     * Every stored cookie is checked with Cookie.matches(url) here, so a cookie saved from one
     * host can go to another host the cookie's domain covers. OkGo's store returns only the
     * cookies saved under url.host(), without that check.
     */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = null;
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> e = it.next();
            if (e.getValue().expiresAt() < now) {
                it.remove();
                editor = editor == null ? prefs.edit() : editor;
                editor.remove(e.getKey());
            } else if (e.getValue().matches(url)) {
                result.add(e.getValue());
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return result;
    }
}
