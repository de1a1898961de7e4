/*
 * Sysabex variant of the shared login screen. onCreate relabels the inherited inputs, caps the
 * user name at 10 characters and pre-fills the form when a token is stored. onClick builds a
 * CodeLoginHandler and sends it either token-based Credentials or the typed user name and
 * password. Its callbacks share one progress dialog and show a toast per outcome. On success they
 * store the typed user name and close the screen; onCode200 wipes the stored session instead.
 */
package com.sysabex.connected.camera;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.model.Credentials;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.CodeLoginHandler;

/**
 * Login screen for Sysabex accounts; reuses a stored token when the user name is unchanged.
 */
public class SysabexLoginActivity extends LoginActivity implements View.OnClickListener {

    /**
     * Holds the stored token read in onCreate, not a user name; onClick sends it as the token when
     * the shown user name is unchanged.
     */
    private String savedUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usernameInput.setHint(R.string.sysabex_login_act_userhint);
        // Setting this array replaces any filters the field had, leaving only the 10-character
        // limit.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        usernameInput.setFilters(FilterArray);
        passwordInput.setHint(R.string.sysabex_login_act_passhint);
        Analytics.startActivityTracking(this, "Login Sysabex", "/LoginSysabex");
        // set listeners
        loginButton.setOnClickListener(this);

        savedUsername = AppPreferences.getInstance(getApplicationContext()).getToken();
        // The form is pre-filled only when a token is stored: remember-me is on, the stored user
        // name is shown, and the password field gets a fixed string that onClick skips while the
        // user name is unchanged.
        if (!TextUtils.isEmpty(savedUsername)) {
            rememberMeToggle.setChecked(true);
            usernameInput.setText(AppPreferences.getInstance(SysabexLoginActivity.this).getUserName());
            passwordInput.setText("thispasswordisfake");
        }
        sysabexLoginButton.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == loginButton.getId()) {
            CodeLoginHandler sysabexLoginHandler = new CodeLoginHandler(this) {
                // Assigned in onLoginStarted; every other callback cancels it, so it must exist by
                // then.
                private ProgressDialog progressDialog;

                @Override
                public void onLoginStarted() {
                    progressDialog = new ProgressDialog(view.getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    progressDialog.setMessage(SysabexLoginActivity.this.getResources().getString(R.string.sysabex_login_act_doinglogin));
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    if (throwable instanceof ApiException) {
                        SysabexLoginActivity.this.showToast(((ApiException) throwable).getMessage());
                    } else {
                        SysabexLoginActivity.this.showToast(R.string.sysabex_login_act_notgetcontract);
                    }
                    progressDialog.cancel();
                }

                @Override
                public void onRetry() {
                    SysabexLoginActivity.this.showToast(R.string.sysabex_login_act_faillogin);
                    progressDialog.cancel();
                }

                @Override
                public void onCode1() {
                    SysabexLoginActivity.this.showToast(R.string.sysabex_login_act_passexpire);
                    progressDialog.cancel();
                }

                @Override
                public void onFinished() {
                    progressDialog.cancel();
                    // onClick compares the field with this stored user name, so keeping it lets
                    // the next visit take the token path.
                    AppPreferences.getInstance(SysabexLoginActivity.this.getApplicationContext()).setUserName(SysabexLoginActivity.this.usernameInput.getText().toString());
                    SysabexLoginActivity.this.finish();
                }


                @Override
                public void onCode2() {
                    SysabexLoginActivity.this.showToast(R.string.sysabex_login_act_wronguserorpass);
                    progressDialog.cancel();
                }

                @Override
                public void onError(String s, Throwable throwable) {
                    if (throwable instanceof ApiException) {
                        SysabexLoginActivity.this.showToast(((ApiException) throwable).getMessage());
                    } else {
                        SysabexLoginActivity.this.showToast(R.string.sysabex_login_act_failwhenlogin);
                    }
                    progressDialog.cancel();
                }

                @Override
                public void onCode200() {
                    // The stored user name, token and secret are cleared along with both fields,
                    // so the user has to type credentials again; the dialog is cancelled first.
                    progressDialog.cancel();
                    SysabexLoginActivity.this.showToast(R.string.sysabex_login_act_relogin);
                    AppPreferences.getInstance(SysabexLoginActivity.this.getApplicationContext()).setUserName(null);
                    AppPreferences.getInstance(SysabexLoginActivity.this.getApplicationContext()).setToken(null);
                    AppPreferences.getInstance(SysabexLoginActivity.this.getApplicationContext()).setSecret(null);
                    // clear the entered user name and password
                    SysabexLoginActivity.this.usernameInput.setText("");
                    SysabexLoginActivity.this.passwordInput.setText("");
                }
            };

            // Example: with a token stored and the field showing the stored name, the token and
            // secret are sent with a null user name and password. Changing the name falls through
            // to the typed path, which needs isInputComplete.
            if ((TextUtils.isEmpty(savedUsername) == false) && AppPreferences.getInstance(getApplicationContext()).getUserName().equals(SysabexLoginActivity.this.usernameInput.getText().toString())) {
                Credentials credentials = new Credentials();
                credentials.setUsername(null);
                credentials.setPassword(null);
                // Remember follows the toggle here, while Splash always sends true.
                credentials.setRemember(rememberMeToggle.isChecked());
                credentials.setToken(savedUsername);
                credentials.setSecret(AppPreferences.getInstance(getApplicationContext()).getSecret());
                sysabexLoginHandler.login(credentials);

            } else {
                if (isInputComplete()) {
                    // A typed login sets token and secret to null, the mirror image of the token
                    // branch above.
                    Credentials creds = new Credentials();
                    creds.setUsername(usernameInput.getText().toString());
                    creds.setPassword(passwordInput.getText().toString());
                    creds.setRemember(rememberMeToggle.isChecked());
                    creds.setToken(null);
                    creds.setSecret(null);
                    sysabexLoginHandler.login(creds);
                } else {
                    this.showToast(R.string.sysabex_login_act_mandatoryareas);
                }
            }
        }
        // Called for every click, after any login request has been started.
        super.onClick(view);
    }
}
