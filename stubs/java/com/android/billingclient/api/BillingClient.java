package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing (no store on this device, and the 2.x library is not served).
 * It answers unpaid: setup reports the billing service unavailable, isReady() is false, SKU
 * queries, purchases and purchase history bring no items. Answers come on the main thread.
 *
 * Test hook: only a test may set {@link #paidStoreForTests} to the SKUs a store offers. Clients
 * connected while it is set are ready, find those SKUs, and complete each purchase flow at once
 * with a purchase of the chosen SKU. Nothing outside the tests sets it; tests reset it to null.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 2;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** Null (no store, unpaid) unless a test sets it. */
    public static volatile List<SkuDetails> paidStoreForTests;

    private final PurchasesUpdatedListener purchasesListener;
    private final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private List<SkuDetails> store;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        store = paidStoreForTests;
        final BillingResult result = result();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public boolean isReady() {
        return store != null;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        if (store != null) {
            for (SkuDetails details : store) {
                if (params.skus.contains(details.getSku())) found.add(details);
            }
        }
        final BillingResult result = result();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result();
        if (store != null && purchasesListener != null) {
            String sku = params.skuDetails.getSku();
            history.add(new PurchaseHistoryRecord(sku));
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(sku));
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesListener.onPurchasesUpdated(result(), purchases);
                }
            });
        }
        return result;
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>(history);
        final BillingResult result = result();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result, records);
            }
        });
    }

    private BillingResult result() {
        return new BillingResult(store != null ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
