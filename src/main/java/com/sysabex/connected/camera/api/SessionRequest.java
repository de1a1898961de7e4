/*
 * Base HTTP response handler that can show a loading view in place of an anchor view while a
 * request runs, and that coordinates re-login through static state shared by all instances. When a
 * response carries a redirectUrl, checkResponseBeforeAsync marks the session inactive and blocks
 * on refreshGate. waitForSession, finding no session, closes refreshGate, clears cookies, starts
 * Splash and blocks on sessionReadyGate. openSession, or either outcome of registerToken's sdk
 * call, releases both gates. Failures go to onApiError or onRequestError, then always to
 * afterError.
 */
package com.sysabex.connected.camera.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sysabex.connected.camera.R;
import com.sysabex.connected.camera.Splash;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionRequest extends AsyncHttpResponseHandler {
    private static String authToken;
    /**
     * Overwritten by every constructor, so the static helpers use the context of the most recently
     * built request.
     */
    protected static Context appContext;
    /**
     * waitForSession reads this flag to decide whether to block; openSession and a successful sdk
     * call set it true.
     */
    private static volatile boolean sessionActive = false;
    /**
     * Both gates start open, so nothing blocks until waitForSession closes them.
     */
    private static OpenGate refreshGate = new OpenGate(true);
    private static OpenGate sessionReadyGate = new OpenGate(true);

    private String requestTag = "";
    private static int requestCounter;

    protected View anchorView;
    private View progressView;
    private boolean matchSize = false;

    public SessionRequest(Context context) {
        appContext = context;
        // Numbers the tags used in log lines, e.g. the first context-only request is "asyncReq 0";
        // the view constructors leave the tag empty.
        this.requestTag = "asyncReq " + requestCounter++;
    }

    public SessionRequest(Context context, View anchorView) {
        this(context, anchorView, false);
    }

    public SessionRequest(Context context, View anchorView, boolean matchSize) {
        appContext = context;
        this.anchorView = anchorView;
        this.matchSize = matchSize;
    }

    @Override
    public String toString() {
        return requestTag;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.anchorView != null) {
            progressView = LayoutInflater.from(this.anchorView.getContext())
                    .inflate(R.layout.progress_loading, null);

            swapWithProgress(anchorView, progressView);
        }
    }

    /**
     * Moves the second view into the first's slot in its parent, with the same child index,
     * LayoutParams object and id, then fades it in; nothing happens if the first view has no
     * parent.
     */
    private void swapWithProgress(View anchorView2, View progressView2) {
        ViewGroup parent = (ViewGroup) anchorView2.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(anchorView2);

            LayoutParams layoutParams = anchorView2.getLayoutParams();

            // Freezes the current size into the shared params, e.g. a 200x48 px anchor gives a
            // 200x48 progress view, and the anchor keeps that fixed size after the swap back.
            if (matchSize) {
                int height = anchorView2.getHeight();
                int width = anchorView2.getWidth();
                layoutParams.height = height;
                layoutParams.width = width;
            }

            parent.removeView(anchorView2);
            progressView2.setLayoutParams(layoutParams);
            progressView2.setId(anchorView2.getId());
            parent.addView(progressView2, index);

            Animation animation = AnimationUtils.loadAnimation(appContext, android.R.anim.fade_in);
            progressView2.startAnimation(animation);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (this.anchorView != null)
            swapWithProgress(progressView, anchorView);
    }

    /**
     * This will check if the response is asking for new authentication and,
     * if so, wait until the session has been renewed.
     * 
     * @param responseString
     *            The result of the remote call.
     * @return <code>true</code> if the response is asking for new
     *         authentication.
     */
    @Override
    protected boolean checkResponseBeforeAsync(String responseString) {
        // Worked cases: {"redirectUrl":"/login"} gives true; {} or an empty redirectUrl gives an
        // empty optString and false; a non-JSON body throws JSONException, which is swallowed, so
        // false.
        boolean authRequired = false;

        AppLog.logInfo("checkResponseBeforeAsync = " + responseString);
        JSONObject response;
        try {
            response = new JSONObject(responseString);
            String redirectUrl = response.optString("redirectUrl");
            authRequired = !TextUtils.isEmpty(redirectUrl);

            if (authRequired) {
                AppLog.logInfo(this + " will wait for NO session");
                // This is cleared before waiting so that waitForSession sees that there is no session.
                sessionActive = false;
                // Returns at once while refreshGate is open; it blocks only after waitForSession
                // has closed it, until a session outcome releases it.
                refreshGate.await();
                AppLog.logInfo(this + " WAITED for NO session");
            }
        } catch (JSONException jex) {
        } catch (InterruptedException e) {
            AppLog.logException(e);
            // authRequired is already true here, so an interrupted wait still reports that
            // authentication was required.
            Thread.currentThread().interrupt();
        }

        return authRequired;
    }

    public static void authenticate(String authToken, final LoginCallback callback) {
        SessionRequest.authToken = authToken;
        AppLog.logInfo("AuthToken received");

        registerToken(authToken, callback);
    }

    /**
     * Opening both gates wakes every request blocked in checkResponseBeforeAsync or waitForSession.
     */
    public static void openSession(final LoginCallback callback) {
        // The flag is written before the gates open so threads woken in waitForSession already
        // read it as true.
        sessionActive = true;
        refreshGate.release();
        sessionReadyGate.release();

        if (callback != null)
            callback.onSuccess();
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);

        // Exactly one abstract handler runs, chosen by the error's type, and afterError follows
        // either way.
        if (error instanceof ApiException)
            onApiError((ApiException) error, content);
        else
            onRequestError(error, content);

        afterError(error, content);
    }

    protected abstract void onApiError(ApiException apiEx, String content);

    protected abstract void onRequestError(Throwable error, String content);

    @SuppressWarnings("unused")
    protected void afterError(Throwable error, String content) {

    }

    @Override
    protected void waitForSession() {
        if (sessionActive)
            AppLog.logInfo(this + " noticed there is session");
        else {
            AppLog.logInfo(this + " noticed there is NO session");

            // Closed before Splash starts so requests whose responses demand re-authentication
            // from now on block until the session is settled.
            refreshGate.close();

            CameraApiClient.getInstance(getAppContext()).clearCookies();

            Intent intent = new Intent(getAppContext(), Splash.class);
            intent.putExtra("extra.for.session.timeout", true);
            getAppContext().startActivity(intent);

            sessionReadyGate.close();

            try {
                AppLog.logInfo(this + " will wait for getting SESSION");
                // sessionActive after this wait tells success (true) from a failed sdk call (left
                // false).
                sessionReadyGate.await();
                AppLog.logInfo(this + " WAITED for getting SESSION");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            if (sessionActive)
                AppLog.logInfo(this + " has session");
            else
                AppLog.logInfo(this + " dont has session");
        }
    }

    /**
     * Relies on appContext already set by an earlier constructor, because getAppContext is read
     * before the inner request is built.
     */
    protected static void registerToken(final String authToken, final LoginCallback callback) {

        CameraApiClient.getInstance(getAppContext()).resetCookies();
        CameraApiClient.getInstance(getAppContext()).setHeader("TCELL-SDK-TOKEN", authToken);

        CameraApiClient.getInstance(getAppContext())
                .get("sdk", null,
                        new SessionRequest(getAppContext()) {

                            @Override
                            public void onSuccess(int statusCode, String responseString) {
                                super.onSuccess(statusCode, responseString);

                                AppLog.logInfo(statusCode + " : : " + responseString);
                                sessionActive = true;
                                refreshGate.release();
                                sessionReadyGate.release();

                                if (callback != null)
                                    callback.onSuccess();
                            }

                            @Override
                            protected void onRequestError(Throwable error, String content) {

                            }

                            @Override
                            protected void onApiError(ApiException apiEx, String content) {

                            }

                            // The empty handlers above leave all failure work here; the gates are
                            // released so blocked requests resume, but sessionActive is left
                            // unchanged.
                            @Override
                            protected void afterError(Throwable error, String content) {
                                super.afterError(error, content);

                                AppLog.logError(content, error);
                                refreshGate.release();
                                sessionReadyGate.release();

                                if (callback != null)
                                    callback.onFailure();
                            }
                        });
    }

    private static Context getAppContext() {
        return appContext;
    }
}
