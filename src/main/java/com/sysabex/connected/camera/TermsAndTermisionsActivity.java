/*
 * Shows terms text passed in the intent as HTML and records the user's answer. Accept shows a
 * progress dialog and sends approval through CameraApiClient. Success opens CamerasActivity, an
 * error logs and returns to LoginSelectionActivity, and both close this screen. Decline only
 * records an analytics event and finishes.
 */
package com.sysabex.connected.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.AppLog;

public class TermsAndTermisionsActivity extends BaseActivity implements View.OnClickListener {

    private Button acceptButton;
    private Button declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.startActivityTracking(this, "Terms and Conditions", "/TermsAndConditions");
        setContentView(R.layout.activity_terms_and_termisions);
        this.getActionBar().setHomeButtonEnabled(false);


        String termsAndCondition = null;
        if (getIntent().hasExtra("extra.terms.and.conditions")) {
            termsAndCondition = getIntent().getStringExtra("extra.terms.and.conditions");
        }

        TextView text = (TextView) this.findViewById(R.id.text_term_and_conditions);
        // The extra is parsed as HTML, so markup in the terms is rendered rather than shown
        // literally.
        text.setText(Html.fromHtml(termsAndCondition));

        this.getActionBar().setDisplayShowTitleEnabled(false);

        // acceptButton and declineButton button
        acceptButton = (Button) findViewById(R.id.button_accept);
        declineButton = (Button) findViewById(R.id.button_decline);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        setTitle(R.string.termsandtermissions_act_title);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == acceptButton.getId()) {
            // Final so the anonymous request callbacks below can dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.termsandtermissions_act_sendingdecision));
            progressDialog.show();
            // true sends acceptance; this request is made only from the accept button.
            CameraApiClient.getInstance(getApplicationContext()).approveTermCondition(true, new SessionRequest(this) {
                @Override
                protected void onRequestError(Throwable throwable, String s) {
                    // The two error hooks only pick the message: a fixed string for request
                    // failures and the server text for API errors. Logging, dismissing and
                    // navigation happen in afterError.
                    TermsAndTermisionsActivity.this.showToast(R.string.unknown_error1);
                }

                @Override
                protected void onApiError(ApiException apiException, String s) {
                    TermsAndTermisionsActivity.this.showToast(apiException.getMessage());
                }


                @Override
                protected void afterError(Throwable throwable, String s) {
                    super.afterError(throwable, s);
                    AppLog.logError(s, throwable);
                    progressDialog.dismiss();
                    // After an error the user is sent back to choose a login type rather than kept
                    // on the terms.
                    Intent intent = new Intent(TermsAndTermisionsActivity.this.getApplicationContext(), LoginSelectionActivity.class);
                    TermsAndTermisionsActivity.this.startActivity(intent);
                    TermsAndTermisionsActivity.this.finish();
                }

                @Override
                public void onSuccess(int i, String s) {
                    // The dialog is dismissed before the base handling runs and before this screen
                    // finishes.
                    progressDialog.dismiss();
                    super.onSuccess(i, s);
                    Intent intent = new Intent(TermsAndTermisionsActivity.this.getApplicationContext(), CamerasActivity.class);
                    TermsAndTermisionsActivity.this.startActivity(intent);
                    TermsAndTermisionsActivity.this.finish();
                }
            });
        } else if (view.getId() == declineButton.getId()) {
            // Declining sends no decision to the API; it records the event and closes the screen.
            Analytics.trackLicenceDecline();
            finish();
        }
    }

}
