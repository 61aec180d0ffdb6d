package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): one past purchase.
 */
public class PurchaseHistoryRecord {

    final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }
}
