package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): receives the setup outcome.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
