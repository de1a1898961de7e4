/*
 * Builds an Offer from a JSON object and exposes its description, type, price, wifi flag and
 * detail rows. parse fills fields in a fixed order inside one try block, so the first missing
 * required key stops parsing and leaves later fields at their defaults. The JSONException is
 * logged and the partly filled Offer is still returned, never null.
 */
package com.sysabex.connected.camera.model;

import java.util.ArrayList;
import java.util.List;

import com.sysabex.connected.camera.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer {
    private String offerId, description, paymentType, offerType, offerPrice;
    private boolean wifiEnabled;
    /**
     * Starts empty, so getDetailedDescriptions never returns null; it hands back this list itself,
     * not a copy.
     */
    private List<DetailItem> detailedDescriptions = new ArrayList<DetailItem>();

    public static Offer parse(JSONObject json) {
        Offer offer = new Offer();

        try {
            offer.offerId = json.getString("offerId");

            // offerDescription is tried first; if it is absent the plain description key is used,
            // and if that is missing too, its JSONException ends parsing.
            try {
                offer.description = json.getString("offerDescription");
            } catch (Exception ee) {
                offer.description = json.getString("description");
            }

            // wifiEnabled is optional and stays false when the key is missing.
            if (json.has("wifiEnabled")) {
                offer.wifiEnabled = json.getBoolean("wifiEnabled");
            }

            offer.paymentType = json.getString("paymentType");
            offer.offerType = json.getString("offerType");
            offer.offerPrice = json.getString("offerPrice");

            // Optional: optJSONArray gives null when the key is absent or not an array. An entry
            // lacking title or description ends the loop, keeping the rows added before it.
            JSONArray descriptions = json.optJSONArray("detailedDescriptions");

            if (descriptions != null) {
                for(int i = 0; i < descriptions.length(); i++) {
                    JSONObject detailedJSON = descriptions.getJSONObject(i);
                    DetailItem item = new DetailItem();
                    item.setTitle(detailedJSON.getString("title"));
                    item.setDescription(detailedJSON.getString("description"));
                    offer.detailedDescriptions.add(item);
                }
            }
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return offer;
    }

    public String getDescription() {
        return description;
    }

    public String getOfferType() {
        return offerType;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public List<DetailItem> getDetailedDescriptions() {
        return detailedDescriptions;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }
}
