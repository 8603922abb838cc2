package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's product details: the stand-in store knows no prices.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
