// Stand-in for Play services' GoogleSignIn, written for this project.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Reads the result of a sign-in screen and remembers the signed-in account in a private
 * SharedPreferences file of the app.
 */
public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_ACCOUNT = "defaultGoogleSignInAccount";
    // getSignedInAccountFromIntent has no Context parameter, so the last one seen is kept.
    private static volatile Context appContext;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String name = prefs(appContext).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        Context context = appContext;
        // Without a Context seen earlier in this process the account is returned but not saved, so
        // a later getLastSignedInAccount gives null; Play services keeps a successful sign-in.
        if (context != null) prefs(context).edit().putString(KEY_ACCOUNT, name).apply();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
