package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (not served here; see BillingClient): the outcome of a call.
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
