// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings, written for this project.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /**
     * No public getter here, unlike Firebase's getMinimumFetchIntervalInSeconds; only same-package
     * code reads it.
     */
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            if (seconds < 0) throw new IllegalArgumentException("Minimum fetch interval " + seconds + " is negative");
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
