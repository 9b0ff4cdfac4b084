/*
 * Shows posts as compact horizontal cards with a clipped title, an image and a comment count.
 * setList replaces the whole list, and tapping a card passes its post to the CallBack.
 */
package com.mm.dogidentifier.feed.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapterHorizontal extends RecyclerView.Adapter<PostsAdapterHorizontal.ViewHolder> {

    public static final String TAG = PostsByUserAdapter.class.getSimpleName();
    /**
     * Owned by the adapter; setList copies into it rather than keeping the caller's list.
     */
    private List<Post> postList = new ArrayList<>();
    private CallBack callBack;
    private PostManager postManager;
    private Activity activity;

    public PostsAdapterHorizontal(Activity activity) {
        postManager = PostManager.getInstance(activity);
        this.activity = activity;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item_list_view_horizontal, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Post post = postList.get(position);
        String title = removeNewLinesDividers(post.getTitle());
        // Titles are flattened and clipped to 15 characters plus "...". For example, a
        // 22-character title shows its first 15 characters followed by "...", while 15 or fewer
        // show in full.
        if (title.length() > 15)
            holder.titleTextView.setText(title.substring(0, 15) + "...");
        else
            holder.titleTextView.setText(title);

        // The image is loaded only when an image title exists. Otherwise the recycled ImageView
        // is cleared of whatever it last showed.
        if (post.getImageTitle() != null) {
            Log.d("oserver", "Post images in similar or related");
            postManager.loadImageMediumSizeLocalServer(GlideApp.with(activity),
                    post.getImagePath(),
                    holder.postImageView);

        } else {
            GlideApp.with(activity).clear(holder.postImageView);
        }
        holder.commentsCountTextView.setText(String.valueOf(post.getCommentsCount()));
        // The position is captured when the row is bound, so the tap looks up whatever post is at
        // that index at tap time; callBack must be set before any tap.
        holder.itemView.setOnClickListener(view -> callBack.onItemClick(postList.get(position), view));
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * Copies the given items into this adapter's own list and redraws every row.
     */
    public void setList(List<Post> list) {
        postList.clear();
        postList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView postImageView;
        private TextView commentsCountTextView;
        private TextView titleTextView;

        public ViewHolder(final View itemView) {
            super(itemView);
            postImageView = itemView.findViewById(R.id.postImageView);
            commentsCountTextView = itemView.findViewById(R.id.commentsCountTextView);
            titleTextView = itemView.findViewById(R.id.titleTextView);

        }
    }

    public interface CallBack {
        void onItemClick(Post post, View view);

        void onFollowButtonClick(String postId, TextView textView, CustomLinearLayout customLinearLayout);

        void onFollowersCountClick(String postId);

        void onShareClick(String postId, View view);


    }

    /**
     * Caps the text at 300 characters, turns each newline into a space and trims the ends; for
     * example, " Tiger\nbeetle " becomes "Tiger beetle".
     */
    private String removeNewLinesDividers(String htmlText) {
        int endIndex = htmlText.length() < 300 ? htmlText.length() : 300;

        String result = htmlText.substring(0, endIndex);
        return result.replaceAll("\n", " ").trim();
    }
}
