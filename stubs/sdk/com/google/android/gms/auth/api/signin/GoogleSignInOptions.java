package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth):
 * what a sign-in asks for. Members: DEFAULT_SIGN_IN, Builder(options).requestEmail().build().
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** The account picker always hands back the e-mail, so there is nothing more to ask for. */
    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return DEFAULT_SIGN_IN;
        }
    }
}
