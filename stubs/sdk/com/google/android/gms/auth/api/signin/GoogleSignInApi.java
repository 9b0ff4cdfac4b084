package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth).
 * getSignInIntent asks for an account with action ACTION_SIGN_IN; whoever answers it (the
 * account picker, or a test) returns the chosen account as string extras of the result Intent:
 * "id", "email", "displayName", "givenName", "familyName", "photoUrl" and optionally "idToken".
 * getSignInResultFromIntent reads them back; no Intent, or no e-mail, is a failed sign-in.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("displayName"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName"),
                data.getStringExtra("photoUrl"), data.getStringExtra("idToken")));
    }

    /** Forgets nothing: the picker here keeps no session of its own. */
    public void signOut(GoogleApiClient client) {
    }
}
