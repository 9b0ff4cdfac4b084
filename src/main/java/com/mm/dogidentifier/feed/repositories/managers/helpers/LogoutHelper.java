package com.mm.dogidentifier.feed.repositories.managers.helpers;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user out of Firebase and, when the client is connected, out of Google.
 */
public class LogoutHelper {

    public static void signOut(GoogleApiClient mGoogleApiClient, FragmentActivity fragmentActivity) {
        FirebaseAuth.getInstance().signOut();

        // A null or not yet connected client skips the Google sign-out; the Firebase sign-out
        // above has already happened.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
    }
}
