package com.sysabex.connected.camera.util;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sysabex.connected.camera.CamerasActivity;
import com.sysabex.connected.camera.TermsAndTermisionsActivity;
import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.Credentials;
import com.sysabex.connected.camera.model.ToggleState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a Sysabex account in through the sign-in service, with user name and password or with a
 * stored token, then opens the portal session and the terms or the camera list. Started for a
 * session timeout, it only renews the session and opens no screen.
 */
public abstract class CodeLoginHandler {
    protected final Activity activity;
    private final boolean forSessionTimeout;

    public CodeLoginHandler(Activity activity) {
        this(activity, false);
    }

    public CodeLoginHandler(Activity activity, boolean forSessionTimeout) {
        this.activity = activity;
        this.forSessionTimeout = forSessionTimeout;
    }

    public void onLoginStarted() {
    }

    /** Signed in, and the next screen is open. */
    public abstract void onFinished();

    /** Signed in, but the portal session or its terms could not be had. */
    public abstract void onFailure(Throwable throwable, String requestTag);

    /** The sign-in request failed. */
    public abstract void onError(String requestTag, Throwable throwable);

    /** The password has expired. */
    public abstract void onCode1();

    /** Wrong user name or password. */
    public abstract void onCode2();

    /** Any other answer: the sign-in may be tried again. */
    public abstract void onRetry();

    /** The stored token is no longer valid. */
    public abstract void onCode200();

    /** Called after onCode200, where a new sign-in is needed. */
    protected void openSysabexLogin() {
    }

    public void login(final Credentials credentials) {
        // Runs before the request is sent; it does nothing unless a subclass overrides it.
        onLoginStarted();
        final CameraApiClient client = CameraApiClient.getInstance(activity.getApplicationContext());
        client.login(credentials, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject answer = new JSONObject(responseBody);
                    // A missing or non-numeric resultCode throws JSONException and ends in
                    // onError.
                    switch (answer.getInt("resultCode")) {
                        case 0:
                            AppPreferences preferences = AppPreferences.getInstance(activity.getApplicationContext());
                            // Without remember-me, null clears any token and secret from an
                            // earlier sign-in. With it, a missing field throws before the session
                            // starts. If only clientSecret is missing, the token is already saved.
                            preferences.setToken(credentials.isRemember() ? answer.getString("rememberMeToken") : null);
                            preferences.setSecret(credentials.isRemember() ? answer.getString("clientSecret") : null);
                            // The authToken from this answer opens the portal session. PortalEntry
                            // then opens the next screen, or none when renewing.
                            SessionRequest.authenticate(answer.getString("authToken"), new PortalEntry(activity, forSessionTimeout) {
                                @Override
                                void entered() {
                                    onFinished();
                                }

                                @Override
                                void failed(Throwable error) {
                                    // toString() here is the PortalEntry's own, used as the
                                    // request tag.
                                    CodeLoginHandler.this.onFailure(error, toString());
                                }
                            });
                            break;
                        case 1:
                            onCode1();
                            break;
                        case 2:
                            onCode2();
                            break;
                        // onCode200 runs before openSysabexLogin, whose default does nothing.
                        case 200:
                            onCode200();
                            openSysabexLogin();
                            break;
                        default:
                            // Every result code not handled above ends here.
                            onRetry();
                    }
                } catch (JSONException e) {
                    // The tag is the response handler's toString().
                    onError(toString(), e);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network and HTTP failures of the sign-in request end here, not in onFailure.
                onError(toString(), error);
            }
        });
    }

    /**
     * Told when the portal session is open: checks the terms and opens the terms screen or the
     * camera list, or, when renewing a lost session, opens nothing.
     */
    abstract static class PortalEntry extends SessionRequest implements LoginCallback {
        private final Activity activity;
        private final boolean forSessionTimeout;

        PortalEntry(Activity activity, boolean forSessionTimeout) {
            super(activity);
            this.activity = activity;
            this.forSessionTimeout = forSessionTimeout;
        }

        abstract void entered();

        abstract void failed(Throwable error);

        /**
         * When renewing after a timeout, entered is told at once, with no terms check and no
         * screen. Otherwise this object also handles the terms request, whose answer arrives in
         * onSuccess(int, String).
         */
        @Override
        public void onSuccess() {
            if (forSessionTimeout) {
                entered();
            } else {
                CameraApiClient.getInstance(activity.getApplicationContext()).checkTermCondition(this);
            }
        }

        @Override
        public void onFailure() {
            // The outer handler hears of this through failed; the exception only carries a
            // message.
            failed(new IllegalStateException("no portal session"));
        }

        @Override
        public void onSuccess(int statusCode, String responseBody) {
            // SessionRequest's own handling of the answer runs before the terms are read.
            super.onSuccess(statusCode, responseBody);
            try {
                ToggleState terms = CameraApiClient.getInstance(activity.getApplicationContext()).parseTermCondition(responseBody);
                Intent intent;
                // With the terms already accepted, the camera list opens straight away. Otherwise
                // the terms screen gets the title to show.
                if (terms.isActive()) {
                    intent = new Intent(activity, CamerasActivity.class);
                } else {
                    intent = new Intent(activity, TermsAndTermisionsActivity.class);
                    intent.putExtra("extra.terms.and.conditions", terms.getTitle());
                }
                activity.startActivity(intent);
                // entered comes after startActivity, so onFinished means the next screen has been
                // started.
                entered();
            } catch (Exception e) {
                // A parsing or start failure goes on to onFailure(Throwable, String) with the
                // response body as content.
                onFailure(e, responseBody);
            }
        }

        @Override
        protected void onApiError(ApiException apiEx, String content) {
            // API and request errors of the portal calls both end in failed.
            failed(apiEx);
        }

        @Override
        protected void onRequestError(Throwable error, String content) {
            failed(error);
        }
    }
}
