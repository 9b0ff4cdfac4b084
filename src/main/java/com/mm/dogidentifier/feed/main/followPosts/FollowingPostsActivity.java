/*
 * Shows FollowdPostsFragment in its container under its own toolbar, whose up arrow behaves like
 * back. The fragment is added only on first creation; after the activity is recreated, the
 * fragment manager restores the existing one, so adding it again would stack a duplicate.
 */
package com.mm.dogidentifier.feed.main.followPosts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.main.profile.followedPosts.FollowdPostsFragment;

/**
 * The posts the signed-in user follows (FollowdPostsFragment) as a screen of its own.
 */
public class FollowingPostsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(android.view.View.VISIBLE);
        toolbar.setTitle(R.string.followed_post);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FollowdPostsFragment()).commit();
        }
    }
}
