package com.b.a.a;

/**
 * Stand-in for the async HTTP client's request parameters. The app passes none, so it holds none.
 */
public class f {
}
