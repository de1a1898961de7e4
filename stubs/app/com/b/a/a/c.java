package com.b.a.a;

import org.apache.http.Header;

/**
 * Stand-in for the response handler of the asynchronous HTTP client (see {@link a}). Every
 * callback but b(String) and e() runs on the main thread.
 */
public class c {

    /** The request starts. */
    public void a() {
    }

    /** Success with the response headers; passes on to a(int, String). */
    public void a(int statusCode, Header[] headers, String responseBody) {
        a(statusCode, responseBody);
    }

    /** Success. */
    public void a(int statusCode, String responseBody) {
    }

    /** Failure: the request could not be made or the status was not a success. */
    public void a(Throwable error, String content) {
    }

    /** The request ended, whatever happened. */
    public void b() {
    }

    /** Asked on the worker thread before a body is delivered: true when the session was lost. */
    protected boolean b(String responseBody) {
        return false;
    }

    /** Called on the worker thread after b(String) said true; returns once a session is open. */
    protected void e() {
    }
}
