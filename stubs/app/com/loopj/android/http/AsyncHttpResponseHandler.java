package com.loopj.android.http;

import org.apache.http.Header;

/**
 * Stand-in for the response handler of the asynchronous HTTP client (see {@link AsyncHttpClient}).
 * Every callback but checkResponseBeforeAsync and waitForSession runs on the main thread.
 */
public class AsyncHttpResponseHandler {

    /** The request starts. */
    public void onStart() {
    }

    /** Success with the response headers; passes on to onSuccess(int, String). */
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        onSuccess(statusCode, responseBody);
    }

    /** Success. */
    public void onSuccess(int statusCode, String responseBody) {
    }

    /** Failure: the request could not be made or the status was not a success. */
    public void onFailure(Throwable error, String content) {
    }

    /** The request ended, whatever happened. */
    public void onFinish() {
    }

    /** Asked on the worker thread before a body is delivered: true when the session was lost. */
    protected boolean checkResponseBeforeAsync(String responseBody) {
        return false;
    }

    /**
     * Called on the worker thread after checkResponseBeforeAsync said true; returns once a session
     * is open.
     */
    protected void waitForSession() {
    }
}
