/*
 * Shows one user in a list row. bindData uses only the profile's id to fetch the full profile from
 * the profile service. fillInProfileFields then sets the name and photo, and a second request sets
 * the follow button. mShownUserId is written before each fetch and compared in both response
 * handlers, so a recycled row ignores replies meant for the user it showed before. Taps on the row
 * and on the follow button go to the Callback with the adapter position.
 */
package com.mm.dogidentifier.feed.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.enums.FollowState;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListenerSimple;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.views.customViews.FollowButton;
import com.mm.dogidentifier.retrofit.Common;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = UserViewHolder.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;

    private TextView mNameTextView;
    private ImageView mPhotoImageView;
    private FollowButton mFollowButton;

    /**
     * Supplies the current user's id, which decides whether the follow state is fetched, shown as
     * own profile, or set to no one following.
     */
    private ProfileManager mProfileManager;
    /** The user this row was last bound to; answers for another user are dropped. */
    private String mShownUserId;

    public UserViewHolder(View itemView, final Callback callback, Activity activity) {
        super(itemView);

        mContext = itemView.getContext();
        mActivity = activity;

        mProfileManager = ProfileManager.getInstance(mContext);

        mNameTextView = itemView.findViewById(R.id.nameTextView);
        mPhotoImageView = itemView.findViewById(R.id.photoImageView);
        mFollowButton = itemView.findViewById(R.id.followButton);

        // The position is checked because a row that is being removed or not yet laid out reports
        // NO_POSITION.
        itemView.setOnClickListener(v -> {
            int position = getAdapterPosition();
            if (callback != null && position != RecyclerView.NO_POSITION) {
                callback.onItemClick(getAdapterPosition(), v);
            }
        });

        mFollowButton.setOnClickListener(v -> {
            if (callback != null){
                callback.onFollowButtonClick(getAdapterPosition(), mFollowButton);
            }
        });
    }

    /**
     * Only the id is read; the fields shown come from the fetched copy, not from the passed
     * profile.
     */
    public void bindData(Profile profile) {
        fetchProfileDetail(profile.getId());
    }

    private OnObjectChangedListener<Profile> createProfileChangeListener() {
        return new OnObjectChangedListenerSimple<Profile>() {
            @Override
            public void onObjectChanged(Profile obj) {
            }
        };
    }

    public void fetchProfileDetail(String userId) {
        // Set before the request is queued, because the reply handler compares the requested id
        // against it when it arrives.
        mShownUserId = userId;
        Common.getProfileServices().getUserDetail(userId).enqueue(new retrofit2.Callback<Profile>() {

            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // Unsuccessful responses, failures and answers for a user the row no longer
                // shows leave the row unchanged.
                if(response.isSuccessful() && userId.equals(mShownUserId)){
                    fillInProfileFields(response.body());
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
            }
        });
    }

    protected void fillInProfileFields(Profile profile) {
        // A null profile or null username leaves the whole row untouched, including the photo and
        // follow button.
        if (profile != null && profile.getUsername() != null) {
            // Names longer than 20 characters are cut to the first 18 plus "...", so a 25
            // character name shows as 21 characters; a name of exactly 20 is shown whole.
            if(profile.getUsername().length() > 20) {
                mNameTextView.setText(profile.getUsername().substring(0, 18) + "...");
            }else{
                mNameTextView.setText(profile.getUsername());
            }

            if (profile.getPhotoUrl() != null) {
                ImageUtil.loadImage(GlideApp.with(App.getInstance()), profile.getPhotoUrl(), mPhotoImageView);
            }

            String currentUserId = mProfileManager.getCurrentUserId();
            // With an empty current user id the button is set to NO_ONE_FOLLOW without a request;
            // with the row's own id it shows MY_PROFILE; only another user's id triggers the
            // follow state request.
            if (!"".equals(currentUserId)){
                if (!currentUserId.equals(profile.getId())){
                    Common.getProfileServices().checkFollowState(profile.getId()).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            Log.d("_profile", "========================================");
                            Log.d("_profile", "onResponse() {api/profile/followstate} with code: " + response.code());

                            // The row may have been rebound while the request ran, so the state is
                            // applied only if it still shows this profile's id.
                            if (response.isSuccessful() && mShownUserId.equals(profile.getId())){

                                try {
                                    // A body without both boolean keys, or one that cannot be
                                    // read, throws and is caught below, leaving the button as it
                                    // was.
                                    JSONObject data = new JSONObject(response.body().string());

                                    boolean userFollowMe = data.getBoolean("userfollowme");
                                    boolean iFollowUser = data.getBoolean("ifollowuser");

                                    Log.d("_profile", "userFollowMe: " + userFollowMe);
                                    Log.d("_profile", "iFollowUser: " + iFollowUser);

                                    // Both flags true gives FOLLOW_EACH_OTHER; for example,
                                    // userfollowme true and ifollowuser false gives
                                    // USER_FOLLOW_ME, and both false gives NO_ONE_FOLLOW.
                                    FollowState newState = userFollowMe && iFollowUser ? FollowState.FOLLOW_EACH_OTHER
                                            : userFollowMe ? FollowState.USER_FOLLOW_ME
                                            : iFollowUser ? FollowState.I_FOLLOW_USER : FollowState.NO_ONE_FOLLOW;

                                    // The button is made visible only after a successful reply for
                                    // the row's current user.
                                    mFollowButton.setVisibility(View.VISIBLE);
                                    mFollowButton.setState(newState);
                                }catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("_profile", "========================================");
                            Log.d("_profile", "Fetching follow state ...");
                            Log.d("_profile", "onFailure() {api/profile/followstate} with message: " + t.getMessage());
                        }
                    });
                }else{
                    // The row shows the signed-in user, so no follow state request is made.
                    mFollowButton.setState(FollowState.MY_PROFILE);
                }
            }else{
                mFollowButton.setState(FollowState.NO_ONE_FOLLOW);
            }
        }
    }

    public interface Callback {
        void onItemClick(int position, View view);
        void onFollowButtonClick(int position, FollowButton followButton);
    }
}
