package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (play-services-auth):
 * the account chosen, or none when sign-in failed or was cancelled.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{success=" + isSuccess() + "}";
    }
}
