/*
 * Fetches the followers or followings of a user from the profile service and shows them on an
 * attached view, and sends follow and unfollow requests for another user. Each request is sent
 * with Retrofit's enqueue, and each callback reaches the view only through ifViewAttached, so a
 * view that has gone gets no updates. Both list loaders decode the body the same way: the raw
 * string becomes a JSONArray, then Gson maps it to Profile objects. Follow and unfollow show the
 * shared progress, hide it on every outcome and call updateSelectedItem only when the server
 * answers with success.
 */
package com.mm.dogidentifier.feed.main.usersList;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.main.base.BasePresenter;
import com.mm.dogidentifier.feed.main.base.BaseView;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.FollowManager;
import com.mm.dogidentifier.retrofit.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UsersListPresenter extends BasePresenter<UsersListView> {

    private final FollowManager followManager;
    private String currentUserId;
    private Activity activity;

    UsersListPresenter(Activity activity) {
        super(activity);
        this.activity = activity;
        // The context passed here is not declared in this class, so it comes from BasePresenter.
        this.followManager = FollowManager.getInstance(context);
        // FirebaseAuth returns a null uid when nobody is signed in, so this field can hold null.
        currentUserId = FirebaseAuth.getInstance().getUid();
    }

    /**
     * Without a connection this returns at once and sends nothing, so the view's progress and
     * messages stay as they were.
     */
    public void loadFollowings(String userId, boolean hasBeenRefreshed) {
        if (checkInternetConnection()) {

            // A refresh does not show the local progress indicator. Any answer hides it either
            // way.
            if (!hasBeenRefreshed) {
                ifViewAttached(UsersListView::showLocalProgress);
            }

            // Retrofit's enqueue sends the call off the main thread, and on Android it runs the
            // callbacks on the main thread, so they can touch the view.
            Common.getProfileServices().getFollowingUsers(userId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d("_profile", "========================================");
                    Log.d("_profile", "Fetching following users ...");
                    Log.d("_profile", "onResponse() {api/profile/getfollowings} with code: " + response.code());

                    // Any code outside 200–299 goes to the shared failure path, which hides the
                    // progress just as a success does.
                    if (response.isSuccessful()) {
                        // The body is read only inside this lambda, so if the view has gone the
                        // body is never parsed.
                        ifViewAttached(view -> {
                            view.hideLocalProgress();
                            try {
                                List<Profile> usersProfilesList = new ArrayList<>();
                                // Reads the whole body as one string, which a ResponseBody allows
                                // only once. A body that is not a JSON array throws JSONException,
                                // which leaves the list as it was and says something went wrong.
                                JSONArray usersArray = new JSONArray(response.body().string());
                                Gson gson = new Gson();
                                // Gson reads the array's text again and maps each element onto a
                                // Profile, so two entries give a length-2 array.
                                Profile[] usersArr = gson.fromJson(usersArray.toString(), Profile[].class);
                                // Arrays.asList returns a fixed-size list backed by the array, so
                                // the view cannot add items to or remove items from it.
                                usersProfilesList = Arrays.asList(usersArr);

                                Log.d("_profile", "Total Following: " + usersProfilesList.size());

                                // An empty array such as "[]" gives size 0, so the view gets the
                                // empty message and onUserListLoaded is not called, which leaves
                                // any list it already shows in place.
                                if (usersProfilesList.size() > 0) {
                                    view.onUserListLoaded(usersProfilesList);
                                    view.hideEmptyListMessage();
                                } else {
                                    // The title string is passed as the format argument of the
                                    // empty-list message.
                                    view.showEmptyListMessage(context.getString(
                                            R.string.message_empty_list,
                                            context.getString(R.string.title_followings)
                                            )
                                    );
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                view.showSnackBar(R.string.something_went_wrong);
                            }
                        });
                    } else {
                        onUsersListFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("_profile", "========================================");
                    Log.d("_profile", "Fetching following users ...");
                    Log.d("_profile", "onFailure() {api/profile/getfollowings} with message: " + t.getMessage());
                    onUsersListFailed();
                }
            });
        }
    }

    /**
     * Works like loadFollowings, but calls the followers endpoint and puts the followers title
     * into the empty message.
     */
    public void loadFollowers(String userId, boolean hasBeenRefreshed) {
        if (checkInternetConnection()) {

            if (!hasBeenRefreshed) {
                ifViewAttached(UsersListView::showLocalProgress);
            }

            Common.getProfileServices().getFollowerUsers(userId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d("_profile", "========================================");
                    Log.d("_profile", "Fetching follower users ...");
                    Log.d("_profile", "onResponse() {api/profile/getfollowings} with code: " + response.code());

                    if (response.isSuccessful()) {
                        // As above, the body is read and parsed only while the view is attached.
                        ifViewAttached(view -> {
                            view.hideLocalProgress();
                            try {
                                List<Profile> usersProfilesList = new ArrayList<>();
                                JSONArray usersArray = new JSONArray(response.body().string());
                                Gson gson = new Gson();
                                Profile[] usersArr = gson.fromJson(usersArray.toString(), Profile[].class);
                                // Fixed-size list backed by the Gson array.
                                usersProfilesList = Arrays.asList(usersArr);

                                Log.d("_profile", "Total Followers: " + usersProfilesList.size());

                                // With zero followers the view keeps its current list and shows
                                // the empty message.
                                if (usersProfilesList.size() > 0) {
                                    view.onUserListLoaded(usersProfilesList);
                                    view.hideEmptyListMessage();
                                } else {
                                    view.showEmptyListMessage(context.getString(
                                            R.string.message_empty_list,
                                            context.getString(R.string.title_followers)
                                    )
                                    );
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                view.showSnackBar(R.string.something_went_wrong);
                            }
                        });
                    } else {
                        // A code outside 200–299 hides the local progress and shows the generic
                        // error.
                        onUsersListFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("_profile", "========================================");
                    Log.d("_profile", "Fetching following users ...");
                    Log.d("_profile", "onFailure() {api/profile/getfollowings} with message: " + t.getMessage());
                    // A network failure or an exception while sending ends in the same
                    // progress-and-error handling as a bad status.
                    onUsersListFailed();
                }
            });
        }
    }

    /**
     * A list that can't be had ends the local progress and says so.
     */
    private void onUsersListFailed() {
        ifViewAttached(view -> {
            view.hideLocalProgress();
            view.showSnackBar(R.string.something_went_wrong);
        });
    }

    /**
     * Passing true skips the local progress indicator for this load.
     */
    public void onRefresh(String userId, int listType) {
        loadUsersList(userId, listType, true);
    }

    // listType: 116 = followers, 115 = followings
    public void loadUsersList(String userId, int listType, boolean hasBeenRefreshed) {
        // A list type other than these two sends no request and changes nothing on the view.
        if (listType == 116) {
            loadFollowers(userId, hasBeenRefreshed);
        } else if (listType == 115) {
            loadFollowings(userId, hasBeenRefreshed);
        }
    }

    public void chooseActivityTitle(int listType) {
        ifViewAttached( view -> {
            // Any other list type leaves the title unchanged.
            if (listType == 116) {
                view.setTitle(R.string.title_followers);
            } else if (listType == 115) {
                view.setTitle(R.string.title_followings);
            }
        });
    }

    /**
     * Reachable only through onFollowButtonClick, so the connection and authorization checks have
     * already passed.
     */
    private void followUser(String userId) {
        ifViewAttached(BaseView::showProgress);

        JsonObject body = new JsonObject();
        // The request body is a JSON object with a single "id" field that holds the target user's
        // id.
        body.addProperty("id", userId);

        Common.getProfileServices().followOtherUser(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_profile", "========================================");
                Log.d("_profile", "onResponse() {api/profile/follow} with code: " + response.code());

                // On a status outside 200–299 the progress is hidden with no message, and the
                // selected item keeps its state.
                if (response.isSuccessful()) {
                    ifViewAttached(view -> {
                        view.hideProgress();
                        view.updateSelectedItem();
                    });
                } else {
                    ifViewAttached(BaseView::hideProgress);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_profile", "========================================");
                Log.d("_profile", String.valueOf(t.getMessage()));
                // A transport failure only hides the progress. The user sees no error message.
                ifViewAttached(BaseView::hideProgress);
            }
        });
    }

    /**
     * Unlike followUser, this is public and does not check the connection or authorization itself,
     * so a direct caller skips those checks.
     */
    public void unfollowUser(String userId) {
        ifViewAttached(BaseView::showProgress);

        JsonObject body = new JsonObject();
        body.addProperty("id", userId);

        Common.getProfileServices().unfollowOtherUser(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_profile", "Sending unfollow request ...");
                Log.d("_profile", "onResponse() {api/profile/unfollow} with code: " + response.code());

                // Only a success updates the selected item. Any other status only hides the
                // progress.
                if (response.isSuccessful()) {
                    ifViewAttached( view -> {
                        view.hideProgress();
                        view.updateSelectedItem();
                    });
                } else {
                    ifViewAttached(BaseView::hideProgress);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_profile", "Sending unfollow request ...");
                Log.d("_profile", "onFailure() {api/profile/unfollow} with message: " + t.getMessage());
                // The failure is logged and the progress is hidden. Nothing else changes on the
                // view.
                ifViewAttached(BaseView::hideProgress);
            }
        });
    }

    // Button states 1 and 2 follow the user, state 3 unfollows
    public void onFollowButtonClick(int mFollowButtonState, String mAnotherUserId) {
        // Both checks are defined outside this class. If either fails, no request is sent.
        if (checkInternetConnection() && checkAuthorization()) {
            Log.d("_profile", "Follow Button State: " + mFollowButtonState);
            Log.d("_profile", "Follow User Id: " + mAnotherUserId);
            // A state other than 1, 2 or 3 matches no case and does nothing.
            switch(mFollowButtonState) {
                case 1:
                case 2: {
                    followUser(mAnotherUserId);
                    break;
                }
                case 3: {
                    unfollowUser(mAnotherUserId);
                    break;
                }
            }

        }
    }
}
