// Stand-in for Play services' UserRecoverableAuthException, written for this project.
package com.google.android.gms.auth;

import android.content.Intent;

/** An auth failure the user can fix through the Activity started by getIntent(). */
public class UserRecoverableAuthException extends GoogleAuthException {
    private static final long serialVersionUID = 1L;

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
