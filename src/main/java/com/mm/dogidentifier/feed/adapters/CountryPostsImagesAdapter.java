/*
 * Shows one image per post in a RecyclerView and reports taps by post id. Each bound row loads the
 * post's image path through PostManager's medium-size loader, using a Glide request tied to the
 * Activity. A tap passes that post's id to the IClick callback given at construction.
 */
package com.mm.dogidentifier.feed.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.utils.GlideApp;

import java.util.List;

public class CountryPostsImagesAdapter extends RecyclerView.Adapter<CountryPostsImagesAdapter.ViewHolder>{
    List<Post> list;
    private Activity context;
    PostManager postManager;
    CountryPostsImagesAdapter.IClick iClick;

    public interface IClick{
        public void onClick(String id);
    }
    /**
     * The list is kept as passed, so the item count and bound rows follow later changes to it once
     * the adapter is notified.
     */
    public CountryPostsImagesAdapter(List<Post> list, Activity context, CountryPostsImagesAdapter.IClick iClick) {
        this.list = list;
        this.context = context;
        postManager=PostManager.getInstance(context);
        this.iClick = iClick;
    }

    @NonNull
    @Override
    public CountryPostsImagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.country_posts_images_layout, parent, false);
        return new CountryPostsImagesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryPostsImagesAdapter.ViewHolder holder, int position) {
        Log.d("oserver", "posts images for country country");

        postManager.loadImageMediumSizeLocalServer(GlideApp.with(context),list.get(position).getImagePath(),holder.postImageView);
        // The listener captures the position at bind time and reads the list at tap time. A row
        // that is rebound later gets a fresh listener.
        holder.itemView.setOnClickListener(v->{
            iClick.onClick(list.get(position).getId());
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView postImageView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            postImageView = itemView.findViewById(R.id.postImageView);
        }
    }


    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return list.size();
    }
}
