/*
 * Shows the posts of one user, whose id comes from the fragment arguments, in a list filled by
 * PostsByUserAdapter. The adapter reports back through a callback: each list-size change hides the
 * progress bar and switches between the list and an empty-state layout, item clicks open post
 * details with a shared-image transition, and share clicks build a Firebase short dynamic link and
 * open the system share sheet. Returning from details with RESULT_OK reloads the posts. The host
 * activity is captured in onViewCreated, and the later handlers use it.
 */
package com.mm.dogidentifier.feed.main.profile.userPosts;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.PostsByUserAdapter;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.main.postFollowers.PostFollowersActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;

public class UserPostsFragment extends Fragment {

    /**
     * The caller puts the user id in the arguments bundle under this key, and onViewCreated reads
     * it from there.
     */
    public static final String USER_ID_EXTRA_KEY = "MyPostFragmentKey";

    RecyclerView recyclerView, dogRecyclerView;
    PostsByUserAdapter adapter;
    ProgressBar postProgressbar;
    LinearLayout noPostYetLayout;
    String userId;
    /**
     * Set in onViewCreated; the callbacks, link building and sharing all dereference it, so they
     * depend on that method having run first.
     */
    Activity activity;

    public UserPostsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_posts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = getActivity();

        recyclerView = view.findViewById(R.id.recycler_view);
        dogRecyclerView = view.findViewById(R.id.dogsRecyclerView);
        noPostYetLayout = view.findViewById(R.id.noPostYetLayout);
        postProgressbar = view.findViewById(R.id.postProgressbar);

        if (getArguments() != null) {
            userId = getArguments().getString(USER_ID_EXTRA_KEY);
        }


        // With no user id, no adapter is created and nothing loads, so the list stays empty and
        // the progress bar keeps its layout visibility.
        if (userId == null || userId.isEmpty()) return;

        // init
        adapter = new PostsByUserAdapter(getActivity(), userId);

        // init call back
        adapter.setCallBack(new PostsByUserAdapter.CallBack() {
            @Override
            public void onItemClick(Post post, View cardView) {
                openPostDetailsActivity(post, cardView);
            }

            @Override
            public void onPostsListChanged(int size) {
                // Hidden on every size report, including zero, so an empty result ends the loading
                // state just as a full one does.
                postProgressbar.setVisibility(View.GONE);
                if (size > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden view's space, so switching
                    // between list and empty state does not shift the layout.
                    noPostYetLayout.setVisibility(View.INVISIBLE);
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                    noPostYetLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPostLoadingCanceled() {
                postProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onShareClick(String postId, View cardView) {
                createDynamicLink(postId);
            }

            @Override
            public void onFollowersCountClick(String postId) {
                Intent intent = new Intent(activity, PostFollowersActivity.class);
                intent.putExtra("postId", postId);
                activity.startActivity(intent);
            }

            @Override
            public void onFollowButtonClick(String postId, TextView followersTextView, CustomLinearLayout customLinearLayout) {
            }
        });

        // init recyclerview and add adapter to recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        // Loading is asynchronous; the outcome arrives later through onPostsListChanged or
        // onPostLoadingCanceled.
        adapter.loadPosts();
    }
    private void createDynamicLink(String postId) {
        // The post id becomes the last path segment, so id "abc" gives a link ending in
        // /postId/abc.
        Uri uriLink = Uri.parse("https://dogbook.example/postId/" + postId);
        buildDeepLink(uriLink,0);
        // The toast appears at once because the link is built asynchronously and the share sheet
        // opens later.
        Toast.makeText(activity,activity.getString(R.string.please_wait),Toast.LENGTH_SHORT).show();


    }
    public void buildDeepLink(@NonNull Uri deepLink, int minVersion) {
        // The same resource prefix is used for both the long link and the shortened link.
        String uriPrefix = activity.getString(R.string.dynamic_links_uri_prefix);

        // Set dynamic link parameters
        DynamicLink.AndroidParameters androidParams =
                new DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(minVersion)
                        .build();
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(uriPrefix)
                .setAndroidParameters(androidParams)
                .setLink(deepLink)
                .buildDynamicLink();

        // The first link built above is only used for its long URI, which becomes the target of a
        // second, shortened link carrying the social preview tags; the share sheet opens only when
        // shortening succeeds, and a failure says something went wrong.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(dynamicLink.getUri())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle("DogBook post")
                        .setDescription("Checkout my Cute Dog post")
                        .build())
                .setDomainUriPrefix(uriPrefix)
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> {
                    // Passing the activity to addOnCompleteListener scopes the listener to that
                    // activity, and the Tasks API removes it when the activity stops.
                    if (task.isSuccessful()) {

                        // Only the short link is shared; the long link built first serves only as
                        // its target.
                        Uri mInvitationUrl = task.getResult().getShortLink() ;
                        Uri previewLink=  task.getResult().getPreviewLink();

                        shareDeepLink(mInvitationUrl.toString());

                    } else {
                        Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });

    }
    private void shareDeepLink(String deepLink) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Firebase Deep Link");
        // The link follows a fixed greeting on its own line, so the shared text ends with the URL.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey there! checkout my post on DogBook \n" + deepLink);

        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Wrapping the intent in a chooser makes the app picker appear on every share instead of
        // reusing a default app.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void openPostDetailsActivity(Post thisPost, View cardView) {
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        // The extra keys are literal strings, so PostDetailsActivity must read exactly these
        // strings to get the id and the animation flag.
        intent.putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", thisPost.getId());
        intent.putExtra("PostDetailsActivity.AUTHOR_ANIMATION_NEEDED_EXTRA_KEY", true);

        // Scene transitions need API 21 or higher; on older devices the details screen opens
        // without the shared-image animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View thumbnailImageView = cardView.findViewById(R.id.postImageView);

            // The transition name comes from resources, and the details screen's image must carry
            // the same name for the animation to connect the two views.
            Pair<View, String> imgPair = new Pair<>(thumbnailImageView, getString(R.string.post_image_transition_name));
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    activity,imgPair);
            // Request code 1 is passed here, but onActivityResult checks only the result code, so
            // any activity started for a result from this fragment that returns RESULT_OK triggers
            // a reload.
            startActivityForResult(intent, 1, options.toBundle());
        } else {
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("_profile", "OnActivityResult() => UserPostFragment");
        // A canceled or non-OK return keeps the current list as it is; only RESULT_OK triggers a
        // fresh load from the adapter.
        if (resultCode == Activity.RESULT_OK) {
            adapter.loadPosts();
        }
    }
}
