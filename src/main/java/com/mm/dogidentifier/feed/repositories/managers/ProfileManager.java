/*
 * Answers who is signed in and whether other profiles exist. The signed-in state comes from
 * SharedPreferencesManager: a login flag, the user id and the profile stored as JSON, which
 * getCurrentUser parses with Gson on each call. Lookups of other users each make one call to the
 * REST user-details endpoint and report through the caller's listener.
 */
package com.mm.dogidentifier.feed.repositories.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.feed.enums.ProfileStatus;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectExistListener;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user comes from the session in SharedPreferencesManager (written at login); other
 * profiles are looked up through the REST user details.
 */
public class ProfileManager extends FirebaseListenersManager {

    private static final String TAG = ProfileManager.class.getSimpleName();

    private static ProfileManager instance;

    private Context context;

    public static ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context);
        }
        return instance;
    }

    private ProfileManager(Context context) {
        this.context = context;
    }

    /**
     * The stored profile of the signed-in user, or null when logged out.
     */
    public Profile getCurrentUser() {
        String profileJson = SharedPreferencesManager.getInstance().getString(AppConstants.CURRENT_USER);
        // TextUtils.isEmpty is true for both null and "", so either gives null; otherwise a new
        // Profile is parsed on every call, so changes to the returned object do not reach the
        // stored JSON.
        return TextUtils.isEmpty(profileJson) ? null : new Gson().fromJson(profileJson, Profile.class);
    }

    /**
     * The signed-in user's id (the email), "" when logged out.
     */
    public String getCurrentUserId() {
        return SharedPreferencesManager.getInstance().getString(AppConstants.USER_ID);
    }

    /**
     * Checked in order: the login flag first, then the stored profile, so a logged-in session
     * without profile JSON gives NO_PROFILE.
     */
    public ProfileStatus checkProfile() {
        if (!SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN)) {
            return ProfileStatus.NOT_AUTHORIZED;
        } else if (getCurrentUser() == null) {
            return ProfileStatus.NO_PROFILE;
        }
        return ProfileStatus.PROFILE_CREATED;
    }

    public void isProfileExist(String id, final OnObjectExistListener<Profile> onObjectExistListener) {
        Common.getProfileServices().getUserDetail(id).enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // Exists only with a 2xx answer carrying a body; a 404 and an empty body both
                // report false.
                onObjectExistListener.onDataChanged(response.isSuccessful() && response.body() != null);
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Log.d(TAG, "isProfileExist(), onFailure: " + t.getMessage());
                // A network failure is reported the same way as a missing profile.
                onObjectExistListener.onDataChanged(false);
            }
        });
    }

    /**
     * Fetches the profile once; a profile that cannot be found is reported as null.
     */
    public void getProfileSingleValue(String id, final OnObjectChangedListener<Profile> listener) {
        Common.getProfileServices().getUserDetail(id).enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // A non-2xx answer gives null through onObjectChanged, not onError, so onError is
                // reached only when no answer arrived at all.
                listener.onObjectChanged(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }
}
