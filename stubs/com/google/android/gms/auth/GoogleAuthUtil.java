// Stand-in for Play services' GoogleAuthUtil, written for this project.
package com.google.android.gms.auth;

import android.content.Context;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Issues bearer tokens per (account, scope) and keeps them until cleared; a cleared token is
 * replaced by a new one on the next request.
 */
public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();
    private static long issued;

    private GoogleAuthUtil() {}

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // No main-thread check here; Play services' getToken throws IllegalStateException when
        // called on the main thread.
        if (accountName == null || accountName.isEmpty()) throw new GoogleAuthException("BadUsername");
        if (scope == null || scope.isEmpty()) throw new IllegalArgumentException("Scope cannot be empty or null.");
        String key = accountName + '\n' + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = "ya29." + sha256(key + '\n' + ++issued);
            tokens.put(key, token);
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
        tokens.values().remove(token);
    }

    private static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
