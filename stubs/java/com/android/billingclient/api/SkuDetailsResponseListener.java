package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's SkuDetailsResponseListener, called on the main looper.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
