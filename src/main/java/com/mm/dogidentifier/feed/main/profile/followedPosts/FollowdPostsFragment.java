/*
 * Shows the posts the signed-in user follows in a scrolling list and keeps that list in step with
 * follow changes. onViewCreated reads the stored user profile from shared preferences, builds the
 * adapter with its click callbacks and starts the first load from the profile service. Follow
 * button taps flip the button's look at once, then send a follow or unfollow request whose success
 * reloads the whole list from the server. Share taps build a long dynamic link, wrap it in a short
 * link and pass it to the system share sheet. Item taps open the details screen, and a successful
 * return from it reloads the list.
 */
package com.mm.dogidentifier.feed.main.profile.followedPosts;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.feed.adapters.PostsByUserAdapter;
import com.mm.dogidentifier.feed.enums.FollowPostState;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.interactors.FollowPostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.FollowPostManager;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;
import com.mm.dogidentifier.feed.views.customViews.FollowPostHelper;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowdPostsFragment extends Fragment {

    private static final String TAG = "FollowedPostsFragment";
    /**
     * Filled in onViewCreated by parsing the JSON stored under CURRENT_USER; while it is null no
     * adapter is created, the list is never loaded, and the follow callback skips the unfollow
     * request.
     */
    Profile currentUser = null;
    RecyclerView recyclerView;
    RecyclerView dogRecyclerView;
    LinearLayout noPostYetLayout;     //"No post yet" view
    PostsByUserAdapter adapter;
    ProgressBar postProgressbar;
    FollowPostManager followPostManager;
    PostManager postManager;
    /**
     * Captured in onViewCreated and later used as the context for the dialog, toasts, link
     * building and starting activities, so every one of those paths relies on onViewCreated having
     * run first.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_followd_posts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        dogRecyclerView = view.findViewById(R.id.dogsRecyclerView);
        followPostManager = FollowPostManager.getInstance(activity);
        postManager = PostManager.getInstance(activity);
        noPostYetLayout = view.findViewById(R.id.noPostYetLayout);
        postProgressbar = view.findViewById(R.id.postProgressbar);
        Gson gson = new Gson();
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
        // Gson turns the stored profile JSON back into a Profile; when that parse gives null the
        // whole setup below is skipped.
        currentUser = gson.fromJson(sharedPreferencesManager.getString(AppConstants.CURRENT_USER), Profile.class);
        if (currentUser != null) {
            String currentUserId = currentUser.getId();

            // An empty id also skips setup, so the screen keeps its layout defaults and no request
            // is made.
            if (!currentUserId.isEmpty()) {
                adapter = new PostsByUserAdapter(getActivity(), currentUserId);
                adapter.setCallBack(new PostsByUserAdapter.CallBack() {
                    @Override
                    public void onItemClick(Post post, View imageView) {
                        openPostDetailsActivity(post, imageView);
                    }

                    @Override
                    public void onShareClick(String postId, View shareBtn) {
                        createDynamicLink(postId);
                    }

                    @Override
                    public void onFollowButtonClick(String postID, TextView followTextView ,CustomLinearLayout followButton) {
                        String currentUserId = SharedPreferencesManager.getInstance().getString(AppConstants.USER_ID);
                        // state 1: the post is currently followed
                        if(followButton.getState() == 1){
                            // The button look and state change before any request returns, so the
                            // UI shows "unfollowed" even if the server call later fails; only a
                            // successful reply triggers the list reload.
                            FollowPostHelper.setFollowPostState(followButton, followTextView, FollowPostState.UN_FOLLOW_STATE);
                            if(currentUser != null){
                                // The key is the post id followed directly by the user id, e.g.
                                // post "p1" and user "u9" give "p1u9".
                                String followKey = postID + currentUser.getId();
                                removePostFromFollowList(followKey, postID);
                            }
                            followButton.setState(FollowPostState.UN_FOLLOW_STATE);
                        }else {
                            // The follow request is asynchronous, so the button is switched and
                            // the dialog opened right away without waiting for the reply.
                            addPostToFollowList(postID);
                            FollowPostHelper.setFollowPostState(followButton, followTextView, FollowPostState.FOLLOW_STATE);
                            followButton.setState(FollowPostState.FOLLOW_STATE);
                            // The subscription prompt appears on every follow tap, whatever the
                            // outcome of the follow request.
                            showNotificationSubscribeDialog(postID);
                        }
                    }

                    @Override
                    public void onFollowersCountClick(String postID) {
                    }

                    @Override
                    public void onPostsListChanged(int postsCount) {
                    }

                    @Override
                    public void onPostLoadingCanceled() {
                    }
                });
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                recyclerView.setAdapter(adapter);

                // First load; later loads come from follow changes and from onActivityResult.
                getFollowedPostsByUser();
            }
        }
    }

    private void getFollowedPostsByUser() {
        // Retrofit runs the call in the background and delivers these callbacks on the main
        // thread, so the views can be touched directly inside them.
        Common.getProfileServices().getFollowedPost().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("ProfileFragment", "onResponse() {api/post/followedpost} with code: "+response.code());
                // A non-success code returns before the progress bar is hidden, so it stays on
                // screen and the list keeps its old contents.
                if(!response.isSuccessful()) return;
                try {
                    List<Post> posts = new ArrayList<>();
                    postProgressbar.setVisibility(View.INVISIBLE);
                    // The body stream is read once here; a read failure lands in the IOException
                    // branch below.
                    JSONObject mainObj = new JSONObject(response.body().string());
                    // A missing "total_posts" key makes getInt throw, which ends in the generic
                    // error toast.
                    int total_posts = mainObj.getInt("total_posts");
                    Log.d("ProfileFragment", "Total Followed Posts By User: "+total_posts);
                    // Which view is shown depends on the server's total_posts count, not on the
                    // length of the array, e.g. a count of 0 shows the empty layout even if
                    // "posts" holds entries.
                    if(total_posts > 0){
                        JSONArray postsJsonArr = mainObj.getJSONArray("posts");
                        if(postsJsonArr != null){
                            Gson gson = new Gson();
                            // Gson maps the array's JSON text straight into Post objects; entries
                            // without an id are dropped, e.g. 3 posts where one lacks an id leave
                            // 2 in the list.
                            Post[] arr = gson.fromJson(postsJsonArr.toString(), Post[].class);
                            List<Post> parsedPosts = Arrays.asList(arr);
                            for(Post post : parsedPosts){
                                if(post.getId() != null)
                                    posts.add(post);
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            noPostYetLayout.setVisibility(View.INVISIBLE);
                            // The adapter gets a freshly built list on every load, replacing what
                            // it showed before.
                            adapter.setList(posts);
                        }
                    }else{
                        recyclerView.setVisibility(View.INVISIBLE);
                        noPostYetLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, String.valueOf(t.getMessage()));
                // The raw throwable message is shown to the user in a long toast.
                Toast.makeText(App.getInstance(), "onFailure() {api/post/followedpost} with message: "+t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void removePostFromFollowList(String followID, String postID) {
        JsonObject obj = new JsonObject();
        // The request body is a one-field JSON object, {"id": postID}.
        obj.addProperty("id", postID);
        Common.getPostService().unfollowPost(obj).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!response.isSuccessful()) return;

                // The unfollowed post is removed by refetching the full list from the server
                // rather than by editing the adapter locally.
                getFollowedPostsByUser();
                Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.post_unfollowed_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addPostToFollowList(String postId) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", postId);
        Common.getPostService().followPost(obj).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!response.isSuccessful()) return;

                // As with unfollow, a successful follow reloads the whole list so it reflects the
                // server's view.
                getFollowedPostsByUser();
                Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.followed_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showNotificationSubscribeDialog(String postId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notification_dialog);
        final CircularImageView imageView = dialog.findViewById(R.id.circularImageView);
        // The transparent window background lets the dialog layout's own shape show;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back or an outside tap does nothing and the user must pick one of the
        // two buttons, each of which dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Glide
                .with(this)
                .load(R.drawable.notifications_dialogue_icon)
                .into(imageView);

        dialog.findViewById(R.id.noTextView).setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.yesTextView).setOnClickListener(v -> {
            // The subscription is sent only on "yes" and goes through the application context, so
            // it does not depend on this fragment staying alive.
            FollowPostInteractor.getInstance(App.getInstance()).subscribePostNotification(postId);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void createDynamicLink(String postId) {
        Uri linkToShare = Uri.parse("https://dogfeed.example/postId/" + postId);
        // 0 is passed as the minimum Android app version for the link.
        buildDeepLink(linkToShare, 0);
        // The toast shows at once because the short link is built asynchronously and the share
        // sheet opens only when it completes.
        Toast.makeText(activity, activity.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
    }

    public void buildDeepLink(@NonNull Uri deepLink, int minVersion) {
        String domain = activity.getString(R.string.dynamic_links_uri_prefix);

        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        // The first builder only makes a long link locally from the prefix, Android parameters and
        // target URI; its URI then becomes the link that the second builder shortens with the
        // social title and description attached.
        DynamicLink dynamicLink = dynamicLinks.createDynamicLink()
                .setDomainUriPrefix(domain)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(minVersion)
                                .build()
                )
                .setLink(deepLink)
                .buildDynamicLink();

        Uri dynamicLinkUri = dynamicLink.getUri();
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(dynamicLinkUri)
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle("DogBook post")
                                .setDescription("Checkout my Cute Dog post")
                                .build())
                .setDomainUriPrefix(domain)
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> {
                    // On failure no share sheet opens; a toast says something went wrong.
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getShortLink();
                        shareDeepLink(shortLink.toString());
                        Uri flowchartLink = task.getResult().getPreviewLink();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void shareDeepLink(String deepLink) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Firebase Deep Link");
        intent.putExtra(Intent.EXTRA_TEXT, "Hey there! checkout my post on DogBook " + "\n" + deepLink);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick a target app each time instead of using a stored default.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void openPostDetailsActivity(Post post, View itemView) {
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        // These literal keys must match the ones PostDetailsActivity reads, or it will not find
        // the post id.
        intent.putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", post.getId());
        intent.putExtra("PostDetailsActivity.AUTHOR_ANIMATION_NEEDED_EXTRA_KEY", true);
        // Scene transitions need Lollipop or later; older devices open the same screen without the
        // shared image animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View posterImageView = itemView.findViewById(R.id.postImageView);
            // The post image inside the tapped row is the shared element, and its transition name
            // from resources must match the one used on the details screen for the animation to
            // connect.
            Pair<View, String> p1 = Pair.create(posterImageView, getString(R.string.post_image_transition_name));
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, p1);
            // Starting from the fragment, not the activity, sends the result back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, 47, options.toBundle());
        } else {
            startActivityForResult(intent, 47);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("_profile", "OnActivityResult() => UserPostFragment");
        // 47 is the request code used in openPostDetailsActivity. The list is reloaded only when
        // the details screen reports success for that request.
        if (resultCode == Activity.RESULT_OK && requestCode == 47) {
            getFollowedPostsByUser();
        }
    }

}
