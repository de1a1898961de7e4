package com.loopj.android.http;

/**
 * Stand-in for the async HTTP client's request parameters. The app passes none, so it holds none.
 */
public class RequestParams {
}
