/*
 * Connecting here always succeeds once the looper runs, and onBillingServiceDisconnected is never
 * called, unlike Play Billing, whose service can fail or drop.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client (not served by the registries here): a store that
 * answers unpaid. Every listener is called later on the main looper, never inside the call.
 * Nothing is paid unless a test calls payNextFlow or addOwnedPurchase.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The purchases owned and not yet consumed, kept as the store keeps them across starts. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNextFlow = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A test's own call: the next billing flow ends in a purchase of its sku. */
    public static synchronized void payNextFlow() {
        payNextFlow = true;
    }

    /** A test's own call: a purchase of sku stays owned, as one bought before the app last stopped. */
    public static synchronized Purchase addOwnedPurchase(String packageName, String sku) {
        Purchase purchase = new Purchase(packageName, sku, UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
            }
        });
    }

    /**
     * Every sku asked for gets details and OK, even one the store does not sell; Play Billing
     * returns only products set up for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * skuType is ignored, so every owned purchase is listed whatever type is asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(ready ? new ArrayList<>(owned) : null);
        }
    }

    /**
     * No purchase screen is shown and the activity goes unused; the call always returns OK, then
     * reports USER_CANCELED unless payNextFlow was called.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = payNextFlow ? addOwnedPurchase(context.getPackageName(), params.getSku()) : null;
            payNextFlow = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase = find(params.getPurchaseToken());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "unknown token"));
                } else {
                    purchase.acknowledged = true;
                    responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                }
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean removed;
        synchronized (BillingClient.class) {
            removed = owned.remove(find(params.getPurchaseToken()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int code = removed ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR;
                responseListener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
            }
        });
    }

    private static synchronized Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Neither a listener nor enablePendingPurchases is required here, while Play Billing's
         * build throws without them.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
