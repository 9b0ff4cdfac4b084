package com.mm.dogidentifier.feed.main.countryDetails.fragments;

import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.utils.PostListHelper;

import java.util.List;

/**
 * Country details tab "Insects": the images of the country's insects posts.
 */
public class InsectsFragment extends AllInsectsFragment {

    @Override
    protected List<Post> getPosts() {
        // Only the list differs; the grid and taps come from AllInsectsFragment.
        return PostListHelper.getInstance().getInsect();
    }
}
