// Stand-in for the Google Mobile Ads Consent SDK's ConsentInfoUpdateListener, written for this project.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
