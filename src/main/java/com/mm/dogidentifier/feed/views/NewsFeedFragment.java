/*
 * Builds the main feed screen: a toolbar with a menu, a sliding navigation drawer, and a
 * RecyclerView whose PostsAdapter is wrapped by a MoPub adapter, which becomes the adapter the
 * list actually holds. onCreateView first gets the manager singletons. It then runs
 * initContentView for the list, the floating button and the new-post counter, then sets up the
 * drawer, then decides from PreferenceManager flags which first-run dialogs to show (what's new,
 * in-app purchase, rating). Adapter callbacks send taps to other activities, to follow and
 * unfollow requests made through Retrofit, and to share links built with Firebase Dynamic Links.
 * The fields activity and view are set in onCreateView and used throughout, so the other methods
 * depend on it having run first.
 */
package com.mm.dogidentifier.feed.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.databinding.InAppDialogLayoutBinding;
import com.mm.dogidentifier.feed.adapters.InsectFilterAdapter;
import com.mm.dogidentifier.feed.adapters.PostsAdapter;
import com.mm.dogidentifier.feed.adapters.TrendingPostAdapter;
import com.mm.dogidentifier.feed.enums.FollowPostState;
import com.mm.dogidentifier.feed.main.followPosts.FollowingPostsActivity;
import com.mm.dogidentifier.feed.main.post.createPost.CreatePostActivity;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.main.postFollowers.PostFollowersActivity;
import com.mm.dogidentifier.feed.main.profile.ProfileActivity;
import com.mm.dogidentifier.feed.main.search.SearchActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.interactors.FollowPostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;
import com.mm.dogidentifier.feed.repositories.managers.FollowPostManager;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.utils.AnimationUtils;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;
import com.mm.dogidentifier.feed.views.customViews.FollowPostHelper;
import com.mm.dogidentifier.managers.InAppBillingManager;
import com.mm.dogidentifier.mopub.MoPubAdsManager;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.ui.AboutActivity;
import com.mm.dogidentifier.ui.SettingActivity;
import com.mm.dogidentifier.ui.SlidingRootNavManager;
import com.mm.dogidentifier.ui.menu.DrawerAdapter;
import com.mm.dogidentifier.ui.menu.DrawerItem;
import com.mm.dogidentifier.utils.AppConstants;
import com.mm.dogidentifier.utils.NetworkUtil;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.yarolegovich.slidingrootnav.SlideGravity;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import de.cketti.mailto.EmailIntentBuilder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the toolbar menu listener, the trending-post item listener and the drawer selection
 * listener, so all three kinds of tap end up in methods of this fragment.
 */
public class NewsFeedFragment extends Fragment implements Toolbar.OnMenuItemClickListener, TrendingPostAdapter.OnItemClickListener, DrawerAdapter.OnItemSelectedListener {
    private static final String TAG = "NewsFeedFragment";
    /**
     * The post id is appended to this base in createDynamicLink to form the deep link that gets
     * shortened and shared.
     */
    private static final String DEEP_LINK_URL = "https://insects.app.example/postId/";
    /**
     * Filter key used for the first load of the list, paired with filter position 0 in
     * initContentView.
     */
    public static final String AllFilter = "All";
    public static final String INSECT = "insect";
    public static final String BEETLE = "beetle";
    public static final String BUTTERFLY = "butterfly";
    public static final String SPIDER = "spider";
    PreferenceManager preferenceManager;

    // Position in the list of navigation drawer items
    private static final int POS_PREMIUM = 0;
    /**
     * These values are passed to createItemFor in initNavigationDrawer, and onItemSelected
     * switches on the adapter position. The order of the Arrays.asList there must therefore stay 0
     * to 5, or a tap opens the wrong screen.
     */
    private static final int POS_SETTINGS = 1;
    private static final int POS_RATE_US = 2;
    private static final int POS_MORE_APPS = 3;
    private static final int POS_SHARE = 4;
    private static final int POS_ABOUT = 5;
    View view;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;
    private FloatingActionButton floatingActionButton;
    private RecyclerView recyclerView;
    private PostsAdapter postsAdapter;
    Activity activity;
    Context context;
    /**
     * Reassigned to a new drawer on each run of initNavigationDrawer, so it always refers to the
     * drawer built by the latest onCreateView.
     */
    public static SlidingRootNav navigation;
    PostManager postManager;
    FollowPostManager followPostManager;
    private TextView newPostsCounterTextView;
    /**
     * Set while the counter badge fades out, so that the stream of scroll events does not start a
     * second fade on the same view.
     */
    private boolean counterAnimationInProgress = false;
    private ProfileManager profileManager;
    FilterManager filterManger;
    Toolbar toolbar;
    /**
     * Filled in by initContentView only when the logged-in flag is set; otherwise it keeps the
     * null it starts with.
     */
    Profile currentUser = null;
    int rateUsCounter = 0;
    /**
     * Set when a post in the list is tapped and consumed by onResume, which gives one interstitial
     * ad per return from the post details screen.
     */
    private boolean isPostClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The managers must be fetched before initContentView, because building the list passes
        // filterManger to the adapter and reads preferenceManager to decide about ads.
        view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        activity = getActivity();
        postManager = PostManager.getInstance(activity);
        followPostManager = FollowPostManager.getInstance(activity);
        profileManager = ProfileManager.getInstance(App.getInstance());
        filterManger = FilterManager.getInstance(activity);
        preferenceManager = PreferenceManager.getInstance(activity);
        setHasOptionsMenu(true);
        // The toolbar field must be assigned here, before initNavigationDrawer, which sets the
        // navigation click listener through this.toolbar.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Feed");
        toolbar.inflateMenu(R.menu.main_menu);
        // Menu taps go to onMenuItemClick, which opens search, the followed posts or the purchase
        // dialog.
        toolbar.setOnMenuItemClickListener(this);
        initContentView();
        initNavigationDrawer(view, toolbar);
        // The dialog logic runs only on the first appearance. A non-premium user who has not yet
        // seen the what's-new dialog gets that dialog, and its button then opens the purchase
        // dialog; if it was already seen, the purchase dialog opens directly. A premium user only
        // gets the what's-new dialog, and the purchase call behind its button shows nothing while
        // the app is ads-free.
        if (preferenceManager.getBoolean(PreferenceManager.Key.IS_FEED_FRAGMENT_FIRST_APPEARANCE, true)) {
            if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
                if (!preferenceManager.getBoolean(PreferenceManager.Key.WHATS_NEW_APPEARED, false)) {
                    // The flag is stored before the dialog is shown, so leaving the app with the
                    // dialog open still counts as having seen it.
                    preferenceManager.put(PreferenceManager.Key.WHATS_NEW_APPEARED, true);
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    // Because the dialog cannot be cancelled, the Got it button is the only way to
                    // close it, which ensures the purchase step that follows is reached.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(activity.getString(R.string.whats_new));
                    alertDialog.setMessage(activity.getString(R.string.whats_new_message));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.got_it), (dialog, which) -> {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        showInAppPurchaseDialog();
                        Answers.getInstance().logCustom(new CustomEvent("user saw whats new dialog"));
                    });

                    alertDialog.show();
                } else {
                    showInAppPurchaseDialog();
                }
            } else {
                if (!preferenceManager.getBoolean(PreferenceManager.Key.WHATS_NEW_APPEARED, false)) {
                    preferenceManager.put(PreferenceManager.Key.WHATS_NEW_APPEARED, true);
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(activity.getString(R.string.whats_new));
                    alertDialog.setMessage(activity.getString(R.string.whats_new_message));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.got_it), (dialog, which) -> {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        showInAppPurchaseDialog();
                        Answers.getInstance().logCustom(new CustomEvent("user saw whats new dialog"));
                    });

                    alertDialog.show();
                }
            }
        }
        // Cleared whatever branch ran above, so later creations of the view skip all of the
        // first-run dialogs.
        preferenceManager.put(PreferenceManager.Key.IS_FEED_FRAGMENT_FIRST_APPEARANCE, false);
        // Checked on every creation until the rating process is marked done; showRateDialog adds
        // its own counter condition before anything appears.
        if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_RATE_US_PROCESS_DONE, false)) {
            showRateDialog();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the ad is requested, so a second onResume without a new tap
        // shows no ad.
        if (isPostClicked) {
            isPostClicked = false;
            AdsManager.getInstance().showInterstitialAd();
        }
    }

    private void initContentView() {
        // List setup runs only while recyclerView is still unset. Later calls only refresh
        // currentUser, and the list keeps the adapter it already has.
        if (recyclerView == null) {
            progressBar = view.findViewById(R.id.progressBar);
            swipeContainer = view.findViewById(R.id.swipeContainer);
            initFloatingActionButton();
            // The first load uses the All filter at position 0, matching the first filter chip.
            initPostListRecyclerView(AllFilter, 0);
            // This has to come after the list is built, because initPostCounter adds its scroll
            // listener to recyclerView.
            initPostCounter();
            // The progress bar stays visible until the adapter calls onListLoadingFinished or
            // onCanceled.
            progressBar.setVisibility(View.VISIBLE);
        }
        if(SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN)){
            currentUser = profileManager.getCurrentUser();
        }
    }

    private void initFloatingActionButton() {
        floatingActionButton = view.findViewById(R.id.addNewPostFab);
        if (floatingActionButton != null) {
            // The tap hands the button itself to onCreatePostClickAction as the clicked view.
            floatingActionButton.setOnClickListener(v -> onCreatePostClickAction(floatingActionButton));
        }
    }

    void onCreatePostClickAction(View v) {
        // Because the && short-circuits, a tap while offline does nothing at all: it neither opens
        // the create screen nor sends the user to login.
        if (NetworkUtil.isNetWorkAvailable(App.getInstance()) && checkAuthorization()) {
            openCreatePostActivity();
        }
    }

    /**
     * The check has a side effect. When the user is not logged in, it opens the login screen and
     * returns false, so callers only need to stop.
     */
    public boolean checkAuthorization() {
        if (SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN)) {
            return true;
        }
        startLoginUserActivity();
        return false;
    }

    public void openCreatePostActivity() {
        PreferenceManager.getInstance(App.getInstance()).put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false);
        Intent intent = new Intent(getActivity(), CreatePostActivity.class);
        // Request code 11 marks this launch for the fragment's activity-result callback.
        startActivityForResult(intent, 11);
    }

    /**
     * Runs once from initContentView and again on every filter tap through clickListener. Each run
     * builds a new PostsAdapter and MoPub wrapper, replaces the ones the list holds, and reloads
     * from the start.
     */
    private void initPostListRecyclerView(String filterKey, final int filterPosition) {
        recyclerView = view.findViewById(R.id.recycler_view);

        postsAdapter = new PostsAdapter(activity, swipeContainer, this, this, filterManger, filterKey, clickListener, filterPosition);

        // The MoPub adapter wraps postsAdapter and is the one set on the RecyclerView below.
        // postsAdapter also keeps a reference to it.
        MoPubRecyclerAdapter moPubRecylcerAdapter = MoPubAdsManager.getInstance().getMopubAdapter(activity, postsAdapter);
        postsAdapter.setMoPubRecylcerAdapter(moPubRecylcerAdapter);
        postsAdapter.setCallback(new PostsAdapter.Callback() {
            @Override
            public void onItemClick(Post post, View v) {
                // Set before navigating, so that onResume shows an interstitial when the user
                // comes back from the post details.
                isPostClicked = true;
                onPostClicked(post, v);
            }

            @Override
            public void onListLoadingFinished() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAuthorClick(String userId, View v) {
                openProfileActivity(userId, v);
            }

            @Override
            public void onAuthorNameClick(String userId, View v) {
                openProfileActivity(userId, v);
            }

            @Override
            public void onCanceled(String errorMessage) {
                // Loading ended with an error: the spinner is hidden and the error text from the
                // adapter is shown as a toast.
                progressBar.setVisibility(View.GONE);
                showToast(errorMessage);
            }

            @Override
            public void onSeeAllClick(List<Post> posts, View v) {
                openFeaturedPostActivity(posts);
            }

            @Override
            public void onShareClick(String postId, View v) {
                createDynamicLink(postId);
            }

            @Override
            public void onPostFollowClick(String postId, TextView followTextView, CustomLinearLayout linearLayout) {
                // Following requires login; when not logged in, checkAuthorization has already
                // opened the login screen.
                if (checkAuthorization()) {
                    // The profile is parsed from the JSON stored under CURRENT_USER, not taken
                    // from the currentUser field, and only its id is used.
                    Profile currentUser = new Gson().fromJson(SharedPreferencesManager.getInstance().getString(AppConstants.CURRENT_USER), Profile.class);
                    // A state of 1 is treated as already followed, so the tap unfollows. Any other
                    // state follows and then offers notifications. The button changes at once,
                    // without waiting for the request, and the request callbacks only show toasts.
                    if (linearLayout.getState() == 1) {
                        removePostFromFollowList(currentUser.getId(), postId);
                        FollowPostHelper.setFollowPostState(linearLayout, followTextView, FollowPostState.UN_FOLLOW_STATE);
                        linearLayout.setState(FollowPostState.UN_FOLLOW_STATE);
                    } else {
                        addPostToFollowList(postId, currentUser.getId());
                        FollowPostHelper.setFollowPostState(linearLayout, followTextView, FollowPostState.FOLLOW_STATE);
                        linearLayout.setState(FollowPostState.FOLLOW_STATE);
                        // The notification offer appears only when following, never when
                        // unfollowing.
                        showNotificationSubscribeDialog(postId);
                    }
                }
            }

            @Override
            public void onFollwersCount(String postid) {
                // Opens the list of the post's followers, passing the post id under the key
                // postId.
                Intent intentFollowers = new Intent(activity, PostFollowersActivity.class);
                intentFollowers.putExtra("postId", postid);
                startActivity(intentFollowers);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is switched off so the list does not hand its scroll to an enclosing
        // scrolling parent.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The RecyclerView holds the MoPub wrapper, not postsAdapter, so the wrapper is what the
        // list draws.
        recyclerView.setAdapter(moPubRecylcerAdapter);
        // Starts the first page load; the adapter reports the outcome through
        // onListLoadingFinished or onCanceled.
        postsAdapter.onRefreshAction();
        // Native ads are loaded into the wrapper only for users who are not ads-free, using the ad
        // unit id from string resources.
        if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
            new Handler().postDelayed(() -> {
            }, 1000);
            moPubRecylcerAdapter.loadAds(activity.getString(R.string.MoPubNative));
        }
    }

    /**
     * Shown right after a follow. At that point the follow request has already been sent, and this
     * dialog only decides whether push notifications are subscribed as well.
     */
    private void showNotificationSubscribeDialog(String postId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notification_dialog);
        // The window background is made transparent so that only the dialog layout's own
        // background shows; requireNonNull fails fast if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog cannot be cancelled, so the user has to pick the yes or the no button.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CircularImageView circularImageView = dialog.findViewById(R.id.circularImageView);
        Glide.with(this).load(R.drawable.notifications_dialogue_icon).into(circularImageView);
        View noButton = dialog.findViewById(R.id.noTextView);
        // Choosing no only closes the dialog and logs an analytics event; the follow stays in
        // place.
        noButton.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Answers.getInstance().logCustom(new CustomEvent("user followed the post without notification"));
        });
        FrameLayout frameLayout = dialog.findViewById(R.id.ad_frame);
        // A native ad is placed in the dialog's ad frame through AdsManager.
        AdsManager.getInstance().showNativeAd(frameLayout, R.layout.ad_app_install_new);
        View yesButton = dialog.findViewById(R.id.yesTextView);
        yesButton.setOnClickListener(view -> {
            // The notification subscription is requested before the dialog closes; it goes through
            // FollowPostInteractor, not through the post service used for following.
            FollowPostInteractor.getInstance(App.getInstance()).subscribePostNotification(postId);
            Answers.getInstance().logCustom(new CustomEvent("user followed the post with notification"));
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only postId goes into the request body, as {"id": postId}; userId is not sent.
     */
    private void removePostFromFollowList(String userId, String postId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", postId);
        // The call is enqueued, so the result arrives later in the callback; Retrofit on Android
        // runs that callback on the main thread, which allows the toasts.
        Common.getPostService().unfollowPost(jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "========================================");
                Log.d("_post", "Un Follow Post with ID: " + postId);
                Log.d("_post", "onResponse(): {api/post/unfollowPost} " + response.code());

                // A response with a non-success HTTP code ends the callback silently, without any
                // toast.
                if (!response.isSuccessful()) {
                    return;
                }
                Toast.makeText(activity, activity.getString(R.string.post_unfollowed_message), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The failure callback covers network errors and exceptions, not HTTP error codes;
                // the user gets a generic error toast.
                Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                Log.d("_post", "========================================");
                Log.d("_post", "Follow Post with ID: " + postId);
                Log.d("_post", "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The parameters come in the order postId, userId, the reverse of removePostFromFollowList, so
     * calls must follow each method's own order.
     */
    private void addPostToFollowList(String postId, String userId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", postId);
        Common.getPostService().followPost(jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.d("_post", "========================================");
                Log.d("_post", "Follow Post with ID: " + postId);
                Log.d("_post", "onResponse(): {api/post/followpost} " + response.code());

                if (!response.isSuccessful()) {
                    return;
                }

                // The response body is logged only after a successful code, when the body is
                // expected to be present.
                Log.d("_post", "Response: " + response.body().toString());
                Toast.makeText(activity, activity.getString(R.string.followed_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                Log.d("_post", "========================================");
                Log.d("_post", "Follow Post with ID: " + postId);
                Log.d("_post", "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The filter adapter's tap rebuilds the whole list with the chosen key and position. This
     * field is initialised when the fragment is constructed, but activity is only read inside the
     * lambda, at tap time.
     */
    InsectFilterAdapter.ClickListener clickListener = (position, filterKey) -> {
        initPostListRecyclerView(filterKey, position);
        showToast(activity.getString(R.string.please_wait));
    };
    private void openFeaturedPostActivity(List<Post> list) {
        Intent intent = new Intent(activity, TrendingPostsActivity.class);
        // The cast only satisfies putExtra(String, Serializable). If the list object handed over
        // by the adapter does not implement Serializable, a ClassCastException is thrown here.
        intent.putExtra("POSTS", (Serializable) list);
        activity.startActivity(intent);
    }

    void onPostClicked(Post post, View v) {
        openPostDetailsActivity(post, v, false);
    }

    /**
     * The details screen gets the post id and whether the tap came from the featured strip. v must
     * be the tapped item view that contains the image views used for the transition.
     */
    public void openPostDetailsActivity(Post post, View v, boolean isFeatured) {
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        intent.putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", post.getId());
        intent.putExtra("IS_FROM_FEATURED", isFeatured);

        // On Lollipop and newer, the post image and the author image are shared with the details
        // screen through the transition names in string resources. The details layout has to use
        // the same names for the animation to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View postImageView = v.findViewById(R.id.postImageView);
            View userImageView = v.findViewById(R.id.authorImageView);
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(activity, new Pair<>(postImageView, activity.getString(R.string.post_image_transition_name)),
                            new Pair<>(userImageView, activity.getString(R.string.post_author_image_transition_name)));
            // The launch is skipped when activity is null or the options give no bundle.
            if (activity != null && options.toBundle() != null) {
                activity.startActivity(intent, options.toBundle());
            }
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Wraps the activity content in a sliding drawer that opens from the left and starts closed.
     * Its six items come from SlidingRootNavManager, and taps on them reach onItemSelected through
     * the DrawerAdapter listener.
     */
    private void initNavigationDrawer(View view, Toolbar toolbar) {
        navigation = new SlidingRootNavBuilder(getActivity())
                .withToolbarMenuToggle(toolbar)
                .withMenuOpened(false)
                .withMenuLayout(R.layout.menu_left_drawer)
                .withGravity(SlideGravity.LEFT)
                .inject();
        if (navigation.isMenuOpened()) {
            navigation.closeMenu();
        }
        List<DrawerItem> items = Arrays.asList(
                SlidingRootNavManager.getInstance().createItemFor(POS_PREMIUM),
                SlidingRootNavManager.getInstance().createItemFor(POS_SETTINGS),
                SlidingRootNavManager.getInstance().createItemFor(POS_RATE_US),
                SlidingRootNavManager.getInstance().createItemFor(POS_MORE_APPS),
                SlidingRootNavManager.getInstance().createItemFor(POS_SHARE),
                SlidingRootNavManager.getInstance().createItemFor(POS_ABOUT)
        );
        DrawerAdapter adapter = new DrawerAdapter(items);
        adapter.setListener(this);
        RecyclerView list = navigation.getLayout().findViewById(R.id.menu_List);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        // The drawer starts locked, so a swipe cannot open it; the toolbar button below unlocks it
        // only while it is open.
        navigation.setMenuLocked(true);

        // The toolbar's navigation button toggles the drawer by hand and keeps the lock in step:
        // opened means unlocked, closed means locked.
        this.toolbar.setNavigationOnClickListener(v -> {
            if (navigation.isMenuClosed()) {
                navigation.openMenu();
                navigation.setMenuLocked(false);
            } else {
                navigation.closeMenu();
                navigation.setMenuLocked(true);
            }
        });
    }

    /**
     * The snackbar is attached to the fragment's root view, so it appears within the feed layout.
     */
    public void showFloatButtonRelatedSnackBar(int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
    }

    public void openProfileActivity(String userId, View v) {
        Log.d("_post", "open profile");
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("ProfileActivity.USER_ID_EXTRA_KEY", userId);

        // v can be null. Then, and on versions before Lollipop, the profile opens without the
        // shared author-image transition. Both paths use request code 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && v != null) {
            View userImageView = v.findViewById(R.id.authorImageView);
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(activity,
                            new Pair<>(userImageView, activity.getString(R.string.post_author_image_transition_name)));
            startActivityForResult(intent, 22, options.toBundle());
        } else {
            startActivityForResult(intent, 22);
        }
    }


    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

     /**
      * Tapping the new-posts badge reloads the list. Any scroll, however small, starts hiding the
      * badge, and the guard in hideCounterView makes sure only one fade runs.
      */
     private void initPostCounter() {
        newPostsCounterTextView = view.findViewById(R.id.newPostsCounterTextView);
        newPostsCounterTextView.setOnClickListener(v -> refreshPostList());
        initPostCounterWatcher();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                hideCounterView();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The reload runs through the same adapter instance that initPostListRecyclerView built last.
     */
    public void refreshPostList() {
        // The static header flag is cleared before reloading. This lets the adapter add its header
        // again for the new first page, which the refresh loads from page 1.
        PostsAdapter.isHeaderAdded = false;
        postsAdapter.onRefreshAction();
        // The jump to the top is skipped while postsAdapter is empty, so scrollToPosition is never
        // asked for a position in an empty list.
        if (postsAdapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The watcher may fire off the main thread, so the view update is posted to the main looper.
     * The count is read from postManager at that moment, so a count of 3 shows the badge and 0
     * hides it.
     */
    void updateNewPostCounter() {
        new Handler(activity.getMainLooper()).post(() -> {
            int newPostsCount = postManager.getNewPostsCounter();
            if (newPostsCount > 0) {
                showCounterView(newPostsCount);
            } else {
                hideCounterView();
            }
        });
    }

    private void initPostCounterWatcher() {
        // The count passed to the watcher is ignored; updateNewPostCounter reads the current value
        // from postManager itself.
        postManager.setPostCounterWatcher(count -> updateNewPostCounter());
    }

    private void showCounterView(int postsNumber) {
        AnimationUtils.showViewByScaleAndVisibility(newPostsCounterTextView);
        // getQuantityString chooses the plural form from postsNumber, for example the singular for
        // 1 and the plural for 5, and fills the number into the text.
        String counterFormat = activity.getResources().getQuantityString(R.plurals.new_posts_counter_format,
                postsNumber, postsNumber);
        newPostsCounterTextView.setText(String.format(counterFormat, postsNumber));
    }

    /**
     * Does nothing when a fade is already running or the badge is not visible. Otherwise it starts
     * a fade-out, and when the fade ends the badge becomes GONE and the guard is cleared, so the
     * next show starts from a clean state.
     */
    private void hideCounterView() {
        if (!counterAnimationInProgress) {
            if (newPostsCounterTextView.getVisibility() == View.VISIBLE) {
                counterAnimationInProgress = true;
                AlphaAnimation alphaAnimation = AnimationUtils.hideViewByAlpha(newPostsCounterTextView);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        counterAnimationInProgress = false;
                        newPostsCounterTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                alphaAnimation.start();
            }
        }
    }

    /**
     * Login is started as a plain activity launch, without a result.
     */
    private void startLoginUserActivity() {
        Intent intent = new Intent(activity, LoginUserActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.search:
                intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.followingPosts:
                intent = new Intent(activity, FollowingPostsActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.no_ads:
                // Users who are already ads-free get a toast instead of the purchase dialog.
                if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
                    showInAppPurchaseDialog();
                } else {
                    showToast(activity.getString(R.string.premium_message));
                }
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    public void onItemClick(Post post, View v, boolean isFeatured) {
        Toast.makeText(getActivity(), "onItemClick()", Toast.LENGTH_LONG).show();
        // The clicked item view is passed, so the transition finds the image views inside it.
        openPostDetailsActivity(post, v, isFeatured);
    }

    /**
     * minVersion 0 means the link sets no minimum app version. The please-wait toast appears at
     * once because the short link is built asynchronously.
     */
    private void createDynamicLink(String postId) {
        Uri dynamicLinkUri = Uri.parse(DEEP_LINK_URL + postId);
        int minVersion = 0;
        buildDeepLink(dynamicLinkUri, minVersion);
        showToast(activity.getString(R.string.please_wait));
    }

    /**
     * Works in two steps. First a long link is built locally from the deep link and the Android
     * parameters. Then its URI becomes the link of a second builder, which adds social preview
     * tags and asks Firebase for a short link. The completion callback is bound to activity and
     * shares the short link.
     */
    public void buildDeepLink(Uri deepLink, int minVersion) {
        String dynamicLinksDomainUriPrefix = getString(R.string.dynamic_links_uri_prefix);

        // Set dynamic link parameters:
        //  * URI prefix (required)
        //  * Android parameters (required)
        //  * Deep link
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(dynamicLinksDomainUriPrefix)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(minVersion)
                        .build())
                .setLink(deepLink)
                .buildDynamicLink();

        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(dynamicLink.getUri())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder().setTitle("Insect Identifier post")
                                .setDescription("Checkout insect post").build()
                ).setDomainUriPrefix(dynamicLinksDomainUriPrefix)
                .buildShortDynamicLink().addOnCompleteListener(activity, task -> {
            // Only on success is the short link handed to shareDeepLink; the preview link is read
            // but not used.
            if (task.isSuccessful()) {
                Uri shortLink = task.getResult().getShortLink();
                Uri flowchartLink = task.getResult().getPreviewLink();
                shareDeepLink(shortLink.toString());
            } else {
                // On failure, the exception message from the task is shown as a toast.
                task.addOnFailureListener(activity, e -> Toast.makeText(activity, e.getMessage().toString(), Toast.LENGTH_SHORT).show());
            }
        });
    }


    /**
     * Shares the short link as plain text through the system chooser, with a fixed subject line
     * and greeting text.
     */
    private void shareDeepLink(String deepLink) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Firebase Deep Link");
        intent.putExtra(Intent.EXTRA_TEXT, "Hey there! checkout my post on InsectApp \n" + deepLink);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    @Override
    public void onItemSelected(int position) {
        switch (position) {
            case POS_PREMIUM:
                // As in the toolbar menu, premium users get a toast instead of the purchase
                // dialog.
                if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE)) {
                    showInAppPurchaseDialog();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.premium_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case POS_SETTINGS:
                activity.startActivity(new Intent(activity, SettingActivity.class));
                break;
            case POS_RATE_US:
                Toast.makeText(activity, activity.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                rateUs();
                break;
            case POS_MORE_APPS:
                Toast.makeText(activity, activity.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                moreApps();
                break;
            case POS_SHARE:
                Toast.makeText(activity, activity.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                // Any exception while building or starting the share chooser is caught and
                // reported with a toast, instead of crashing the screen.
                try {
                    // The share text is the ShareText string followed by the Play Store web page
                    // of this app's package.
                    String shareappContent = activity.getString(R.string.ShareText) + "\nhttps://play.google.com/store/apps/details?id=" + App.getInstance().getPackageName();
                    Intent Shareintent = new Intent(Intent.ACTION_SEND);
                    Shareintent.setType("text/plain");
                    Shareintent.putExtra(Intent.EXTRA_TEXT, shareappContent);
                    activity.startActivity(Intent.createChooser(Shareintent, activity.getString(R.string.ShareLinkText)));
                } catch (Exception ex) {
                    Toast.makeText(activity, "Sorry process can't Completed", Toast.LENGTH_SHORT).show();
                }
                break;
            case POS_ABOUT:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
        }
    }

    /**
     * getPackageInfo throws when the Play Store app is not installed. In that case the web store
     * page is opened instead of the market scheme link, which needs that app.
     */
    private void rateUs() {
        String url;
        try {
            App.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + App.getInstance().getPackageName();
        } catch (final Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + App.getInstance().getPackageName();
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task and new-document flags open the store page as a separate task or document
        // instead of on top of the feed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(intent);
    }

    private void moreApps() {
        try {
            App.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (final Exception e) {
        }
        // Opens the developer's page on the Play Store web site, with the same task flags as
        // rateUs.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(intent);
    }

    private void showInAppPurchaseDialog() {
        // A non-empty subscription list marks the app ads-free and shows no dialog. Otherwise the
        // dialog appears only while the user is not ads-free.
        if (InAppBillingManager.getInstance().getSubscriptionList().size() > 0) {
            preferenceManager.put(PreferenceManager.Key.IS_APP_ADS_FREE, true);
        } else {
            if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The layout is inflated through data binding, so the pack buttons are reached as
                // fields of the binding.
                InAppDialogLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.in_app_dialog_layout, null, false);
                dialog.setContentView(binding.getRoot());
                dialog.getWindow().getDecorView().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                // The dialog cannot be cancelled, so it closes only through a successful
                // subscription, the exit text or the close button.
                dialog.setCancelable(false);
                // Each view starts the billing flow for a different subscription id: monthly, 15
                // days, 7 days or lifetime.
                binding.forMonthView.setOnClickListener(v -> subscribePack("sub_monthly"));
                binding.forFifteenDaysView.setOnClickListener(v -> subscribePack("subb_15days"));
                binding.forSevenDaysView.setOnClickListener(v -> subscribePack("sub_7days"));
                binding.lifetimeView.setOnClickListener(v -> subscribePack("sub_lifetime"));
                // The billing listener is replaced each time this dialog is shown; on a successful
                // subscription it closes the dialog if the dialog is still showing.
                InAppBillingManager.getInstance().setListener(subscribed -> {
                    if (subscribed) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    return false;
                });
                binding.exitDialogTextView.setOnClickListener(v -> {
                    // Both ways of closing the dialog without buying show an interstitial before
                    // dismissing.
                    AdsManager.getInstance().showInterstitialAd();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                binding.closeBtn.setOnClickListener(v -> {
                    AdsManager.getInstance().showInterstitialAd();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                Window window = dialog.getWindow();
                // The width is set after show, so the dialog spans the screen width with its
                // height wrapping the content.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            }
        }
    }

    /**
     * Starts the purchase for the given id in the billing manager and logs which pack was tapped.
     */
    private void subscribePack(String subId) {
        InAppBillingManager.getInstance().subscribe(activity, subId);
        Answers.getInstance().logCustom(new CustomEvent("User Clicked subscribe button for " + subId));

    }

    private void showRateDialog() {
        // The dialog appears only when the stored count is exactly 4, and the count is reset to 0
        // when it does. This method only reads and resets the count: with 3 stored nothing
        // happens, with 4 the dialog shows.
        if (preferenceManager.getInt(PreferenceManager.Key.RATING_DIALOG_COUNT, 0) == 4) {
            preferenceManager.put(PreferenceManager.Key.RATING_DIALOG_COUNT, 0);
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rate_us_dialog_layout);
            dialog.getWindow().getDecorView().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            // Not cancellable, so one of the dialog's buttons, or a rating, has to close it.
            dialog.setCancelable(false);

            ImageView mIcon = dialog.findViewById(R.id.dialog_rating_icon);
            TextView mTitle = dialog.findViewById(R.id.dialog_rating_title);
            RatingBar mRatingBar = dialog.findViewById(R.id.dialog_rating_rating_bar);
            LinearLayout mButtonContainer = dialog.findViewById(R.id.dialog_rating_buttons);
            TextView mNegativeButton = dialog.findViewById(R.id.dialog_rating_button_negative);
            TextView mPositiveButton = dialog.findViewById(R.id.dialog_rating_button_positive);
            TextView mFeedbackTitle = dialog.findViewById(R.id.dialog_rating_feedback_title);
            EditText mFeedback = dialog.findViewById(R.id.dialog_rating_feedback);
            LinearLayout mFeedbackButtonContainer = dialog.findViewById(R.id.dialog_rating_feedback_buttons);
            TextView mFeedbackCancelButton = dialog.findViewById(R.id.dialog_rating_button_feedback_cancel);
            TextView mFeedbackSubmitButton = dialog.findViewById(R.id.dialog_rating_button_feedback_submit);

            //cancel process
            mNegativeButton.setOnClickListener(view -> {
                // The rating process is marked done only when the dialog was showing, so the
                // rating dialog never returns after a refusal.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    preferenceManager.put(PreferenceManager.Key.IS_RATE_US_PROCESS_DONE, true);
                }
            });
            //submit rating
            mRatingBar.setOnRatingBarChangeListener(new NewsFeedRatingChangeListener(this, dialog, mTitle, mRatingBar, mButtonContainer, mIcon, mFeedbackTitle, mFeedbackButtonContainer, mFeedback));
            // The positive button and the feedback cancel button only close the dialog. They do
            // not mark the process done, so the dialog can appear again the next time the count
            // reaches 4.
            mPositiveButton.setOnClickListener(view -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            mFeedbackCancelButton.setOnClickListener(view -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            // Feedback text that is empty leaves the dialog open with a toast; text that is not
            // empty opens an email and marks the process done.
            mFeedbackSubmitButton.setOnClickListener(view -> {
                final String description = mFeedback.getText().toString();
                if (!description.isEmpty()) {
                    //if feedback is not empty, send email to developer
                    String emailSubject = "Feedback from insect identifier";
                    if (preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
                        //if user is paid then show the sender is a paid user.
                        emailSubject = "Feedback from insect identifier (premium user)";
                    }
                    // The email is composed through EmailIntentBuilder with the feedback text as
                    // its body, and it opens in the user's mail app.
                    EmailIntentBuilder.from(activity)
                            .to("feedback@mail.example")
                            .subject(emailSubject)
                            .body(description)
                            .start();
                    preferenceManager.put(PreferenceManager.Key.IS_RATE_US_PROCESS_DONE, true);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
                }
            });
            dialog.show();
        }
    }

    /**
     * Receives the dialog's views so it can switch the same dialog into feedback mode. fromUser is
     * not checked, so a rating set from code takes the same path.
     */
    void onRateDialogRatingChanged(Dialog dialog, TextView mTitle, RatingBar mRatingBar, LinearLayout mButtonContainer, ImageView mIcon,
            TextView mFeedbackTitle, LinearLayout mFeedbackButtonContainer, EditText mFeedback, RatingBar ratingBar, float rating, boolean fromUser) {
        // Only ratings above 3 count as positive: 4 or 5 stars open the store and close the
        // dialog, while 3 stars or fewer hide the rating views and show the feedback views in the
        // same dialog.
        if (rating > 3) {
            //if rating greater than 3 then redirect to playstore
            rateUs();
            // The process is marked done as soon as the store is opened, whether or not the user
            // actually leaves a rating there.
            preferenceManager.put(PreferenceManager.Key.IS_RATE_US_PROCESS_DONE, true);
            Toast.makeText(activity, activity.getString(R.string.rate_use_msg), Toast.LENGTH_LONG).show();
            Answers.getInstance().logCustom(new CustomEvent("user submitted 4/5 star rating"));
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            Answers.getInstance().logCustom(new CustomEvent("user submitted lesser than 4 star rating"));
            //otherwise let user give feedback
            mTitle.setVisibility(View.GONE);
            mRatingBar.setVisibility(View.GONE);
            mButtonContainer.setVisibility(View.GONE);
            mIcon.setVisibility(View.GONE);
            mFeedbackTitle.setVisibility(View.VISIBLE);
            mFeedbackButtonContainer.setVisibility(View.VISIBLE);
            mFeedback.setVisibility(View.VISIBLE);
        }
    }
}
