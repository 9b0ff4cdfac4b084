package com.mm.dogidentifier.feed.repositories.managers.helpers;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Builds the Google sign-in client. The activity must also be its connection-failed listener; the
 * client is managed with the activity's lifecycle.
 */
public class GoogleApiHelper {

    /**
     * The activity must implement GoogleApiClient.OnConnectionFailedListener, or the cast below
     * throws ClassCastException.
     */
    public static GoogleApiClient createGoogleApiClient(FragmentActivity fragmentActivity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage connects the client in the activity's onStart and disconnects it in
        // onStop, so callers never connect it themselves.
        return new GoogleApiClient.Builder(fragmentActivity)
                .enableAutoManage(fragmentActivity, (GoogleApiClient.OnConnectionFailedListener) fragmentActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }
}
