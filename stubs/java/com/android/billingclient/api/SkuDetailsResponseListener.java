package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): receives the SKU look-up answer.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
