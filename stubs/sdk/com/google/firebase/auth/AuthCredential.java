package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth): the user a sign-in
 * provider vouches for (see GoogleAuthProvider).
 */
public class AuthCredential {

    final FirebaseUser user;

    AuthCredential(FirebaseUser user) {
        this.user = user;
    }
}
