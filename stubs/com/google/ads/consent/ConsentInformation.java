// Stand-in for the Google Mobile Ads Consent SDK's ConsentInformation, written for this project.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.LocaleList;
import java.util.Locale;
import java.util.Set;

/**
 * Consent state without a consent server: an update answers with the status stored on the device,
 * and the EEA check uses the country of the device locale.
 */
public class ConsentInformation {
    private static final Set<String> EEA = Set.of(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");
    private static ConsentInformation instance;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new ConsentInformation(app);
        return instance;
    }

    /** Answers on the main thread, like the library's network callback. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (publisherIds == null || publisherIds.length == 0) {
            main.post(() -> listener.onFailedToUpdateConsentInfo("No publisher identifiers provided."));
            return;
        }
        ConsentStatus status = storedStatus();
        main.post(() -> listener.onConsentInfoUpdated(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        String country = locales.isEmpty() ? "" : locales.get(0).getCountry().toUpperCase(Locale.ROOT);
        // A missing, malformed or ZZ country counts as EEA here, whereas the library takes this
        // answer from the consent server.
        return country.length() != 2 || "ZZ".equals(country) || EEA.contains(country);
    }

    private ConsentStatus storedStatus() {
        SharedPreferences prefs = context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
        try {
            return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }
}
