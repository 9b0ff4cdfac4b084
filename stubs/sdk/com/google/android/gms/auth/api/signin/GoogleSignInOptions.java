package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth):
 * what a sign-in asks for. Members: DEFAULT_SIGN_IN, Builder(options).requestEmail().build().
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public boolean isEmailRequested() {
        return email;
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
