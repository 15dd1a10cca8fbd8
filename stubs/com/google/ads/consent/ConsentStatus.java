// Stand-in for the Google Mobile Ads Consent SDK's ConsentStatus, written for this project.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
