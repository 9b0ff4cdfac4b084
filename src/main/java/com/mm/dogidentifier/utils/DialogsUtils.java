package com.mm.dogidentifier.utils;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Dialogs shared by the screens: the prompt to turn location on.
 */
public class DialogsUtils {

    private static final String TAG = DialogsUtils.class.getSimpleName();

    /**
     * The prompt's result comes back to the activity's onActivityResult with this request code;
     * MainActivity and BaseCreatePostActivity wait for it.
     */
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 121;

    public static void displayLocationSettingsRequest(Activity activity) {
        // High accuracy asks for the strictest location settings, so the prompt shows unless those
        // are all on.
        displayLocationSettingsRequest(activity,
                LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), null);
    }

    /**
     * Checks the location settings the request needs; when they are off, asks the user to turn
     * location on. Nothing is shown when location is already on.
     */
    public static void displayLocationSettingsRequest(Activity activity, LocationRequest locationRequest,
                                                      GoogleApiClient googleApiClient) {
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnFailureListener(activity, e -> {
                    // Only a resolvable failure can show the system dialog. Any other failure is
                    // just logged, and the user sees nothing.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, LOCATION_SETTINGS_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException sendException) {
                            Log.e(TAG, "Location settings prompt failed", sendException);
                        }
                    } else {
                        Log.e(TAG, "Location settings check failed", e);
                    }
                });
    }
}
