/*
 * Shows the trending posts that the caller passed in the intent, in a list wrapped by a MoPub
 * adapter so native ads appear between TrendingAdapter's rows. A click on a row comes back through
 * onItemClick and opens PostDetailsActivity, with shared-element transitions from Lollipop on. The
 * ad adapter is created in onCreate and destroyed in onDestroy.
 */
package com.mm.dogidentifier.feed.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.TrendingAdapter;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.mopub.MoPubAdsManager;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.List;

public class TrendingPostsActivity extends AppCompatActivity implements TrendingAdapter.OnItemClickListener {
    ProgressBar postsProgressBar;
    RecyclerView recyclerView;
    private ProfileManager profileManager;
    private PostManager postManager;
    private MoPubRecyclerAdapter mopubAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_posts);


        // Unchecked cast: the caller must put a Serializable List<Post> under "POSTS". If the
        // extra is absent, null reaches the adapter.
        List<Post> posts = (List<Post>) getIntent().getSerializableExtra("POSTS");
        profileManager = ProfileManager.getInstance(this);
        postManager = PostManager.getInstance(this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        postsProgressBar = findViewById(R.id.postsProgressBar);
        // Hidden again at the end of onCreate, since the posts arrive already loaded rather than
        // fetched.
        postsProgressBar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.trendingposts);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // onItemClick is the adapter's click callback; both managers are the shared instances
        // fetched above.
        TrendingAdapter adapter = new TrendingAdapter(this, posts,this::onItemClick, profileManager, postManager);
        // The RecyclerView gets this wrapper rather than TrendingAdapter, and ads are requested
        // for the ad unit in the MoPubNative string resource.
        mopubAdapter = MoPubAdsManager.getInstance().getMopubAdapter(this,adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mopubAdapter.loadAds(getString(R.string.MoPubNative));
        recyclerView.setAdapter(mopubAdapter);
        postsProgressBar.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onDestroy() {
        // Releases the ad adapter before the activity is torn down.
        mopubAdapter.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void openPostDetailsActivity(Post post, View anchorView) {
        Intent intent = new Intent(this, PostDetailsActivity.class);
        // The key string must match the one PostDetailsActivity reads.
        intent.putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", post.getId());

        // Scene transitions need API 21. Both views are looked up inside the clicked row and
        // paired with the transition names from string resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View imageView = anchorView.findViewById(R.id.postImageView);
            View authorImageView = anchorView.findViewById(R.id.authorImageView);
            Bundle options = ActivityOptions.makeSceneTransitionAnimation(this,
                    new Pair<View, String>(imageView, getString(R.string.post_image_transition_name)),
                    new Pair<View, String>(authorImageView, getString(R.string.post_author_image_transition_name))).toBundle();
            // Request code 1. This activity does not handle the result.
            startActivityForResult(intent, 1, options);
        } else {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(Post item, View v, boolean isNsfwMarked) {
        openPostDetailsActivity(item, v);
    }
}
