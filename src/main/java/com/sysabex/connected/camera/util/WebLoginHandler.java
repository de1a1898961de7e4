package com.sysabex.connected.camera.util;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * Signs a SOL account in through the portal's web login, then opens the portal session and the
 * terms or the camera list. Started for a session timeout, it only renews the session and opens no
 * screen.
 */
public abstract class WebLoginHandler {
    protected final Activity activity;
    private final boolean forSessionTimeout;

    public WebLoginHandler(Activity activity) {
        this(activity, false);
    }

    public WebLoginHandler(Activity activity, boolean forSessionTimeout) {
        this.activity = activity;
        this.forSessionTimeout = forSessionTimeout;
    }

    public void onLoginStarted() {
    }

    /** The portal answered without opening a session. */
    public abstract void onLoginFailed();

    /** The login request failed, or the session or its terms could not be had. */
    public abstract void onError(String requestTag, Throwable throwable);

    /** Wrong user name or password. */
    public abstract void onTermsRequired();

    /** Signed in, and the next screen is open. */
    public abstract void onFinished();

    public void login(final String username, final String password, final boolean remember) {
        onLoginStarted();
        final CameraApiClient client = CameraApiClient.getInstance(activity.getApplicationContext());
        client.loginWeb(username, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    // Anything but exactly "success", null included, counts as a refused sign-in.
                    // A parse that throws ends in onError instead.
                    if (!"success".equals(client.parseSuccessMessage(responseBody))) {
                        onLoginFailed();
                        return;
                    }
                } catch (Exception e) {
                    onError(toString(), e);
                    return;
                }
                AppPreferences preferences = AppPreferences.getInstance(activity.getApplicationContext());
                // The credentials are saved only after the portal accepted them, and before the
                // session opens, so a later session failure keeps them. Without remember-me, both
                // are cleared.
                preferences.setSolCredentials(remember ? username : null, remember ? password : null);
                // No token is involved here, so the session is opened directly, with the same
                // PortalEntry screen logic as the code sign-in.
                SessionRequest.openSession(new CodeLoginHandler.PortalEntry(activity, forSessionTimeout) {
                    @Override
                    void entered() {
                        onFinished();
                    }

                    @Override
                    void failed(Throwable error) {
                        // The tag is the PortalEntry's toString().
                        onError(toString(), error);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only an HTTP 401 leads to onTermsRequired; every other failure goes to onError.
                if (error instanceof HttpResponseException
                        && ((HttpResponseException) error).getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    onTermsRequired();
                } else {
                    onError(toString(), error);
                }
            }
        });
    }
}
