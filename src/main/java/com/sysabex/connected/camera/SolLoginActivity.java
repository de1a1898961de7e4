/*
 * Runs the SOL variant of the shared login screen. onCreate relabels the inherited inputs and
 * pre-fills the form when a SOL user name is stored. onClick builds a WebLoginHandler whose
 * callbacks drive a progress dialog and toasts. A click either sends the stored SOL user name and
 * password, when the shown user name still equals the stored one, or sends the typed values once
 * isInputComplete passes. A finished login stores the typed user name and closes the screen.
 */
package com.sysabex.connected.camera;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.WebLoginHandler;

public class SolLoginActivity extends LoginActivity {

    /**
     * Stored SOL user name read in onCreate; a non-empty value is what lets onClick send the
     * stored SOL password.
     */
    private String savedUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usernameInput.setHint(R.string.sol_login_act_userhint);
        passwordInput.setHint(R.string.sol_login_act_passhint);
        Analytics.startActivityTracking(this, "Login SOL", "/LoginSOL");
        loginButton.setOnClickListener(this);
        savedUsername = AppPreferences.getInstance(getApplicationContext()).getSolUsername();
        // With a stored SOL user name the form is shown filled: remember-me is on, the stored user
        // name is shown, and the password field gets a fixed string that onClick does not send
        // while the user name is left as shown.
        if (!TextUtils.isEmpty(savedUsername)) {
            rememberMeToggle.setChecked(true);
            usernameInput.setText(AppPreferences.getInstance(SolLoginActivity.this).getUserName());
            passwordInput.setText("thispasswordisfake");
        }
        solLoginButton.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == loginButton.getId()) {
            WebLoginHandler solLoginHandler = new WebLoginHandler(this) {
                // Created in onLoginStarted; the other callbacks cancel it, so they expect the
                // login to have started first.
                private ProgressDialog progressDialog;

                @Override
                public void onLoginStarted() {
                    progressDialog = new ProgressDialog(view.getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    progressDialog.setMessage(SolLoginActivity.this.getResources().getString(R.string.sol_login_act_doinglogin));
                }

                @Override
                public void onLoginFailed() {
                    SolLoginActivity.this.showToast(R.string.sol_login_act_faillogin);
                    progressDialog.cancel();
                }


                @Override
                public void onError(String s, Throwable throwable) {

                    if (throwable instanceof ApiException) {
                        SolLoginActivity.this.showToast(((ApiException) throwable).getMessage());
                    } else {
                        SolLoginActivity.this.showToast(R.string.sol_login_act_erroroccure);
                    }
                    progressDialog.cancel();
                }

                @Override
                public void onTermsRequired() {
                    SolLoginActivity.this.showToast(R.string.sol_login_act_wronguserorpass);
                    progressDialog.cancel();
                }

                @Override
                public void onFinished() {
                    progressDialog.cancel();
                    // Saves the user name as typed; this is the value shown and compared against
                    // on the next visit.
                    AppPreferences.getInstance(SolLoginActivity.this.getApplicationContext()).setUserName(SolLoginActivity.this.usernameInput.getText().toString());
                    SolLoginActivity.this.finish();
                }
            };

            // Example: a SOL user name is stored and the field still shows the stored user name,
            // so the stored SOL password is sent; editing the name sends the typed password
            // instead.
            if ((TextUtils.isEmpty(savedUsername)) == false && AppPreferences.getInstance(getApplicationContext()).getUserName().equals(SolLoginActivity.this.usernameInput.getText().toString())) {
                solLoginHandler.login(savedUsername, AppPreferences.getInstance(getApplicationContext()).getSolPass(), rememberMeToggle.isChecked());
            } else {
                if (isInputComplete()) {
                    solLoginHandler.login(this.usernameInput.getText().toString(), this.passwordInput.getText().toString(), rememberMeToggle.isChecked());
                } else {
                    this.showToast(R.string.sol_login_act_mandatoryareas);
                }
            }
        }
        // Runs for every click, after any login above has been started.
        super.onClick(view);
    }
}
