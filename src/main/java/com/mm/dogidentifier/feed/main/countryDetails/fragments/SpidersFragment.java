package com.mm.dogidentifier.feed.main.countryDetails.fragments;

import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.utils.PostListHelper;

import java.util.List;

/**
 * Country details tab "Spider": the images of the country's spider posts.
 */
public class SpidersFragment extends AllInsectsFragment {

    @Override
    protected List<Post> getPosts() {
        // Only the list differs; the grid and taps come from AllInsectsFragment.
        return PostListHelper.getInstance().getSpider();
    }
}
