package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's PurchasesUpdatedListener, called on the main looper.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
