package com.mm.dogidentifier.feed.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.PostsByUserAdapter;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.main.postFollowers.PostFollowersActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;

/**
 * Searches posts by title on the server; a found post opens its details.
 */
public class SearchActivity extends AppCompatActivity {

    private PostsByUserAdapter adapter;
    private TextView emptyListMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        emptyListMessageTextView = findViewById(R.id.emptyListMessageTextView);

        adapter = new PostsByUserAdapter(this, "");
        adapter.setCallBack(new PostsByUserAdapter.CallBack() {
            @Override
            public void onItemClick(Post post, View view) {
                Intent intent = new Intent(SearchActivity.this, PostDetailsActivity.class);
                intent.putExtra(PostDetailsActivity.POST_ID_EXTRA_KEY, post.getId());
                startActivity(intent);
            }

            @Override
            public void onFollowersCountClick(String postId) {
                Intent intent = new Intent(SearchActivity.this, PostFollowersActivity.class);
                intent.putExtra("postId", postId);
                startActivity(intent);
            }

            @Override
            public void onPostsListChanged(int size) {
            }

            @Override
            public void onPostLoadingCanceled() {
            }

            @Override
            public void onFollowButtonClick(String postId, TextView textView, CustomLinearLayout customLinearLayout) {
            }

            @Override
            public void onShareClick(String postId, View view) {
            }
        });
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(adapter);

        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query.trim());
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * The server answers only when posts were found, so the "nothing found" message shows until
     * then.
     */
    private void search(String title) {
        adapter.clearList();
        emptyListMessageTextView.setVisibility(View.VISIBLE);
        if (!title.isEmpty()) {
            PostInteractor.getInstance(this).searchPostsByTitle(title, list -> {
                emptyListMessageTextView.setVisibility(View.GONE);
                adapter.setList(list);
            });
        }
    }
}
