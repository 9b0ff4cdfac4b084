/*
 * Binds the feed's header row. Each call to bindData builds a new filter adapter for the
 * horizontal category list, fills it from FilterManager's categories, and hands it the filter
 * position and click listener given to the constructor. It also wires the trending link, whose tap
 * asks PostInteractor to filter posts by likes and forwards the resulting posts, with the tapped
 * view, to the PostsAdapter callback.
 */
package com.mm.dogidentifier.feed.adapters.holders;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.InsectFilterAdapter;
import com.mm.dogidentifier.feed.adapters.PostsAdapter;
import com.mm.dogidentifier.feed.adapters.TrendingPostAdapter;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;

/**
 * Header row of the feed. It holds a horizontal list of filter categories taken from
 * FilterManager, and the link that opens the most liked posts.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder{
    /**
     * Count passed to filterPostsByLikes each time the trending link is tapped.
     */
    private static final int TRENDING_POSTS_COUNT = 10;
    private View view;
    private InsectFilterAdapter adapter;
    private RecyclerView recyclerView;
    private Activity baseActivity;
    private TrendingPostAdapter.OnItemClickListener onItemClickListener;
    private PostsAdapter.Callback callback;
    private FilterManager filterManger;
    /**
     * Final, so every adapter this header builds starts from the position the header was created
     * with.
     */
    private final int filterPosition;

    InsectFilterAdapter.ClickListener clickListener;

    public HeaderViewHolder(View view, Activity baseActivity, FilterManager filterManager,
                            TrendingPostAdapter.OnItemClickListener onItemClickListener,
                            PostsAdapter.Callback callback, InsectFilterAdapter.ClickListener clickListener, int filterPosition) {
        super(view);

        this.baseActivity = baseActivity;
        this.onItemClickListener = onItemClickListener;
        this.view = view;
        this.callback = callback;
        recyclerView = view.findViewById(R.id.insectSpeciesRecyclerView);
        this.filterManger = filterManager;
        this.clickListener = clickListener;
        this.filterPosition = filterPosition;
    }

    //region DATA SECTION
    //***************************************************
    public void bindData() {
        initFeaturedView();
    }
    //***************************************************
    //endregion

    //region FEATURE SECTION
    //***************************************************
    private void initFeaturedView() {

        // A fresh adapter is made on each bind, so rebinding replaces the list's adapter instead
        // of updating the old one.
        InsectFilterAdapter mInsectFilterAdapter = new InsectFilterAdapter(baseActivity, filterManger, filterPosition, false);
        // setLayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mInsectFilterAdapter);

        // The categories are read from FilterManager at bind time, so later changes show only
        // after the next bind.
        mInsectFilterAdapter.setList(filterManger.getCategories());

        mInsectFilterAdapter.setClickListener(clickListener);

        // onSeeAllClick runs inside PostInteractor's result listener, so the callback is reached
        // only once posts come back; v is captured so the callback gets the tapped link view.
        view.findViewById(R.id.trendingPostsTextView).setOnClickListener(v -> PostInteractor.getInstance(baseActivity)
                .filterPostsByLikes(TRENDING_POSTS_COUNT, posts -> callback.onSeeAllClick(posts, v)));

    }
    //***************************************************
    //endregion
}
