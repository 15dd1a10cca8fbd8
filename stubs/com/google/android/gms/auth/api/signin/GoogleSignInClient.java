// Stand-in for Play services' GoogleSignInClient, written for this project.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * An Intent for the sign-in screen, which is not part of this app; its result Intent must carry
     * the chosen account name under AccountManager.KEY_ACCOUNT_NAME. The requested scope URIs ride
     * along under "scopes".
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage(context.getPackageName())
                .putExtra("scopes", options.scopeUris());
    }
}
