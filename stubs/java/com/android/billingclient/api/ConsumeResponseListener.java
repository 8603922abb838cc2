package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's ConsumeResponseListener, called on the main looper.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
