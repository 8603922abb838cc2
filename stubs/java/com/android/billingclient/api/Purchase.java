package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's purchase: one product bought in this app, owned until consumed.
 */
public class Purchase {
    private final String packageName;
    private final String sku;
    private final String purchaseToken;
    boolean acknowledged = false;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(String packageName, String sku, String purchaseToken) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED here; Play Billing can also report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always empty here.
     */
    public String getDeveloperPayload() {
        return "";
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
