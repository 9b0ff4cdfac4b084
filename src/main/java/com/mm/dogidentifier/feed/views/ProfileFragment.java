/*
 * Shows a user's profile: a toolbar with a menu, a two-page tab pager (that user's posts and
 * followed posts), the name, photo and counters, and a follow button. onCreateView wires the views
 * and then starts three independent loads: the follow state, the profile details and the posts
 * list. The profile details arrive asynchronously into currentProfile, and loadProfile and the
 * count getters read from it. The follow button, the unfollow dialog and the results of started
 * activities all end by re-querying the server (follow state, details or posts), so the screen
 * shows what the server holds rather than a locally assumed change.
 */
package com.mm.dogidentifier.feed.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.feed.adapters.PostsByUserAdapter;
import com.mm.dogidentifier.feed.dialogs.UnfollowConfirmationDialog;
import com.mm.dogidentifier.feed.enums.FollowState;
import com.mm.dogidentifier.feed.enums.PostStatus;
import com.mm.dogidentifier.feed.main.editProfile.EditProfileActivity;
import com.mm.dogidentifier.feed.main.post.createPost.CreatePostActivity;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.main.postFollowers.PostFollowersActivity;
import com.mm.dogidentifier.feed.main.profile.followedPosts.FollowdPostsFragment;
import com.mm.dogidentifier.feed.main.profile.userPosts.UserPostsFragment;
import com.mm.dogidentifier.feed.main.usersList.UsersListActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.FollowManager;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.utils.LogUtil;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;
import com.mm.dogidentifier.feed.views.customViews.FollowButton;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.utils.AppConstants;
import com.mm.dogidentifier.utils.NetworkUtil;
import com.mm.dogidentifier.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles toolbar menu clicks itself through onMenuItemClick, and also overrides
 * onOptionsItemSelected for the host's options menu.
 */
public class ProfileFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    public static final int CREATE_POST_FROM_PROFILE_REQUEST = 22;
    public static final String DEEP_LINK_URL = "https://app.example/postId/";
    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Key under which the profile owner's id must be in the fragment arguments; onCreateView reads
     * it without a null check on the arguments bundle, so the fragment must be created with
     * arguments set.
     */
    public static final String USER_ID_EXTRA_KEY = "ProfileActivity.USER_ID_EXTRA_KEY";
    /**
     * Null until the user-details request succeeds. loadProfile and the unfollow branch of
     * onFollowButtonClick check for null; the count getters rely on being called from loadProfile
     * after that check.
     */
    private Profile currentProfile;
    private TextView followersCounterTextView;
    private TextView followingsCounterTextView;
    private FollowButton followButton;
    private ImageView imageView;
    private TextView likesCountersTextView;
    private ProgressBar progressBar;
    private FollowManager followManager;
    private PostsByUserAdapter postsAdapter;
    ProfileManager profileManager;
    private TextView nameEditText;
    private TextView postsCounterTextView;
    public ActionBar actionBar;
    /**
     * Id of the profile being shown, as opposed to the signed-in user. It feeds the details
     * request, the follow-state check, the posts adapter, the first tab's fragment and the
     * users-list intents.
     */
    private String userID;
    Activity activity;
    View view;
    TabsAdapter tabsAdapter;
    ViewPager viewPager;
    MainActivity mainActivity;
    TabLayout tabLayout;
    ProgressBar postProgressbar;
    /**
     * Recolors the custom tab views when selection changes. It depends on every tab already having
     * a custom view, which onCreateView sets before registering this listener.
     */
    private TabLayout.OnTabSelectedListener OnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabsAdapter.SetOnSelectView(tabLayout,tab.getPosition());

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tabsAdapter.SetUnSelectView(tabLayout,tab.getPosition());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, parent, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        setHasOptionsMenu(true);
        // The menu is inflated straight into the toolbar, so its clicks reach onMenuItemClick
        // through the listener set on the next line, not through the fragment options-menu path.
        toolbar.inflateMenu(R.menu.profile_menu);
        toolbar.setOnMenuItemClickListener(this);
        mainActivity = new MainActivity();
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("My Profile");
        activity = getActivity();
        // The id must be read before the tabs adapter is built, because getItem(0) passes userID
        // to UserPostsFragment.
        userID = getArguments().getString(USER_ID_EXTRA_KEY);
        tabsAdapter = new TabsAdapter(getChildFragmentManager());
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout_results_tabLayout);
        viewPager.setAdapter(tabsAdapter);
        // setupWithViewPager creates one tab per adapter page using getPageTitle, so exactly two
        // tabs exist and getTabAt(0) and getTabAt(1) are non-null.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setCustomView(tabsAdapter.getCustomView(activity, 0));
        tabLayout.getTabAt(1).setCustomView(tabsAdapter.getCustomView(activity, 1));
        // The initial styling is applied by hand: tab 0 as selected and tab 1 as unselected,
        // matching the pager's first page. The listener is added only afterwards, so it would not
        // fire for this initial state.
        tabsAdapter.SetOnSelectView(tabLayout, 0);
        tabsAdapter.SetUnSelectView(tabLayout, 1);
        tabLayout.addOnTabSelectedListener(OnTabSelectedListener);
        // The TabLayout's first child is taken as the strip holding the tab views. Only if it is a
        // LinearLayout does it get a 2x1 px light-gray divider between tabs with 10 px padding;
        // otherwise the dividers are skipped.
        View tab = tabLayout.getChildAt(0);
        if (tab instanceof LinearLayout) {
            LinearLayout group = (LinearLayout) tab;
            group.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.light_gray));
            drawable.setSize(2, 1);
            group.setDividerPadding(10);
            group.setDividerDrawable(drawable);
        }


        // Both managers are process-wide singletons built on the application context, not on this
        // fragment's activity.
        followManager = FollowManager.getInstance(App.getInstance());
        profileManager = ProfileManager.getInstance(App.getInstance());
        progressBar = view.findViewById(R.id.progressBar);
        imageView = view.findViewById(R.id.imageView);
        nameEditText = view.findViewById(R.id.nameEditText);
        postsCounterTextView = view.findViewById(R.id.postsCounterTextView);
        likesCountersTextView = view.findViewById(R.id.likesCountersTextView);
        followersCounterTextView = view.findViewById(R.id.followersCounterTextView);
        followingsCounterTextView = view.findViewById(R.id.followingsCounterTextView);
        followButton = view.findViewById(R.id.followButton);
        postProgressbar = view.findViewById(R.id.postProgressbar);
        initListeners();
        // Must run after followButton is looked up: for guests and for the user's own profile,
        // checkFollowState updates the button synchronously.
        checkFollowState(userID);
        // This local shadows the activity field, which is why the preference lookup below uses
        // this.activity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.supportPostponeEnterTransition();

        // The default of true means that when the flag was never stored the interstitial is
        // skipped; an ad is shown only once the flag has been saved as false.
        if (!PreferenceManager.getInstance(this.activity).getBoolean(PreferenceManager.Key.IS_FEED_FRAGMENT_FIRST_APPEARANCE, true)) {
            AdsManager.getInstance().showInterstitialAd();
        }

        loadUserDetail();
        loadPostsList();
        return view;
    }

    /**
     * Does nothing when offline, so the header keeps its layout defaults. A non-2xx response
     * returns silently and a network failure is only logged. On success the body becomes
     * currentProfile and loadProfile renders it. Retrofit's enqueue on Android delivers these
     * callbacks on the main thread, so touching views here is allowed.
     */
    private void loadUserDetail() {
        if (NetworkUtil.isNetWorkAvailable(App.getInstance())) {
            Call<Profile> call = Common.getProfileServices().getUserDetail(userID);
            call.enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    Log.d("_profile", "========================================");
                    Log.d("_profile", "Fetching user details ...");
                    Log.d("_profile", "onResponse() {api/profile/userdetails} with code: " + response.code());
                    if (!response.isSuccessful()) { return; }
                    currentProfile = response.body();
                    // Only when viewing one's own profile is the fetched profile cached as JSON
                    // under CURRENT_USER, so another user's data never overwrites the stored
                    // current user.
                    if (userID.equals(profileManager.getCurrentUserId())) {
                        SharedPreferencesManager.getInstance().setString(AppConstants.CURRENT_USER, new Gson().toJson(currentProfile));
                    }

                    Log.d("_profile", "Likes Count: " + currentProfile.getLikesCount());
                    Log.d("_profile", "Followers Count: " + currentProfile.getFollowersCount());
                    Log.d("_profile", "Followings Count: " + currentProfile.getFollowingCount());
                    loadProfile(activity, userID);
                }

                @Override
                public void onFailure(Call<Profile> call, Throwable t) {
                    Log.d("_profile", "========================================");
                    Log.d("_profile", "Fetching user details ...");
                    Log.d("_profile", "onFailure() {api/profile/userdetails} with message: " + t.getMessage());
                }
            });
        }

    }

    /**
     * Builds a fresh adapter for userID and starts its load. The callback's post count drives the
     * posts counter, and a click on a post's followers count opens PostFollowersActivity with the
     * post id under "postId". The remaining callbacks do nothing here. onRefreshAction,
     * onActivityResult and onPostRemoved reuse this adapter.
     */
    private void loadPostsList() {

        postsAdapter = new PostsByUserAdapter(activity, userID);
        postsAdapter.setCallBack(new PostsByUserAdapter.CallBack() {
            @Override
            public void onPostsListChanged(int postsQuantity) {
                onPostListChanged(postsQuantity);
            }

            @Override
            public void onPostLoadingCanceled() {

            }

            @Override
            public void onFollowersCountClick(String postId) {
                Intent followersIntent = new Intent(activity, PostFollowersActivity.class);
                followersIntent.putExtra("postId", postId);
                activity.startActivity(followersIntent);
            }

            @Override
            public void onItemClick(Post post, View view) {
            }

            @Override
            public void onShareClick(String dataString, View view) {
            }

            @Override
            public void onFollowButtonClick(String postId, TextView followButton, CustomLinearLayout followLayout) {
            }
        });
        postsAdapter.loadPosts();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.editProfile:
                return true;
            // The sign-out item only launches LogoutActivity; the sign-out itself happens there.
            case R.id.signOut:
                startActivity(new Intent(activity, LogoutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void setProfileName(String displayName) {
        nameEditText.setText(displayName);

    }

    public void setProfilePhoto(String profilePhotoUrl) {
        // Glide is bound to this fragment, so the request follows the fragment's lifecycle. Both
        // listener methods hide the spinner and return false, which leaves Glide to set the image
        // or its error drawable on the target as usual.
        ImageUtil.loadImage(GlideApp.with(this), profilePhotoUrl, imageView, new RequestListener<Drawable>() {

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }


            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

        });
    }

    public void setDefaultProfilePhoto() {
        // Used when the profile has no photo URL; it also hides the spinner, since no image
        // request will do so.
        progressBar.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.ic_stub);
    }

    /**
     * Sets the follow button from the state the server reports, as UserViewHolder does: hidden on
     * one's own profile, "Follow" for guests.
     */
    public void checkFollowState(String userId) {
        String currentUserId = profileManager.getCurrentUserId();
        // An empty current-user id means nobody is signed in: the button shows NO_ONE_FOLLOW and
        // no request is sent. For the user's own profile it shows MY_PROFILE, also without a
        // request.
        if ("".equals(currentUserId)) {
            updateFollowButtonState(FollowState.NO_ONE_FOLLOW);
            return;
        } else if (currentUserId.equals(userId)) {
            updateFollowButtonState(FollowState.MY_PROFILE);
            return;
        }
        Common.getProfileServices().checkFollowState(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body is read as raw JSON. Each of the two boolean keys must be
                        // present, or getBoolean throws and the button keeps its previous state.
                        JSONObject data = new JSONObject(response.body().string());
                        boolean userFollowMe = data.getBoolean("userfollowme");
                        boolean iFollowUser = data.getBoolean("ifollowuser");
                        // Both flags true gives FOLLOW_EACH_OTHER. Only "userfollowme" true gives
                        // USER_FOLLOW_ME, only "ifollowuser" true gives I_FOLLOW_USER, and neither
                        // gives NO_ONE_FOLLOW.
                        updateFollowButtonState(userFollowMe && iFollowUser ? FollowState.FOLLOW_EACH_OTHER
                                : userFollowMe ? FollowState.USER_FOLLOW_ME
                                : iFollowUser ? FollowState.I_FOLLOW_USER : FollowState.NO_ONE_FOLLOW);
                    } catch (JSONException | IOException e) {
                        LogUtil.logError(TAG, "checkFollowState", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.logDebug(TAG, "checkFollowState, onFailure: " + t.getMessage());
            }
        });
    }

    private void initListeners() {
        // The button's state is read at click time, so it reflects the latest
        // updateFollowButtonState result.
        followButton.setOnClickListener(v -> onFollowButtonClick(followButton.getState(), userID));
        // 115 opens the followings list, 116 the followers list
        followingsCounterTextView.setOnClickListener(v -> startUsersListActivity(115));
        followersCounterTextView.setOnClickListener(v -> startUsersListActivity(116));
    }

    private void onRefreshAction() {
        postsAdapter.loadPosts();
    }

    public void onFollowButtonClick(int followState, String userId) {
        // Nothing happens when offline or when the stored logged-in flag is false; no message is
        // shown for either case.
        if (NetworkUtil.isNetWorkAvailable(App.getInstance()) && checkAuthorization()) {
            // States 1 and 2 start a follow request and state 3 opens the unfollow confirmation.
            // Any other state value is ignored.
            if (followState == 1 || followState == 2) {
                followUser(userId);
            } else if (followState == 3) {
                // The confirmation needs the loaded profile, so before the details response
                // arrives, a tap in state 3 does nothing.
                if (currentProfile != null) {
                    showUnfollowConfirmation(currentProfile);
                }
            }
        }
    }

    public void showUnfollowConfirmation(Profile profile) {
        UnfollowConfirmationDialog confirmationDialog = new UnfollowConfirmationDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EditCommentDialog.PROFILE", profile);
        confirmationDialog.setArguments(bundle);
        // After a confirmed unfollow the state is fetched again from the server rather than set
        // locally.
        confirmationDialog.setOnUnfollowListener(() -> {
            setFollowStateChangeResultOk();
            checkFollowState(profile.getId());
        });
        confirmationDialog.show(activity.getFragmentManager(), UnfollowConfirmationDialog.TAG);
    }

    public boolean checkAuthorization() {
        // Reads only the locally stored flag; no server check is made.
        if (SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN)) {
            return true;
        }
        return false;
    }

    private void startLoginUserActivity() {
        startActivity(new Intent(activity, LoginUserActivity.class));
    }

    private void followUser(String userId) {

        // The follower id comes from Firebase auth, while checkFollowState compares against
        // ProfileManager's current-user id. On success the state is re-queried, so the button
        // shows what the server now reports.
        followManager.followUser(activity, getCurrentUserId(), userId, success -> {
            if (success) {
                setFollowStateChangeResultOk();
                checkFollowState(userId);
            } else {
                LogUtil.logDebug(TAG, "followUser, success: false");
            }
        });
    }

    protected String getCurrentUserId() {
        return FirebaseAuth.getInstance().getUid();
    }

    public void setFollowStateChangeResultOk() {
        // Sets result code 1502 on the host activity; called after each successful follow or
        // unfollow.
        activity.setResult(1502);
    }

    public void updateFollowButtonState(FollowState followState) {
        followButton.setState(followState);
    }

    public void updateFollowersCount(int followersCount) {
        followersCounterTextView.setVisibility(View.VISIBLE);
        // getQuantityString picks the plural form by the count and formats the count into it.
        // After the first letter is uppercased, buildCounterSpannable puts the number on its own
        // line above that text.
        String followersCountersTextFormat = activity.getResources().getQuantityString(R.plurals.followers_counter_format, followersCount, followersCount);


        followersCounterTextView.setText(buildCounterSpannable(Utils.convertFirstLetterToUpper(followersCountersTextFormat), followersCount));
    }

    public void updateFollowingsCount(int followingsCount) {
        followingsCounterTextView.setVisibility(View.VISIBLE);
        String followersCountersTextFormat = activity.getResources().getQuantityString(R.plurals.followings_counter_format, followingsCount, followingsCount);
        followingsCounterTextView.setText(buildCounterSpannable(Utils.convertFirstLetterToUpper(followersCountersTextFormat), followingsCount));
    }

    public void updateLikesCounter(Spannable likesCountersSpannable) {
        likesCountersTextView.setText(likesCountersSpannable);
    }

    public void getFollowingsCount(final String userId) {
        postProgressbar.setVisibility(View.GONE);
        // Takes the count from currentProfile instead of requesting it, so this must run only once
        // currentProfile is set, as loadProfile ensures. It also hides postProgressbar, which
        // makes the header spinner go away once details have rendered.
        updateFollowingsCount(currentProfile.getFollowingCount());
    }

    public void getFollowersCount(String userId) {
        updateFollowersCount(currentProfile.getFollowersCount());
    }

    /**
     * A no-op while currentProfile is null. The likes count is narrowed to int because
     * getQuantityString takes an int quantity.
     */
    public void loadProfile(final Context context, final String userId) {
        if (currentProfile != null) {
            setProfileName(currentProfile.getUsername());
            if(currentProfile.getPhotoUrl()!=null) {
                setProfilePhoto(currentProfile.getPhotoUrl());
            }
            else {
                setDefaultProfilePhoto();
            }
            int likesCount = (int) currentProfile.getLikesCount();
            String likesCountersTextFormat = context.getResources().getQuantityString(R.plurals.likes_counter_format, likesCount, likesCount);
            updateLikesCounter(buildCounterSpannable(Utils.convertFirstLetterToUpper(likesCountersTextFormat), likesCount));
            getFollowersCount(userId);
            getFollowingsCount(userId);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("_profile", "OnActivityResult() => ProfileFragment");
        // Only RESULT_OK results are handled. Cancelled or other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Log.d("_profile", "OnActivityResult() => refresh user posts after edit");
                    return;
                // Request code 11 comes from openCreatePostActivity. The posts are reloaded, a
                // toast is shown, and RESULT_OK is passed on to the host activity.
                case 11:
                    postsAdapter.loadPosts();
                    Toast.makeText(activity,""+activity.getString(R.string.message_post_was_created), Toast.LENGTH_SHORT).show();
                    activity.setResult(Activity.RESULT_OK);
                    return;
                // Request code 109 comes from startEditProfileActivity. Only the details are
                // fetched again; the posts are not reloaded.
                case 109:
                    Log.d("_profile", "OnActivityResult() => refresh profile after edit");
                    loadUserDetail();
                    return;
                // Request code 10001 re-checks the follow state for the profile being shown.
                case 10001:
                    checkFollowState(userID);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A null intent is ignored. A removed post clears the adapter and reloads the whole list,
     * while an updated post only refreshes the selected item.
     */
    public void checkPostChanges(Intent onActivityResultIntent) {
        if (onActivityResultIntent != null) {
            PostStatus postStatus = (PostStatus) onActivityResultIntent.getSerializableExtra("PostDetailsActivity.POST_STATUS_EXTRA_KEY");
            if (postStatus.equals(PostStatus.REMOVED)) {
                onPostRemoved();
            } else if (postStatus.equals(PostStatus.UPDATED)) {
                onPostUpdated();
            }
        }
    }

    public void onPostRemoved() {
        postsAdapter.clearList();
        postsAdapter.loadPosts();
    }

    public void onPostUpdated() {
        postsAdapter.updateSelectedPost();
    }

    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.createPost:
                // When offline, the create and edit items do nothing and give no feedback.
                if (NetworkUtil.isNetWorkAvailable(activity)) {
                    openCreatePostActivity();
                }
                return super.onOptionsItemSelected(item);
            case R.id.editProfile:
                if (NetworkUtil.isNetWorkAvailable(activity)) {
                    startEditProfileActivity();
                }
                return true;
            case R.id.signOut:
                startActivity(new Intent(activity, LogoutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
        // Stopping removes the listeners that both managers keep for this activity; nothing in
        // onStart registers them again.
        FollowManager.getInstance(activity).closeListeners(activity);
        ProfileManager.getInstance(activity).closeListeners(activity);
    }

    public void startEditProfileActivity() {
        startActivityForResult(new Intent(activity, EditProfileActivity.class), 109);
    }

    public void openCreatePostActivity() {
        startActivityForResult(new Intent(activity, CreatePostActivity.class), 11);
    }

    void onPostClick(Post post, View postSharedImageView) {
        // Checks once that the post still exists before opening it, so a post deleted elsewhere
        // shows a toast instead of an empty details screen.
        PostManager.getInstance(activity).isPostExistSingleValue(post.getId(), isExist -> {
            if (isExist) {
                openPostDetailsActivity(post, postSharedImageView);
            } else {
                Toast.makeText(activity, activity.getString(R.string.error_post_was_removed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void scheduleStartPostponedTransition(final ImageView imageView) {
        // Adds a one-shot pre-draw listener: it removes itself on its first call and returns true
        // so that frame still draws.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public void openPostDetailsActivity(Post post, View postSharedImageView) {
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        intent.putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", post.getId());
        intent.putExtra("PostDetailsActivity.AUTHOR_ANIMATION_NEEDED_EXTRA_KEY", true);
        // Scene transitions exist only from API 21. There, the row's postImageView is shared under
        // the post-image transition name; on older versions the details screen opens with no
        // shared element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View postImageView = postSharedImageView.findViewById(R.id.postImageView);

            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    new Pair<View, String>(postImageView,
                            activity.getString(R.string.post_image_transition_name)));

            // Started from the host activity with request code 1, so the result is delivered to
            // the activity's onActivityResult.
            activity.startActivityForResult(intent, 1, options.toBundle());
        } else {
            activity.startActivityForResult(intent, 1);
        }
    }

    public void updatePostsCounter(Spannable postCountersSpannable) {
        postsCounterTextView.setText(postCountersSpannable);
    }

    public void showLikeCounter(boolean isShown) {
        likesCountersTextView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public void showPostCounter(boolean isShown) {
        postsCounterTextView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter reports the loaded quantity, for example 3, which selects the matching plural
     * string formatted with 3. The posts and likes counters are made visible only at this point,
     * once posts have loaded.
     */
    public void onPostListChanged(int postsQuantity) {
        String postCountersTextFormat;
        postCountersTextFormat = activity.getResources().getQuantityString(R.plurals.posts_counter_format, postsQuantity, postsQuantity);
        updatePostsCounter(buildCounterSpannable(Utils.convertFirstLetterToUpper(postCountersTextFormat), postsQuantity));
        showLikeCounter(true);
        showPostCounter(true);
    }

    /**
     * For counterValue 12 and text "Followers", the builder holds "12\nFollowers" and the start
     * position is 3. The secondary light style then spans characters 3 to 12, leaving the number
     * in the TextView's own style. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either
     * edge unstyled.
     */
    public Spannable buildCounterSpannable(String counterText, int counterValue) {
        SpannableStringBuilder counterSpannable = new SpannableStringBuilder();
        counterSpannable.append(String.valueOf(counterValue));
        counterSpannable.append("\n");
        int startCounterDescriptionPosition = counterSpannable.length();
        counterSpannable.append(counterText);
        counterSpannable.setSpan(new TextAppearanceSpan(activity, R.style.TextAppearance_Second_Light),
                startCounterDescriptionPosition, counterSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return counterSpannable;
    }

    private void startUsersListActivity(int usersListType) {
        // The type name is used only for logging. Any type other than 115 or 116 logs an empty
        // name but still launches the list with the raw type value.
        String usersListTypeName = "";

        switch (usersListType) {
            case 115:
                usersListTypeName = "Followings";
                break;
            case 116:
                usersListTypeName = "Followers";
                break;

        }
        Log.d("_profile", "========================================");
        Log.d("_profile", "UserListActivity, Type: " + usersListTypeName);
        Log.d("_profile", "UserListActivity, Type: " + userID);
        Intent intent = new Intent(activity, UsersListActivity.class);
        intent.putExtra("UsersListActivity.USER_ID_EXTRA_KEY", userID);
        intent.putExtra("UsersListActivity.USER_LIST_TYPE", usersListType);
        startActivity(intent);
    }

    /**
     * The adapter has two pages built on the child fragment manager, so the pages belong to this
     * fragment. As an inner class it reads the outer userID, activity and resources.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {

        /**
         * Drives getCount; onCreateView styles tabs 0 and 1 directly, so this must stay at least
         * 2.
         */
        private final static int TAB_COUNT = 2;


        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        public View getCustomView(Context context, int position) {

            // Inflated with a null root, so any layout params on the XML root are ignored. The
            // icon is left empty here and set later by SetOnSelectView or SetUnSelectView.
            View view = LayoutInflater.from(context).inflate(R.layout.custom_tab_view,null);

            final TextView PageTitle = view.findViewById(R.id.textView);
            ImageView imageView = view.findViewById(R.id.imageView);
            PageTitle.setGravity(Gravity.CENTER);
            PageTitle.setText(getPageTitle(position));

            return view;
        }

        public void SetOnSelectView(TabLayout tabLayout,int position) {

            // Requires that getCustomView has already been set on this tab. Position 0 gets the
            // my-posts icon, and every other position gets the followed-posts icon.
            View view = tabLayout.getTabAt(position).getCustomView();
            final TextView PageTitle = view.findViewById(R.id.textView);
            PageTitle.setTextColor(getResources().getColor(R.color.themeColorNew));
            final ImageView imageView = view.findViewById(R.id.imageView);
            if(position == 0) {
                imageView.setBackground(activity.getDrawable(R.drawable.my_posts_tab_icon));
            } else {
                imageView.setBackground(activity.getDrawable(R.drawable.followed_posts_tab_icon));
            }
        }

        public void SetUnSelectView(TabLayout tabLayout,int position) {

            View view = tabLayout.getTabAt(position).getCustomView();
            final TextView PageTitle  = view.findViewById(R.id.textView);
            PageTitle.setTextColor(getResources().getColor(R.color.primary_dark_text));
            final ImageView imageView = view.findViewById(R.id.imageView);
            if(position == 0) {
                imageView.setBackground(activity.getDrawable(R.drawable.my_posts_tab_icon_inactive));
            } else {
                imageView.setBackground(activity.getDrawable(R.drawable.followed_posts_tab_icon_inactive));
            }

        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    UserPostsFragment userPostsFragment = new UserPostsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("MyPostFragmentKey", userID);
                    userPostsFragment.setArguments(bundle);
                    return userPostsFragment;
                default:
                    return new FollowdPostsFragment();
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return getString(R.string.my_post);
                case 1:
                    return getString(R.string.followed_post);
            }
            // Positions past 1 get no title; with a count of 2 the pager never asks for them.
            return null;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }


}
