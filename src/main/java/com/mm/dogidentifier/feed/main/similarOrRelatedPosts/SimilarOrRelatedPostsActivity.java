/*
 * Shows posts that share a category or sub-category, picked from the launching intent, and handles
 * the actions on each row. onCreate reads the extras and asks PostManager for the matching posts.
 * The listener it passes builds the adapter and wires the row callbacks once data arrives. Row
 * clicks re-check that the post still exists before opening its details. Share clicks build a
 * Firebase dynamic link in two steps and offer the short link to a share chooser. Follow clicks
 * need a signed-in profile, switch the row's follow view at once, then call the post service; a
 * follow also offers a notification dialog.
 */
package com.mm.dogidentifier.feed.main.similarOrRelatedPosts;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.PostsByUserAdapter;
import com.mm.dogidentifier.feed.enums.FollowPostState;
import com.mm.dogidentifier.feed.enums.ProfileStatus;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.main.postFollowers.PostFollowersActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.interactors.FollowPostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;
import com.mm.dogidentifier.feed.views.customViews.FollowPostHelper;
import com.mm.dogidentifier.retrofit.Common;

import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimilarOrRelatedPostsActivity extends AppCompatActivity {
    /**
     * Intent extra keys and values read in onCreate: the value under POST_TYPES is compared with
     * POST_TYPE_FILTER to choose the field, and POST_FILTER_NAME gives the value posts must match.
     */
    public static final String POST_TYPES = "type";
    public static final String POST_TYPE_SUBFILTER = "subFilter";
    public static final String POST_FILTER_NAME = "filterName";
    public static final String POST_TYPE_FILTER = "filter";
    PostManager postManager;
    RecyclerView postRecyclerView;
    ProgressBar progressBar;
    /**
     * Replaced by a new instance every time the data listener fires, so it is null until the first
     * delivery.
     */
    private PostsByUserAdapter adapter;
    private static final String TAG = "SimilarOrRelatedPostsAc";

    ActionBar actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_or_related_posts);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        postManager = PostManager.getInstance(this);

        postRecyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.postProgressbar);
        // A vertical list; change animations are switched off on the next line so updated rows are
        // redrawn in place without a cross-fade.
        postRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) postRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // Runs whenever PostManager delivers a list. Each call builds a fresh adapter, so a later
        // delivery replaces the whole list instead of merging. It also hides the progress bar and
        // requests an interstitial ad every time.
        final OnDataChangedListener<Post> listener = list -> {


            adapter = new PostsByUserAdapter(this, "");
            postRecyclerView.setAdapter(adapter);
            adapter.setList(list);

            progressBar.setVisibility(View.GONE);

            adapter.setCallBack(new PostsByUserAdapter.CallBack() {
                @Override
                public void onPostsListChanged(int listSize) {

                }

                @Override
                public void onItemClick(Post post, View view) {
                    // Existence is checked at click time because the shown list can be older than
                    // the server data. Only an existing post opens details; otherwise a toast
                    // reports that it was removed.
                    postManager.isPostExistSingleValue(post.getId(), exists -> {
                        if (exists) {
                            openPostDetailsActivity(post, view, false);
                        } else {
                            showFloatButtonRelatedSnackBar(R.string.error_post_was_removed);
                        }
                    });
                }

                @Override
                public void onPostLoadingCanceled() {

                }

                @Override
                public void onShareClick(String postId, View view) {
                    // Only the post id is used; the clicked view plays no part in sharing.
                    createDynamicLink(postId);
                }

                @Override
                public void onFollowersCountClick(String postId) {
                    // The follower list screen gets the post id under the plain key "postId".
                    final Intent intent = new Intent(SimilarOrRelatedPostsActivity.this, PostFollowersActivity.class);
                    intent.putExtra("postId", postId);
                    startActivity(intent);
                }

                @Override
                public void onFollowButtonClick(String postId, TextView followTextView, CustomLinearLayout customLinearLayout) {
                    // When the user isn't signed in, checkAuthorization has already opened login
                    // and returns false, so the row keeps its current state.
                    if (checkAuthorization()) {
                        // State 1: the post is currently followed, so this click unfollows it
                        if (customLinearLayout.getState() == 1) {
                            FollowPostHelper.setFollowPostState(customLinearLayout, followTextView, FollowPostState.UN_FOLLOW_STATE);
                            removePostFromFollowList(postId);

                            // The view's state and its visuals are switched before the server
                            // answers. A failed removal leaves the UI showing "unfollowed" and
                            // says something went wrong.
                            customLinearLayout.setState(FollowPostState.UN_FOLLOW_STATE);
                        } else {
                            // Follow branch: the analytics event and the server request go first,
                            // then the row is redrawn as followed and the notification dialog
                            // opens. addPostToFollowList checks authorization again, which passes
                            // because it was just checked.
                            Answers.getInstance().logCustom(new CustomEvent("user followed the post"));

                            addPostToFollowList(postId);
                            FollowPostHelper.setFollowPostState(customLinearLayout, followTextView, FollowPostState.FOLLOW_STATE);
                            customLinearLayout.setState(FollowPostState.FOLLOW_STATE);

                            showNotificationSubscribeDialog(postId);
                        }
                    }
                }
            });



            AdsManager.getInstance().showInterstitialAd();

        };

        // With no extras nothing is requested, so the progress bar keeps spinning and the toolbar
        // keeps its default title.
        Bundle extras = getIntent().getExtras();
        String filterName;
        if (extras != null) {
            String type = extras.getString(POST_TYPES);
            filterName = extras.getString(POST_FILTER_NAME);
            toolbar.setTitle("Post Followers");
            // Objects.equals copes with a missing type. For example, type "filter" queries the
            // "category" field; any other value, or null, queries "sub_category". Both use
            // filterName as the value.
            if (Objects.equals(type, POST_TYPE_FILTER)) {
                postManager.getFilteredPosts(listener, "category", filterName, 60);
                toolbar.setTitle("Related Posts");
            } else {
                postManager.getFilteredPosts(listener, "sub_category", filterName, 60);
                toolbar.setTitle("Similar Posts");
            }
        }

    }

    /**
     * Starts details with request code 1. isFromFeatured is sent as the "IS_FROM_FEATURED" extra;
     * the only call here passes false.
     */
    public void openPostDetailsActivity(Post post, View view, boolean isFromFeatured) {
        final Intent intent = new Intent(this, PostDetailsActivity.class);
        intent.putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", post.getId());
        intent.putExtra("IS_FROM_FEATURED", isFromFeatured);
        // On Lollipop and later, the row's post image and author image become shared elements,
        // paired with the transition names from resources. Older versions get a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View postImageView = view.findViewById(R.id.postImageView);
            final View authorImageView = view.findViewById(R.id.authorImageView);
            final ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                    this,
                    new Pair<>(postImageView, getString(R.string.post_image_transition_name)),
                    new Pair<>(authorImageView, getString(R.string.post_author_image_transition_name))
            );
            startActivityForResult(intent, 1, activityOptions.toBundle());

        } else {
            startActivityForResult(intent, 1);

        }

    }

    /**
     * Shows the given string resource as a short toast.
     */
    public void showFloatButtonRelatedSnackBar(int errorMessage) {
        Toast.makeText(this, getString(errorMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends the post id to a fixed base URI to form the deep link, then starts building a share
     * link for it with minimum version 0. The "please wait" toast shows at once, because the link
     * is finished later and only then opens the share chooser.
     */
    final void createDynamicLink(String value) {

        Uri uri = Uri.parse("https://posts.example/postId/" + value);
        buildDeepLink(uri, 0);

        showToast(getString(R.string.please_wait));
    }

    private void showToast(String message) {
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the link in two stages. The first builder wraps deepLink with Android parameters into
     * a long dynamic link. That link's URI becomes the target of a second builder, which adds
     * social preview tags and is shortened over the network. The completion listener is scoped to
     * this activity, so it is removed if the activity stops before the link is ready.
     */
    public void buildDeepLink(@NonNull Uri deepLink, int minVersion) {
        String dynamicLinkPrefix = getString(R.string.dynamic_links_uri_prefix);

        // Set dynamic link params.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setDomainUriPrefix(dynamicLinkPrefix)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(minVersion)
                        .build())
                .setLink(deepLink)
                .buildDynamicLink();


        DynamicLink.SocialMetaTagParameters.Builder builder = new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle("Insect Identifier post")
                .setDescription("Checkout insect post");

        DynamicLink.SocialMetaTagParameters socialMetaTagParameters = builder
                .build();

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(dynamicLink.getUri())
                .setSocialMetaTagParameters(socialMetaTagParameters)
                .setDomainUriPrefix(dynamicLinkPrefix)
                .buildShortDynamicLink()
                .addOnCompleteListener(this, task -> {
                    // On success only the short link is shared. On failure a failure listener is
                    // attached to the already finished task and shows the exception message as a
                    // toast.
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getShortLink();

                        shareDeepLink(shortLink.toString());
                        Uri flowchartLink = task.getResult().getPreviewLink();

                    } else {
                        // Error
                        task.addOnFailureListener(this, e ->
                                Toast.makeText(SimilarOrRelatedPostsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show());

                    }
                });
    }

    /**
     * Sends the link as plain text inside a chooser, after a fixed greeting line, with a fixed
     * subject.
     */
    private void shareDeepLink(String deepLink) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Firebase Deep Link");
        intent.putExtra(Intent.EXTRA_TEXT, "Hey there! checkout my post on InsectApp \n" + deepLink);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * NOT_AUTHORIZED and NO_PROFILE both open the login screen and return false; every other
     * status returns true. Because of that side effect, callers should call it only when the user
     * is really trying a protected action.
     */
    public boolean checkAuthorization() {
        ProfileManager profileManager = ProfileManager.getInstance(this);
        ProfileStatus status = profileManager.checkProfile();

        if (status.equals(ProfileStatus.NOT_AUTHORIZED) ||
                status.equals(ProfileStatus.NO_PROFILE)) {
            startLoginUserActivity();
            return false;
        }

        return true;
    }

    private void startLoginUserActivity() {
        Intent loginIntent = new Intent(this, LoginUserActivity.class);
        startActivity(loginIntent);
    }


    /**
     * The server unfollows the post for the signed-in user, as the feed does. The topic
     * unsubscribe and the toast happen only after it answered.
     */
    final void removePostFromFollowList(String postId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", postId);
        // The call runs in the background. Retrofit on Android delivers its callbacks on the main
        // thread, which is what lets them show toasts directly.
        Common.getPostService().unfollowPost(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any non-2xx answer takes the error branch, and in that case the notification
                // topic stays subscribed. Network errors go to onFailure instead.
                if (response.isSuccessful()) {
                    // The messaging topic is the bare post id.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(postId)
                            .addOnCompleteListener(t -> Log.d(TAG, "removePostFromFollowList: "));

                    Toast.makeText(SimilarOrRelatedPostsActivity.this, getString(R.string.post_unfollowed_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SimilarOrRelatedPostsActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(SimilarOrRelatedPostsActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Authorization is checked again here, so a direct call from an unauthorized user only opens
     * login. The server records the follow for the signed-in user, as the feed does.
     */
    final void addPostToFollowList(String postId) {
        if (checkAuthorization()) {
            JsonObject body = new JsonObject();
            body.addProperty("id", postId);
            // The response body is not read; only success or failure decides which toast appears.
            Common.getPostService().followPost(body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(SimilarOrRelatedPostsActivity.this, getString(R.string.followed_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SimilarOrRelatedPostsActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(SimilarOrRelatedPostsActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }


    /**
     * A dialog offering notifications for the post just followed. Declining still leaves the post
     * followed.
     */
    final void showNotificationSubscribeDialog(String postId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notification_dialog);
        // requireNonNull throws if the dialog has no window. The transparent background lets the
        // layout's own shape show through.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps are ignored, so only the yes and no buttons close it.
        dialog.setCancelable(false);
        // Set after setContentView so the dialog spans the full screen width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CircularImageView circularImageView = dialog.findViewById(R.id.circularImageView);
        Glide.with(this).load(R.drawable.notifications_dialogue_icon).into(circularImageView);

        dialog.findViewById(R.id.noTextView).setOnClickListener(v -> {
            if (dialog.isShowing())
                dialog.dismiss();


            Answers.getInstance().logCustom(new CustomEvent("user followed the post without notification"));

        });

        dialog.findViewById(R.id.yesTextView).setOnClickListener(v -> {
            // Subscribes through FollowPostInteractor using the application context, so the
            // request doesn't hold onto this activity.
            FollowPostInteractor.getInstance(App.getInstance()).subscribePostNotification(postId);
            Answers.getInstance().logCustom(new CustomEvent("user followed the post with notification"));

            if (dialog.isShowing())
                dialog.dismiss();
        });
        dialog.show();
    }

}
