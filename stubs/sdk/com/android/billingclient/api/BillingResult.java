package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.BillingResult (Play Billing Library): a type only;
 * the app bills through the anjlab library, and nothing here reports a purchase.
 */
public final class BillingResult {
    private BillingResult() {
    }
}
