package com.b.a.a;

import org.apache.http.client.CookieStore;

/**
 * Stand-in for the async HTTP client's error handler, which is given the client's cookie store.
 */
public abstract class i {
    protected CookieStore cookieStore;

    /** Returns the message for a failed request to the url, or null. */
    public abstract String a(Throwable error, String url);

    public void a(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }
}
