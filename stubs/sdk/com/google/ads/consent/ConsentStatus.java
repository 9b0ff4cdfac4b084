package com.google.ads.consent;

/**
 * Stand-in for com.google.ads.consent.ConsentStatus (consent-library).
 */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
