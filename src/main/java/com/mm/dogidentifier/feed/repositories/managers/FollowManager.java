/*
 * Sends a request to follow another user to the REST profile service and turns the outcome into a
 * single true or false for the caller's listener. The request body carries only the target user's
 * id. The first call to getInstance builds the shared instance and keeps the context it was given.
 */
package com.mm.dogidentifier.feed.repositories.managers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnTaskCompleteListener;
import com.mm.dogidentifier.retrofit.Common;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Follows users through the REST profile service; the server takes the follower from the token.
 */
public class FollowManager extends FirebaseListenersManager {

    private static final String TAG = FollowManager.class.getSimpleName();

    private static FollowManager instance;

    private Context context;

    /**
     * Later calls return the same instance and do not use the context they pass.
     */
    public static FollowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FollowManager(context);
        }
        return instance;
    }

    private FollowManager(Context context) {
        this.context = context;
    }

    /**
     * The listener gets true on a 2xx answer, false otherwise.
     */
    public void followUser(Activity activity, String currentUserId, String targetUserId, final OnTaskCompleteListener onTaskCompleteListener) {
        // The body becomes {"id": targetUserId}.
        JsonObject object = new JsonObject();
        object.addProperty("id", targetUserId);

        Common.getProfileServices().followOtherUser(object).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "onResponse() {api/profile/follow} with code: " + response.code());
                // isSuccessful is true only for codes 200 to 299, so a 404 or 500 reaches the
                // listener as false and the body is never read.
                onTaskCompleteListener.onTaskComplete(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "onFailure() {api/profile/follow} with message: " + t.getMessage());
                // Retrofit calls exactly one of onResponse and onFailure, so the listener hears
                // once per request: here for network errors and failed calls.
                onTaskCompleteListener.onTaskComplete(false);
            }
        });
    }
}
