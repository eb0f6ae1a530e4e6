/*
 * Parses one item's JSON from the billing service. productId is required, so a JSON object without
 * it makes the constructor throw JSONException. A missing price leaves an empty string, because
 * optString returns one.
 */
package com.renvotra.boboiboy.storage.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one item, as the billing service describes it in JSON.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    /** The store's formatted price, currency included. */
    public String getPrice() {
        return price;
    }
}
