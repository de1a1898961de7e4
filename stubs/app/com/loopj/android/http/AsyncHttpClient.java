package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the asynchronous HTTP client that the app was built with (a changed copy of an
 * Android async HTTP library). Requests run on worker threads over Apache HttpClient and their
 * results reach the handler on the main thread. Before a body is delivered the handler's
 * checkResponseBeforeAsync is asked on the worker thread; true means the session was lost, so the
 * handler's waitForSession waits for a new one and the request is sent again.
 */
public class AsyncHttpClient {
    private final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
    private final HttpContext httpContext = new BasicHttpContext();
    private final Map<String, String> headers = new HashMap<String, String>();
    private final Map<Context, List<Request>> requests = new HashMap<Context, List<Request>>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sets the cookie store that every request reads and fills. */
    public void setCookieStore(CookieStore cookieStore) {
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    /** Adds a header sent with every later request. */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Connection and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
    }

    /** GET; the app passes no parameters. */
    public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // The params are ignored here, unlike the library's get, which adds them to the url as a
        // query string.
        send(context, new HttpGet(url), handler);
    }

    /** POST of the entity, with the given content type. */
    public void post(Context context, String url, Header[] extraHeaders, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        HttpPost post = new HttpPost(url);
        if (extraHeaders != null) {
            post.setHeaders(extraHeaders);
        }
        if (entity != null) {
            post.setEntity(entity);
        }
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        send(context, post, handler);
    }

    /** Cancels the requests sent with this context: none of their callbacks run afterwards. */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is ignored: a running request's thread is never interrupted,
        // unlike the library, which may interrupt it; only the callbacks are dropped.
        synchronized (requests) {
            List<Request> list = requests.remove(context);
            if (list != null) {
                for (Request request : list) {
                    request.cancelled = true;
                }
            }
        }
    }

    private void send(Context context, HttpUriRequest request, AsyncHttpResponseHandler handler) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        Request job = new Request(context, request, handler);
        synchronized (requests) {
            if (!requests.containsKey(context)) {
                requests.put(context, new ArrayList<Request>());
            }
            requests.get(context).add(job);
        }
        pool.execute(job);
    }

    private final class Request implements Runnable {
        private final Context context;
        private final HttpUriRequest request;
        private final AsyncHttpResponseHandler handler;
        private volatile boolean cancelled;

        Request(Context context, HttpUriRequest request, AsyncHttpResponseHandler handler) {
            this.context = context;
            this.request = request;
            this.handler = handler;
            post(new Runnable() {
                public void run() {
                    Request.this.handler.onStart();
                }
            });
        }

        private void post(Runnable callback) {
            if (handler == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    if (!cancelled) {
                        callback.run();
                    }
                }
            });
        }

        public void run() {
            try {
                while (!cancelled) {
                    HttpResponse response = client.execute(request, new BasicHttpContext(httpContext));
                    final int status = response.getStatusLine().getStatusCode();
                    final Header[] responseHeaders = response.getAllHeaders();
                    final String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status >= 300) {
                        final String reason = response.getStatusLine().getReasonPhrase();
                        post(new Runnable() {
                            public void run() {
                                handler.onFailure(new HttpResponseException(status, reason), body);
                            }
                        });
                        break;
                    }
                    if (handler == null || !handler.checkResponseBeforeAsync(body)) {
                        post(new Runnable() {
                            public void run() {
                                handler.onSuccess(status, responseHeaders, body);
                            }
                        });
                        break;
                    }
                    // the session was lost: wait for a new one, then send the request again
                    handler.waitForSession();
                }
            } catch (final Exception e) {
                post(new Runnable() {
                    public void run() {
                        handler.onFailure(e, null);
                    }
                });
            } finally {
                synchronized (requests) {
                    List<Request> list = requests.get(context);
                    if (list != null) {
                        list.remove(this);
                    }
                }
                post(new Runnable() {
                    public void run() {
                        handler.onFinish();
                    }
                });
            }
        }
    }
}
