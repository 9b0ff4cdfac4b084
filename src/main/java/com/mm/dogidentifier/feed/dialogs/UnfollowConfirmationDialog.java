/*
 * Reads the Profile stored in its arguments under PROFILE, asks for confirmation, and on the
 * positive button sends {"id": <profile id>} to unfollowOtherUser. The result is shown as a toast.
 * onUnfollowListener is called only on a successful response. The caller must put the Profile into
 * the arguments before the dialog is created, because onCreateDialog reads it without a null
 * check.
 */
package com.mm.dogidentifier.feed.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.retrofit.Common;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks "Unfollow <user>?" for the profile in its arguments and, when confirmed, unfollows the user
 * on the server.
 */
public class UnfollowConfirmationDialog extends DialogFragment {
    public static final String TAG = UnfollowConfirmationDialog.class.getSimpleName();
    /**
     * Only needs to match the key the caller uses when putting the profile into the arguments.
     */
    public static final String PROFILE = "EditCommentDialog.PROFILE";

    /**
     * Optional; while it is null the dialog only shows its toasts.
     */
    private OnUnfollowListener onUnfollowListener;

    /** Called once the server has unfollowed the user. */
    public interface OnUnfollowListener {
        void onUnfollowed();
    }

    public void setOnUnfollowListener(OnUnfollowListener onUnfollowListener) {
        this.onUnfollowListener = onUnfollowListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Profile profile = (Profile) getArguments().getSerializable(PROFILE);
        // The application context outlives the dialog, so the toasts in the network callback do
        // not depend on the dialog's activity still being there.
        Context context = getActivity().getApplicationContext();
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.unfollow_user_message, profile.getUsername()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.unfollow, (dialog, which) -> {
                    JsonObject body = new JsonObject();
                    body.addProperty("id", profile.getId());
                    Common.getProfileServices().unfollowOtherUser(body).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            Toast.makeText(context, response.isSuccessful() ? R.string.unfollowed_message
                                    : R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            // A response that is not successful shows the error toast and does not
                            // notify the listener.
                            if (response.isSuccessful() && onUnfollowListener != null) {
                                onUnfollowListener.onUnfollowed();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network failures only show a toast; the listener is not called.
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .create();
    }
}
