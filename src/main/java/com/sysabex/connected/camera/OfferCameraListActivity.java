/*
 * Loads the upgrade offer for one camera, identified by the "CAMERA_MACID" extra, and lets the
 * user take it. The first request parses the camera's subscription, fills the description, price
 * and detail list, and only then enables the take button. A click sends an add request when the
 * subscription has no status and an upgrade request otherwise. On success it sets
 * MyApplication.pendingRefresh so the camera list reloads, then finishes. Both requests share the
 * error handling of OfferRequest.
 */
package com.sysabex.connected.camera;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.DetailAdapter;
import com.sysabex.connected.camera.model.Offer;
import com.sysabex.connected.camera.model.Subscription;
import com.sysabex.connected.camera.util.Analytics;

/**
 * The upgrade offer of the camera given by "CAMERA_MACID", with its detailed descriptions, and the
 * button that takes it: an upgrade, or a new subscription where the camera has none.
 */
public class OfferCameraListActivity extends BaseActivity implements View.OnClickListener {
    private String macId;
    /**
     * Null until the first request parses it; onClick reads it.
     */
    private Subscription subscription;
    private View takeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.startActivityTracking(this, "Offer", "/Offer");
        setContentView(R.layout.activity_offer_camera_list);
        setTitle(R.string.offer_act_title);
        macId = getIntent().getStringExtra("CAMERA_MACID");
        takeButton = findViewById(R.id.button_take_offer);
        takeButton.setOnClickListener(this);
        // Kept disabled until the offer has loaded, so a click always finds a parsed subscription.
        takeButton.setEnabled(false);
        final ListView details = (ListView) findViewById(R.id.list_offer_details);

        getController().getCameraSubscription(macId, new OfferRequest(details) {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                super.onSuccess(statusCode, responseBody);
                try {
                    subscription = getController().parseCameraDetails(responseBody);
                    Offer offer = subscription.getOfferToUpgrade();
                    ((TextView) findViewById(R.id.text_offer_description)).setText(offer.getDescription());
                    ((TextView) findViewById(R.id.text_pricing)).setText(offer.getOfferPrice());
                    details.setAdapter(new DetailAdapter(OfferCameraListActivity.this, offer.getDetailedDescriptions()));
                    takeButton.setEnabled(true);
                } catch (Exception e) {
                    // A parse failure, or a subscription without an offer, takes the request's
                    // failure path instead of enabling the button.
                    onFailure(e, responseBody);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        OfferRequest request = new OfferRequest(takeButton) {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                super.onSuccess(statusCode, responseBody);
                try {
                    showToast(getController().parseSuccessMessage(responseBody));
                    MyApplication.pendingRefresh = 1;
                    finish();
                } catch (Exception e) {
                    onFailure(e, responseBody);
                }
            }
        };
        // TextUtils.isEmpty treats both null and "" as empty, so a camera with no status gets a
        // new subscription.
        if (TextUtils.isEmpty(subscription.getStatus())) {
            getController().addCameraSubscription(macId, request);
        } else {
            getController().upgradeCameraSubscription(macId, request);
        }
    }

    /**
     * API errors show the server's message, while any other request error shows a generic message.
     * Neither enables or retries anything.
     */
    private class OfferRequest extends SessionRequest {
        OfferRequest(View anchorView) {
            super(OfferCameraListActivity.this, anchorView);
        }

        @Override
        protected void onApiError(ApiException apiEx, String content) {
            showToast(apiEx.getMessage());
        }

        @Override
        protected void onRequestError(Throwable error, String content) {
            showToast(R.string.unknown_error2);
        }
    }
}
