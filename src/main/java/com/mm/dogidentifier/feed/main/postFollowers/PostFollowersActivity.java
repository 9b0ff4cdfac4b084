/*
 * Shows the users who follow one post, behind a paid unlock. onCreate reads the post id, builds
 * the list and its click callbacks, then fetches the post. Each follow entry in the response
 * becomes a Profile that holds only a user id, and the list of these goes to the adapter. A stored
 * purchase flag, later updated by the billing callback, decides whether the follower list or the
 * unlock panel is shown. Follow and unfollow replies, and returns from the profile screen, all
 * refresh the single row recorded in selectedItemPosition, so that field must be set before those
 * calls.
 */
package com.mm.dogidentifier.feed.main.postFollowers;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.UsersAdapter;
import com.mm.dogidentifier.feed.adapters.holders.UserViewHolder;
import com.mm.dogidentifier.feed.main.profile.ProfileActivity;
import com.mm.dogidentifier.feed.models.FollowedPost;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.FollowManager;
import com.mm.dogidentifier.feed.views.customViews.FollowButton;
import com.mm.dogidentifier.managers.PremiumListingBillingManager;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostFollowersActivity extends AppCompatActivity {

    private static final String TAG = "PostFollowersActivity";

    /**
     * Callers must put the post id under this key; if it is missing, no request is sent and the
     * list stays empty.
     */
    private static final String POST_ID_EXTRA_KEY = "postId";



    private RecyclerView recyclerView;
    private UsersAdapter usersAdapter;
    private ProgressBar progressBar;
    private TextView emptyListMessageTextView;

    private String postId;
    private FollowManager followManager;
    private int userListType;


    //When a user select an item in the
    //users list to view its profile this
    //variable holds the selected item position
    private int selectedItemPosition = -1;
    /**
     * Only one of followerLayout and premiumLayout is visible at a time, chosen by the purchase
     * state in onCreate and in the billing callback.
     */
    FrameLayout followerLayout;
    LinearLayout premiumLayout;
    TextView premiumButton;



    ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_follwers);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle("Post Followers");

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        //Get post id
        postId = getIntent().getStringExtra(POST_ID_EXTRA_KEY);

        // Only the presence of this extra matters; its value is never read.
        if(getIntent().getStringExtra("user_came_to_post_follow_from")!=null){
            Answers.getInstance().logCustom(new CustomEvent("user came to post followers from notification"));
        }

        // This must run before the premium block below, because it binds premiumLayout,
        // followerLayout and premiumButton, and those would be null otherwise.
        initUsersRecyclerView();

        followManager = FollowManager.getInstance(this);

        //Request and set the post followers
        if(postId!=null) {
            getPostDetails(postId);
        }


        // The flag defaults to false, so a user with no stored purchase sees the unlock panel and
        // not the list.
        if(PreferenceManager.getInstance(this).getBoolean(PreferenceManager.Key.IS_USER_PAID_FOR_PREMIUM_LIST,false)){
           premiumLayout.setVisibility(View.GONE);
            followerLayout.setVisibility(View.VISIBLE);
    }else {
        premiumLayout.setVisibility(View.VISIBLE);
        followerLayout.setVisibility(View.GONE);
    }
        // The callback is set on the shared billing instance. A successful purchase swaps the
        // panels and saves the flag so later launches skip the panel. A failed one only shows a
        // toast and leaves the panels as they are.
        PremiumListingBillingManager.getInstance().setCallback(isPurchased->{
            if(isPurchased){
                premiumLayout.setVisibility(View.GONE);
                followerLayout.setVisibility(View.VISIBLE);
                PreferenceManager.getInstance(PostFollowersActivity.this).put(PreferenceManager.Key.IS_USER_PAID_FOR_PREMIUM_LIST,true);
            }else {

                Toast.makeText(PostFollowersActivity.this, "payment un successful please try again", Toast.LENGTH_SHORT).show();
            }
        });
        premiumButton.setOnClickListener(v->{
            Answers.getInstance().logCustom(new CustomEvent("user clicked premium button"));

            // This starts the purchase from this activity; the outcome comes back through
            // onActivityResult and the callback registered above.
            PremiumListingBillingManager.getInstance().DonateMoney(this);
        });
}

    /**
     * This is asynchronous; the progress bar is hidden on every success and failure path. For
     * example, a post with three follow entries gives three id-only Profiles in the adapter. A
     * null body or an empty follow list shows the empty message instead. A non-successful HTTP
     * response shows neither the list nor the message, and a network failure is only logged.
     */
    private void getPostDetails(final String id) {
        Common.getPostService().getPostsById(id).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                progressBar.setVisibility(View.INVISIBLE);

                if (response.isSuccessful()) {

                    Post post = response.body();
                    List<Profile> profileList = new ArrayList<>();
                    // post is checked first, so a null body goes straight to the empty message.
                    if (post != null && post.getFollowPost().size()>0) {
                        for(FollowedPost followedPost:post.getFollowPost()){
                            Profile profile = new Profile();
                            profile.setId(followedPost.getUserId());
                            profileList.add(profile);
                        }
                        usersAdapter.setList(profileList);
                    }else {
                        emptyListMessageTextView.setVisibility(View.VISIBLE);
                    }


                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "Get post with id: " + id);
                Log.d("_post", "onFailure() {api/post/getpostbyid} with message: " + t.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The recyclerView == null guard makes a repeat call do nothing, so no second divider or
     * adapter is added. The RecyclerView must already have a LinearLayoutManager from the layout,
     * because its orientation is read for the divider.
     */
    private void initUsersRecyclerView() {
        if (recyclerView == null) {
            emptyListMessageTextView = findViewById(R.id.emptyListMessageTextView);
            progressBar = findViewById(R.id.progressBar);
            recyclerView = findViewById(R.id.usersRecyclerView);

            premiumLayout = findViewById(R.id.blur_layout);
            followerLayout = findViewById(R.id.followerLayout);
            premiumButton = findViewById(R.id.unlock_textView);

            usersAdapter = new UsersAdapter(PostFollowersActivity.this);
            usersAdapter.setCallback(new UserViewHolder.Callback() {
                @Override
                public void onItemClick(int position, View view) {
                    // The position is stored before the profile opens, so a 1502 result can
                    // refresh this row later.
                    selectedItemPosition = position;
                    String userId = usersAdapter.getItemByPosition(position);
                    openProfileActivity(userId, view);
                }

                @Override
                public void onFollowButtonClick(int position, FollowButton button) {
                    selectedItemPosition = position;
                    String userId = usersAdapter.getItemByPosition(position);
                    // With no network the click is ignored and nothing is shown to the user.
                    if (Utils.isNetworkAvailable(PostFollowersActivity.this)) {
                        // Button states 1 and 2 both send a follow request, state 3 sends an
                        // unfollow, and any other state does nothing.
                        switch (button.getState()) {
                            case 1:
                                //fall through
                            case 2:
                                followUser(userId);
                                break;
                            case 3:
                               unfollowUser(userId);
                                break;
                        }
                    }
                }
            });

            emptyListMessageTextView = findViewById(R.id.emptyListMessageTextView);

            recyclerView.addItemDecoration(
                    new DividerItemDecoration(recyclerView.getContext(),
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation()));
            recyclerView.setAdapter(usersAdapter);
        }
    }

    /**
     * The user id goes under the literal key "ProfileActivity.USER_ID_EXTRA_KEY". Request code
     * 1501 is matched again in onActivityResult. On API 21 and up with a non-null row view, the
     * row's photoImageView becomes a shared element for the transition, so the row layout must
     * contain that view.
     */
    private void openProfileActivity(String userId, View view) {
        Intent intent = new Intent(PostFollowersActivity.this, ProfileActivity.class);
        intent.putExtra("ProfileActivity.USER_ID_EXTRA_KEY", userId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            ImageView photoImageView = view.findViewById(R.id.photoImageView);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                    new Pair<View, String>(photoImageView,
                            getString(R.string.post_author_image_transition_name)));

            startActivityForResult(intent, 1501, options.toBundle());
        } else {
            startActivityForResult(intent, 1501);
        }
    }

    private void followUser(String userId) {


        // The request body is a JSON object with a single field, for example {"id": "<userId>"}.
        JsonObject body = new JsonObject();
        body.addProperty("id", userId);

        Common.getProfileServices().followOtherUser(body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d("_profile", "========================================");
                        Log.d("_profile", "onResponse() {api/profile/follow} with code: " + response.code());
                        if (response.isSuccessful()) {

                            // Only a successful response refreshes a row. The refreshed row is
                            // whichever one selectedItemPosition names when the response arrives.
                            updateSelectedItem();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d("_profile", "========================================");
                        Log.d("_profile", String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * This sends the same one-field body as followUser to the unfollow endpoint. Only a successful
     * reply refreshes the selected row, and a failure is only logged.
     */
    public void unfollowUser(String userId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", userId);

        Common.getProfileServices().unfollowOtherUser(body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d("_profile", "Sending unfollow request ...");
                        Log.d("_profile", "onResponse() {api/profile/unfollow} with code: " + response.code());

                        if (response.isSuccessful()) {

                            updateSelectedItem();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d("_profile", "Sending unfollow request ...");
                        Log.d("_profile", "onFailure() {api/profile/unfollow} with message: " + t.getMessage());
                    }
                });
    }

    /**
     * A value of -1 means no row has been clicked yet; the guard keeps that invalid index away
     * from the adapter.
     */
    public void updateSelectedItem() {
        if (selectedItemPosition != -1) {
            usersAdapter.updateItem(selectedItemPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager sees every result first, and super is called only when it returns
        // true. The checks below run either way.
        if(PremiumListingBillingManager.getInstance().onActivityResult(requestCode,resultCode,data)){
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A return from the profile screen with result 1502 refreshes the row the user opened.
        if (requestCode == 1501) {
            if (resultCode == 1502) {
                updateSelectedItem();
            }
        }

        // Code 10001 with RESULT_OK reloads the whole follower list from the server.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            //Refresh the post data
            if(postId!=null) {
                getPostDetails(postId);
            }
        }
    }

}
