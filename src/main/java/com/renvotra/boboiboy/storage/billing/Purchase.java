/*
 * Parses a purchase's JSON once at construction and keeps the raw text for toString.
 */
package com.renvotra.boboiboy.storage.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (its JSON). Only purchases whose signature
 * IabHelper has verified are handed to the app.
 */
public class Purchase {
    private final String originalJson;
    private final String sku;
    private final long purchaseTime;

    public Purchase(String json) throws JSONException {
        originalJson = json;
        JSONObject o = new JSONObject(json);
        // productId is required and its absence throws JSONException; purchaseTime is optional and
        // falls back to 0.
        sku = o.getString("productId");
        purchaseTime = o.optLong("purchaseTime");
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
