package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): a completed purchase.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
