package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.Purchase (Play Billing Library): a type only; no
 * purchase is ever made here.
 */
public final class Purchase {
    private Purchase() {
    }
}
