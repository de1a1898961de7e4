package com.loopj.android.http;

import org.apache.http.client.CookieStore;

/**
 * Stand-in for the async HTTP client's error handler, which is given the client's cookie store.
 */
public abstract class ErrorHandler {
    protected CookieStore cookieStore;

    /** Returns the message for a failed request to the url, or null. */
    public abstract String getErrorMessage(Throwable error, String url);

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }
}
