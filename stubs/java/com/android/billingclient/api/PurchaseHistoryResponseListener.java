package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): receives the purchase history answer.
 */
public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
