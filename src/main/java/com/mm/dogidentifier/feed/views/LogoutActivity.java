/*
 * Logs the user out by clearing the four login values that LoginUserActivity stores. It then calls
 * checkAuthorization, which finds the user logged out, so the main screen switches to the scan
 * fragment, LoginUserActivity opens and this activity finishes.
 */
package com.mm.dogidentifier.feed.views;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.utils.AppConstants;

public class LogoutActivity extends FragmentActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LogoutActivity.class.getSimpleName();
    private FirebaseAuth mAuth;
    private GoogleApiClient mGoogleApiClient;
    MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        mainActivity = new MainActivity();
        // These keys match those written in LoginUserActivity.handleProfileResponse, so a later
        // login restores them.
        SharedPreferencesManager.getInstance().setBoolean(AppConstants.IS_USER_LOGGED_IN, false);
        SharedPreferencesManager.getInstance().setString(AppConstants.USER_ID, "");
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, "");
        SharedPreferencesManager.getInstance().setString(AppConstants.CURRENT_USER, "");

        checkAuthorization();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Returns true only when the login flag is set. Called from onCreate right after the flag was
     * set to false, it always takes the first branch: it opens the login screen, finishes and
     * returns false.
     */
    public boolean checkAuthorization() {
        boolean isLoggedIn = SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN);
        if (!isLoggedIn) {
            mainActivity.replaceScaneFragment();
            startLoginUserActivity();
            finish();
        } else {
            return true;
        }
        return false;
    }

    private void startLoginUserActivity() {
        Intent intent = new Intent(this, LoginUserActivity.class);
        startActivity(intent);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
