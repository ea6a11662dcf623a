// Stand-in for the okhttputils library's cookie store. Cookies set by the login URL's reply (the
// session) are kept in LoggerInterceptorPreference (so a login carries over and removeCookie logs
// out); other cookies are kept in memory. Without that preference store, all stay in memory.
package com.lzy.okhttputils.cookie;

import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SessionCookieJar implements CookieJar {
    private final Map<String, Cookie> memory = new LinkedHashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        LoggerInterceptorPreference store = store();
        if (store != null && !store.getLoginUrl().isEmpty() && url.toString().startsWith(store.getLoginUrl())) {
            Map<String, Cookie> session = new LinkedHashMap<>();
            for (Cookie c : parse(url, store.getMyCookie())) session.put(c.name(), c);
            for (Cookie c : cookies) session.put(c.name(), c);
            StringBuilder sb = new StringBuilder();
            for (Cookie c : session.values()) {
                if (c.expiresAt() < System.currentTimeMillis()) continue;
                if (sb.length() > 0) sb.append("; ");
                sb.append(c.name()).append('=').append(c.value());
            }
            store.setMyCookie(sb.toString());
            return;
        }
        for (Cookie c : cookies) memory.put(c.domain() + "|" + c.name(), c);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, Cookie> result = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (Cookie c : new ArrayList<>(memory.values())) {
            if (c.expiresAt() < now) {
                memory.remove(c.domain() + "|" + c.name());
            } else if (c.matches(url)) {
                result.put(c.name(), c);
            }
        }
        LoggerInterceptorPreference store = store();
        if (store != null) {
            for (Cookie c : parse(url, store.getMyCookie())) result.put(c.name(), c);
        }
        return new ArrayList<>(result.values());
    }

    private static List<Cookie> parse(HttpUrl url, String header) {
        List<Cookie> list = new ArrayList<>();
        if (header == null || header.isEmpty()) return list;
        for (String part : header.split("; ")) {
            Cookie c = Cookie.parse(url, part);
            if (c != null) list.add(c);
        }
        return list;
    }

    private static LoggerInterceptorPreference store() {
        try {
            return LoggerInterceptorPreference.getInstance();
        } catch (RuntimeException notInitialised) {
            return null;
        }
    }
}
