/*
 * Parses a subscription response into its device fields, current offer, optional upgrade offer and
 * detail rows. Every field is read in order from the nested offerSubscription object inside one
 * try block. A missing key therefore stops parsing; the JSONException is logged and the partly
 * filled Subscription is returned rather than null.
 */
package com.sysabex.connected.camera.model;

import java.util.ArrayList;
import java.util.List;

import com.sysabex.connected.camera.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
    private String macId, status, model, modelDesc, recordMode, recordModeDesc, statusDesc;
    private Offer offer, offerToUpgrade;
    private List<DetailItem> detailedDescriptions = new ArrayList<DetailItem>();

    public static Subscription parse(JSONObject json) {
        Subscription subscription = new Subscription();

        try {
            JSONObject sub = json.getJSONObject("offerSubscription");

            subscription.macId = sub.getString("macId");
            subscription.model = sub.getString("model");
            subscription.modelDesc = sub.getString("modelDesc");
            subscription.recordMode = sub.getString("recordMode");
            subscription.recordModeDesc = sub.getString("recordModeDesc");
            subscription.status = sub.getString("status");
            subscription.statusDesc = sub.getString("statusDesc");
            // Offer.parse handles its own errors, but a missing offer object throws here and skips
            // the upgrade offer and detail rows.
            subscription.offer = Offer.parse(sub.getJSONObject("offer"));

            // offerToUpgrade is optional and stays null when the key is absent.
            if (sub.has("offerToUpgrade")) {
                subscription.offerToUpgrade = Offer.parse(sub.getJSONObject("offerToUpgrade"));
            }

            // These rows come from the subscription object, apart from any rows inside its offers;
            // an entry missing title or description ends the loop, and earlier rows are kept.
            JSONArray descriptions = sub.optJSONArray("detailedDescriptions");

            if (descriptions != null) {
                for(int i = 0; i < descriptions.length(); i++) {
                    JSONObject detailedJSON = descriptions.getJSONObject(i);
                    DetailItem item = new DetailItem();
                    item.setTitle(detailedJSON.getString("title"));
                    item.setDescription(detailedJSON.getString("description"));
                    subscription.detailedDescriptions.add(item);
                }
            }
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return subscription;
    }

    public String getMacId() {
        return macId;
    }

    public String getStatus() {
        return status;
    }

    public Offer getOffer() {
        return offer;
    }

    public Offer getOfferToUpgrade() {
        return offerToUpgrade;
    }
}
