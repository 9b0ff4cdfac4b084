package com.google.ads.consent;

/**
 * Stand-in for com.google.ads.consent.ConsentInfoUpdateListener (consent-library).
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
