package com.loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Stand-in for the async HTTP client's persistent cookie store: the cookies are kept in the app's
 * shared preferences, so they last across runs.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String KEY = "cookies";
    private final BasicCookieStore cookies = new BasicCookieStore();
    private final SharedPreferences preferences;

    @SuppressWarnings("unchecked")
    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        // All cookies are kept as one Java-serialized list under a single key. The library's store
        // instead saves each cookie under its own key and drops expired cookies on load; here no
        // expired cookie is cleared when the store is read back.
        String stored = preferences.getString(KEY, null);
        if (stored != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
                for (Cookie cookie : (List<Cookie>) in.readObject()) {
                    cookies.addCookie(cookie);
                }
            } catch (Exception ex) {
                preferences.edit().remove(KEY).commit();
            }
        }
    }

    public synchronized void addCookie(Cookie cookie) {
        cookies.addCookie(cookie);
        save();
    }

    public synchronized List<Cookie> getCookies() {
        return cookies.getCookies();
    }

    public synchronized boolean clearExpired(Date date) {
        boolean cleared = cookies.clearExpired(date);
        save();
        return cleared;
    }

    public synchronized void clear() {
        cookies.clear();
        save();
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new ArrayList<Cookie>(cookies.getCookies()));
            out.close();
            preferences.edit().putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception ex) {
            preferences.edit().remove(KEY).commit();
        }
    }
}
