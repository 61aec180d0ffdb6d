package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): receives the purchases made.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
