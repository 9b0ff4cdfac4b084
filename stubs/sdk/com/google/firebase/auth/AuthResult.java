package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth): the outcome of a sign-in.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
