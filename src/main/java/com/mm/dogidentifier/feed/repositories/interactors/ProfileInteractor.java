package com.mm.dogidentifier.feed.repositories.interactors;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.mm.dogidentifier.retrofit.Common;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends profile data that has no screen of its own to the REST profile service.
 */
public class ProfileInteractor {

    private static final String TAG = ProfileInteractor.class.getSimpleName();

    private static ProfileInteractor instance;

    private Context context;

    /**
     * The first caller's context is kept for the life of the process, and later arguments are
     * ignored.
     */
    public static ProfileInteractor getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileInteractor(context);
        }
        return instance;
    }

    private ProfileInteractor(Context context) {
        this.context = context;
    }

    /**
     * Registers the device's push token for the user the auth token names. The result is only
     * logged.
     */
    public void addRegistrationToken(String token, String userId) {
        // The body holds only the push token. userId goes into the log line and nowhere else.
        JsonObject object = new JsonObject();
        object.addProperty("fcmToken", token);

        // The call runs asynchronously and is not retried. The caller gets no result either way.
        Common.getProfileServices().registerToken(object).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx answers also arrive here, not in onFailure.
                Log.d(TAG, "onResponse() {api/profile/registerToken} for " + userId + " with code: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "onFailure() {api/profile/registerToken} with message: " + t.getMessage());
            }
        });
    }
}
