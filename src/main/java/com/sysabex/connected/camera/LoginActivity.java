/*
 * Login screen shared by the two login variants. It binds the username, password, remember-me
 * toggle and buttons, maps keyboard actions to focus moves and login, shows the variant's SMS
 * password hint, and lets the user switch to the other variant. The variant is chosen by
 * instanceof checks against SysabexLoginActivity; any other class takes the Sol branch. No
 * listener is set on loginButton here, and isInputComplete is there for subclasses to check before
 * logging in.
 */
package com.sysabex.connected.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sysabex.connected.camera.util.FontManager;

/**
 * Shared login screen; the Sysabex and Sol variants differ only by which switch button is wired
 * and which password hint is shown.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    protected EditText usernameInput;
    protected EditText passwordInput;
    protected Button loginButton;
    protected ToggleButton rememberMeToggle;
    protected Button sysabexLoginButton;
    protected Button solLoginButton;

    /**
     * TextUtils.isEmpty checks only for null or zero length, so a field holding only spaces still
     * counts as filled.
     */
    protected boolean isInputComplete() {
        return !TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(usernameInput.getText());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameInput = (EditText) findViewById(R.id.input_user_name);
        passwordInput = (EditText) findViewById(R.id.input_password);
        rememberMeToggle = (ToggleButton) findViewById(R.id.checkBox_rememberme);
        usernameInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        // Passing 0 turns off the window's enter and exit animations.
        getWindow().setWindowAnimations(0);

        // BaseActivity still set up the action bar; it is simply hidden on this screen.
        getActionBar().hide();

        sysabexLoginButton = (Button) findViewById(R.id.btn_sysabex_login);
        solLoginButton = (Button) findViewById(R.id.btn_sol_login);

        TextView smsText = (TextView) findViewById(R.id.text_sms_for_password);
        // Only the button for the other variant gets a listener, so tapping this variant's own
        // button does nothing.
        if (this instanceof SysabexLoginActivity) {
            solLoginButton.setOnClickListener(this);
            smsText.setText(R.string.login_act_getturkcellpassword);
        } else {
            sysabexLoginButton.setOnClickListener(this);
            smsText.setText(R.string.login_act_getsuperturkcellpassword);
        }
        smsText.setTypeface(FontManager.getInstance(getApplicationContext()).getDemiFont());

        // The input block is faded in each time the screen is created.
        final View linearFadeIn = findViewById(R.id.lineer_fade_in);
        final Animation animFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        linearFadeIn.startAnimation(animFadeIn);
        linearFadeIn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the hint text and font again here resets the hint whenever the screen becomes
        // visible, such as when the user returns from another activity.
        TextView smsText = (TextView) findViewById(R.id.text_sms_for_password);
        if (this instanceof SysabexLoginActivity) {
            smsText.setText(R.string.login_act_getturkcellpassword);
        } else {
            smsText.setText(R.string.login_act_getsuperturkcellpassword);
        }
        smsText.setTypeface(FontManager.getInstance(getApplicationContext()).getDemiFont());
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // The Go key acts like tapping the login button.
            case EditorInfo.IME_ACTION_GO:
                loginButton.performClick();
                break;
            // Next always moves focus to the password field.
            case EditorInfo.IME_ACTION_NEXT:
                passwordInput.requestFocus();
                break;
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs as well.
        return false;
    }

    public void onClick(View v) {
        // Only the switch button was given this listener, but both ids are checked so one handler
        // serves either variant.
        if (v.getId() == solLoginButton.getId() || v.getId() == sysabexLoginButton.getId()) {

            Intent intent = new Intent();
            if (this instanceof SysabexLoginActivity) {
                intent.setClass(v.getContext(), SolLoginActivity.class);
            } else if (this instanceof SolLoginActivity) {
                intent.setClass(v.getContext(), SysabexLoginActivity.class);
            }
            startActivity(intent);
            // Finishing means Back does not return to the variant the user just left.
            finish();
        }
    }
}
