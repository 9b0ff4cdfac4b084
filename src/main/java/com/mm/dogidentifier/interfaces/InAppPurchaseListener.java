package com.mm.dogidentifier.interfaces;

/**
 * Told the outcome of an in-app purchase.
 */
public interface InAppPurchaseListener {
    /**
     * purchased is true when the purchase went through.
     */
    boolean onPurchase(boolean purchased);
}
