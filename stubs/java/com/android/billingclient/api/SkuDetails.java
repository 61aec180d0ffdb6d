package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): a product the store offers. Only a test makes one, for
 * BillingClient.paidStoreForTests.
 */
public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
