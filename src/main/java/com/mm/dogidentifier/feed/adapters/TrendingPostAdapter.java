package com.mm.dogidentifier.feed.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListenerSimple;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;

import java.util.List;

/**
 * A compact trending list showing image, shortened title, likes, author photo and a 1-based rank
 * tag.
 */
public class TrendingPostAdapter extends RecyclerView.Adapter<TrendingPostAdapter.ViewHolder> {

    /**
     * The tag is taken from the class's simple name.
     */
    private static final String TAG = TrendingPostAdapter.class.getSimpleName();
    private List<Post> list;
    private @Nullable
    TrendingPostAdapter.OnItemClickListener onItemClickListener;
    private PostManager postManager;
    private ProfileManager profileManager;
    private Activity context;

    /**
     * The listener may be null; clicks then do nothing.
     */
    public TrendingPostAdapter(Activity activity, List<Post> list, @Nullable TrendingPostAdapter.OnItemClickListener onItemClickListener, ProfileManager profileManager, PostManager postManager) {
        this.context = activity;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        this.profileManager = profileManager;
        this.postManager = postManager;
    }

    @NonNull
    @Override
    public TrendingPostAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_post_item_listview, parent, false);

        return new TrendingPostAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Get the post for the current position.
        final Post post = list.get(position);
        holder.bind(post, onItemClickListener);

        // This passes getAuthorId() without a null check. Only the author photo is updated, and
        // only if the Activity is still alive and the row still shows this author when the
        // profile arrives.
        holder.authorImageView.setImageResource(R.drawable.ic_stub);
        holder.authorImageView.setTag(post.getAuthorId());
        profileManager.getProfileSingleValue(post.getAuthorId(), createProfileChangeListener(holder.authorImageView, post.getAuthorId()));
        // The image request is tied to the application, not the Activity, so it is not cancelled
        // when the screen closes.
        postManager.loadImageMediumSizeLocalServer(GlideApp.with(App.getInstance()),  post.getImagePath(), holder.postImageView);
        holder.likesCounterTextView.setText(String.valueOf(post.getLikesCount()));

        // The rule is the same as in TrendingAdapter: more than 8 characters keeps the first 7
        // plus " ...". A null title throws.
        if(post.getTitle().length() > 8)
            holder.titleTextview.setText(post.getTitle().substring(0, 7) + " ...");
        else
            holder.titleTextview.setText(post.getTitle());


        // The rank comes from position + 1, so it is correct only while the list stays in trending
        // order.
        holder.hashTagTextView.setText("#" + (position + 1));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public interface OnItemClickListener {
        void onItemClick(Post post, View view, boolean isLongClick);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView postImageView; //post image
        private CircularImageView authorImageView; // author profile photo
        private TextView likesCounterTextView; //post likes
        private TextView titleTextview; // post title
        private TextView hashTagTextView; // hash Tag order

        public ViewHolder(View itemView) {
            super(itemView);
            postImageView = itemView.findViewById(R.id.postImageView);
            authorImageView = itemView.findViewById(R.id.authorImageView);
            likesCounterTextView = itemView.findViewById(R.id.likeCounterTextView);
            titleTextview = itemView.findViewById(R.id.postTitleTextView);
            hashTagTextView = itemView.findViewById(R.id.hashTagTextView);
        }

        public void bind(final Post post, final OnItemClickListener onItemClickListener) {
            // set item click listener
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(post, v, false);
                }
            });
        }
    }

    @NonNull
    private OnObjectChangedListener<Profile> createProfileChangeListener(final ImageView authorImageView, final String authorId) {
        return new OnObjectChangedListenerSimple<Profile>() {
            @Override
            public void onObjectChanged(@Nullable Profile profile) {
                // This skips the load when the Activity is finishing or destroyed, because Glide
                // cannot start a request for a destroyed Activity. It also skips when the profile
                // or its photo URL is missing, and when the row was bound to another author since.
                if (profile != null && profile.getPhotoUrl() != null && authorId.equals(authorImageView.getTag())
                        && !context.isFinishing() && !context.isDestroyed()) {
                    ImageUtil.loadImage(GlideApp.with(context), profile.getPhotoUrl(), authorImageView);
                }
            }
        };
    }
}
