/*
 * Two maps filled by IabHelper during a query and read by the app afterwards; the adders are
 * package-private so only billing code fills them.
 */
package com.renvotra.boboiboy.storage.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the verified purchases and the store's details, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    /** The SKU's details, or null if the store didn't describe it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** The user's purchase of the SKU, or null if the user doesn't own it. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        // Keyed by SKU, so a later entry for the same SKU replaces the earlier one.
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
