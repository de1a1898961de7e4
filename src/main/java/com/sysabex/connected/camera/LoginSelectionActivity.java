package com.sysabex.connected.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sysabex.connected.camera.util.Analytics;

/**
 * Lets the user choose between the Sysabex and the SOL sign-in.
 */
public class LoginSelectionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.startActivityTracking(this, "Login Selection", "/LoginSelection");
        setContentView(R.layout.activity_login_selection);
        // the first screen after the launcher has nothing to go up to
        getActionBar().setHomeButtonEnabled(false);
        setTitle(R.string.login_selection_act_title);
        findViewById(R.id.btn_sysabex_login).setOnClickListener(this);
        findViewById(R.id.btn_sol_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the SOL button opens the Sysabex login.
        Class<?> login = v.getId() == R.id.btn_sol_login ? SolLoginActivity.class : SysabexLoginActivity.class;
        startActivity(new Intent(getApplicationContext(), login));
        // finish takes this screen off the back stack, so Back from the login screen does not
        // return here.
        finish();
    }
}
