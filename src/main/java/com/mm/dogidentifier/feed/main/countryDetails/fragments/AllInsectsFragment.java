package com.mm.dogidentifier.feed.main.countryDetails.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.CountryPostsImagesAdapter;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.utils.PostListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Country details tab "All": a grid of the images of the country's posts; a tap opens the post.
 * The other tabs show their category's list the same way.
 */
public class AllInsectsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView; the cast fails otherwise.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_country_posts, container, false);
        List<Post> posts = getPosts();
        // No posts gives an empty grid; a tap opens the details screen with the post id.
        recyclerView.setAdapter(new CountryPostsImagesAdapter(posts != null ? posts : new ArrayList<>(), getActivity(), postId -> {
            Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
            intent.putExtra(PostDetailsActivity.POST_ID_EXTRA_KEY, postId);
            startActivity(intent);
        }));
        return recyclerView;
    }

    /**
     * The tab's posts, handed over by CountryDetailsActivity through PostListHelper.
     */
    protected List<Post> getPosts() {
        // Null when nothing was handed over; the grid is then empty.
        return PostListHelper.getInstance().getAllPost();
    }
}
