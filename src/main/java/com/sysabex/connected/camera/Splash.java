/*
 * Tries an automatic login when the app starts and routes to the matching screen. onStart picks
 * one path: a stored token goes to CodeLoginHandler with the stored secret; otherwise a stored SOL
 * user name goes to WebLoginHandler with the stored SOL password; otherwise LoginSelectionActivity
 * opens. Each handler's failure callbacks show a toast and open the manual login screen for that
 * account type, then finish the splash. The session-timeout flag from the launching intent is
 * passed to both handlers.
 */
package com.sysabex.connected.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.model.Credentials;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.CodeLoginHandler;
import com.sysabex.connected.camera.util.WebLoginHandler;

public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tracking is initialised here, before the first activity is tracked.
        Analytics.initTracking(this, "Splash", "/Splash");
        Analytics.startActivityTracking(this, "Splash", "/Splash");
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Defaults to false when the launching intent lacks the extra.
        boolean isForSessionTimout = getIntent().getBooleanExtra("extra.for.session.timeout", false);
        String codeAuthToken = AppPreferences.getInstance(getApplicationContext()).getToken();
        String solUserName = AppPreferences.getInstance(getApplicationContext()).getSolUsername();
        // The token check comes first, so when both a token and a SOL user name are stored, only
        // the Sysabex login is tried.
        if (!TextUtils.isEmpty(codeAuthToken)) {
            // first try sysabex login
            CodeLoginHandler codeLoginHandler = new CodeLoginHandler(this, isForSessionTimout) {

                // Replaces the splash with the manual Sysabex login; finish removes the splash
                // from the back stack.
                protected void openSysabexLogin() {
                    Intent intent = new Intent(Splash.this.getApplicationContext(), SysabexLoginActivity.class);
                    Splash.this.startActivity(intent);
                    Splash.this.finish();
                }

                @Override
                public void onFinished() {
                    Splash.this.finish();
                }

                @Override
                public void onFailure(Throwable throwable, String requestTag) {
                    if (throwable instanceof ApiException) {
                        Splash.this.showToast(((ApiException) throwable).getMessage());
                    } else {
                        Splash.this.showToastResource(R.string.splash_act_errordoinglogin);

                    }
                    // Any failure leads the user to the manual Sysabex login.
                    openSysabexLogin();
                }

                @Override
                public void onError(String requestTag, Throwable throwable) {
                    if (throwable instanceof ApiException) {
                        Splash.this.showToast(((ApiException) throwable).getMessage());
                        openSysabexLogin();
                    } else {
                        Splash.this.showToastResource(R.string.splash_act_errordoinglogin);
                        openSysabexLogin();
                    }
                }

                @Override
                public void onCode1() {
                    Splash.this.showToastResource(R.string.splash_act_passexpire);
                    openSysabexLogin();
                }

                @Override
                public void onCode2() {
                    Splash.this.showToastResource(R.string.splash_act_wronguserorpass);
                    openSysabexLogin();
                }

                @Override
                public void onRetry() {
                    Splash.this.showToastResource(R.string.splash_act_faillogin);
                    openSysabexLogin();
                }

                @Override
                public void onCode200() {
                    Splash.this.showToastResource(R.string.splash_act_relogin);
                    AppPreferences appPreferences = AppPreferences.getInstance(Splash.this.getApplicationContext());
                    appPreferences.setUserName(null);
                    appPreferences.setToken(null);
                    appPreferences.setSecret(null);
                }

            };

            // Token login: user name and password stay null, the token and secret come from
            // preferences, and remember is set.
            Credentials credentials = new Credentials();
            credentials.setUsername(null);
            credentials.setPassword(null);
            credentials.setRemember(true);
            credentials.setToken(codeAuthToken);
            credentials.setSecret(AppPreferences.getInstance(getApplicationContext()).getSecret());

            codeLoginHandler.login(credentials);
        } else if (!TextUtils.isEmpty(solUserName)) {
            // sysabex login shared pref is empty but
            // we have sol credential
            WebLoginHandler solLoginHandler = new WebLoginHandler(this, isForSessionTimout) {

                // As in the Sysabex case, opens the manual SOL login and drops the splash.
                private void openSolLogin() {
                    Intent intent = new Intent(Splash.this.getApplicationContext(), SolLoginActivity.class);
                    Splash.this.startActivity(intent);
                    Splash.this.finish();
                }


                @Override
                public void onLoginFailed() {
                    Splash.this.showToastResource(R.string.splash_act_faillogin);
                    openSolLogin();
                }


                @Override
                public void onError(String s, Throwable throwable) {
                    if (throwable instanceof ApiException) {
                        Splash.this.showToast(((ApiException) throwable).getMessage());
                    } else {
                        Splash.this.showToastResource(R.string.splash_act_failwhenlogin);
                    }
                    openSolLogin();
                }

                @Override
                public void onTermsRequired() {
                    Splash.this.showToastResource(R.string.splash_act_wronguserorpass);
                    openSolLogin();
                }

                @Override
                public void onFinished() {
                    Splash.this.finish();
                }
            };

            // Remember is always true here, unlike the manual screens, which read their toggle.
            solLoginHandler.login(solUserName.toString(), AppPreferences.getInstance(getApplicationContext()).getSolPass(), true);


        } else {
            // No stored credentials of either kind, so the user chooses a login type.
            Intent intent = new Intent(getApplicationContext(), LoginSelectionActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Toasts use the application context, so they still show after finish runs in the same
     * callback.
     */
    public void showToast(String toast) {
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resource-id variant of showToast, used for the handlers' fixed messages.
     */
    public void showToastResource(int stringResource) {
        Toast.makeText(getApplicationContext(), stringResource, Toast.LENGTH_SHORT).show();
    }

}
