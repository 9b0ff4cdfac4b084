/*
 * Fills a RecyclerView with trending post rows, each showing the post image, title, description,
 * like, comment and view counts, a relative date, the author's name and photo, and the like state.
 * onCreateViewHolder inflates a row and ViewHolder caches its views. onBindViewHolder fills those
 * views from the Post and starts asynchronous lookups through ProfileManager and PostManager,
 * whose callbacks later write back into the same row. The author image view's tag holds the author
 * id, so a late profile callback can tell whether its recycled row has since been bound to another
 * post. Items and count come straight from the list passed to the constructor.
 */
package com.mm.dogidentifier.feed.adapters;

import android.app.Activity;
import android.text.TextUtils;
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
import com.mm.dogidentifier.feed.controllers.LikeController;
import com.mm.dogidentifier.feed.models.Like;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListenerSimple;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectExistListener;
import com.mm.dogidentifier.feed.utils.FormatterUtil;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.utils.Utils;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.List;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.ViewHolder>  {

    private static final String TAG = TrendingPostAdapter.class.getSimpleName();
    private List<Post> list;
    private @Nullable OnItemClickListener onItemClickListener;
    /**
     * Holds the controller made by the most recent bind. createOnLikeObjectExistListener copies it
     * when called, so onBindViewHolder must assign it before asking for the like state.
     */
    private LikeController likeController;
    private PostManager postManager;
    private ProfileManager profileManager;
    private MoPubRecyclerAdapter moPubAdapter;
    private Activity context;

    /**
     * The listener may be null; taps then do nothing.
     */
    public TrendingAdapter(Activity activity, List<Post> list, @Nullable TrendingAdapter.OnItemClickListener onItemClickListener, ProfileManager profileManager, PostManager postManager) {
        this.context = activity;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        this.profileManager = profileManager;
        this.postManager = postManager;
    }

    public void setMoPubRecylcerAdapter(MoPubRecyclerAdapter moPubAdapter) {
        this.moPubAdapter = moPubAdapter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is still passed so the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item_trending_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Get the post for the current position.
        final Post post = list.get(position);
        holder.bind(post, onItemClickListener);

        // This runs before the null check on the author id further down, so a post with no author
        // id is still looked up here. The same profile is then requested a second time per bind.
        // The author photo shows the stub until the profile of the author this row now shows arrives.
        holder.authorImageView.setImageResource(R.drawable.ic_stub);
        // The tag must be set before the request. A callback from an earlier bind of this recycled
        // holder compares its own author id with this tag and drops its result when they differ.
        holder.authorImageView.setTag(post.getAuthorId());
        profileManager.getProfileSingleValue(post.getAuthorId(), createProfileChangeListener(holder.authorImageView, post, holder.autherProfileName));
        postManager.loadImageMediumSizeLocalServer(GlideApp.with(App.getInstance()),  post.getImagePath(), holder.postImageView);
        holder.likesCounterTextView.setText(String.valueOf(post.getLikesCount()));

        // A title longer than eight characters keeps its first seven followed by " ...", so
        // "Labradors" (9 chars) shows "Labrado ...". Later in this method the view text is
        // replaced by the newline-stripped title.
        if(post.getTitle().length() > 8)
            holder.titleTextview.setText(post.getTitle().substring(0, 7) + " ...");
        else
            holder.titleTextview.setText(post.getTitle());

        // Positions start at zero, so the first row reads "#1 top Trending".
        holder.trendingTagTextView.setText("#" + (position + 1) + " top Trending");

        // One controller field is shared by the adapter and replaced on every bind; the like lookup
        // below keeps the controller of its own row.
        likeController = new LikeController(context, post, holder.likesCounterTextView, holder.likesImageView, true);

        //Title
        final String title = removeNewLinesDividers(post.getTitle());
        holder.titleTextview.setText(title);

        //Description
        final String detail = removeNewLinesDividers(post.getDescription());
        // The description goes through the same 300-character cap and newline stripping as the
        // title.
        holder.detailsTextView.setText(detail);

        //Like
        holder.likesCounterTextView.setText(String.valueOf(post.getLikesCount()) + " " + context.getString(R.string.likes));

        holder.commentsCountTextView.setText(String.valueOf(post.getCommentsCount()) + " " + context.getString(R.string.comments));

        //Watch Count
        holder.watcherCounterTextView.setText(String.valueOf(post.getWatchersCount()) + " " + context.getString(R.string.views));

        //Date
        final CharSequence postDate = FormatterUtil.getRelativeTimeSpanStringShort(context, post.getCreatedDate());
        holder.dateTextView.setText(postDate);

        if(!Utils.stringContainsItemFromArray(String.valueOf(postDate))) {
            holder.dateTextView.append(" ago");
        }

        // This load uses Glide scoped to the Activity, while the earlier load in this method uses
        // the application instance.
        postManager.loadImageMediumSizeLocalServer(GlideApp.with(context), post.getImagePath(), holder.postImageView);

        //Profile
        if (post.getAuthorId() != null) {
            profileManager.getProfileSingleValue(post.getAuthorId(), createProfileChangeListener(holder.authorImageView, post, holder.autherProfileName));
        }

        //if user guest -> dont need to check like's for him
        final String currentUserId = profileManager.getCurrentUserId();
        // TextUtils.isEmpty is true for both null and "", so a signed-out user never starts the
        // like lookup and the like icon keeps whatever the controller set.
        if (!TextUtils.isEmpty(currentUserId)) {
            postManager.hasCurrentUserLikeSingleValue(post.getId(), currentUserId, createOnLikeObjectExistListener());
        }

        // set item click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(post, v, false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly. Whoever changes that list has to notify the
        // adapter, or RecyclerView's positions fall out of step with it.
        return list.size();
    }


    public interface OnItemClickListener {
        void onItemClick(Post post, View view, boolean isLongClick);
    }

    /**
     * Looks up each child view once per inflated row, so a rebind only sets values and never
     * searches the view tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView postImageView; //post image
        private CircularImageView authorImageView; // author profile photo
        private TextView likesCounterTextView; //post likes
        private TextView dateTextView; //post created date
        private TextView titleTextview; // post title
        private TextView watcherCounterTextView;
        private TextView detailsTextView;
        private ImageView likesImageView; //heart image
        private ViewGroup likeViewGroup;
        private TextView commentsCountTextView; //Comments
        private TextView autherProfileName; // author name
        private TextView trendingTagTextView; // trending tag text
        private MoPubRecyclerAdapter moPubAdAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            postImageView = itemView.findViewById(R.id.postImageView);
            authorImageView = itemView.findViewById(R.id.authorImageView);
            likesCounterTextView = itemView.findViewById(R.id.likeCounterTextView);
            titleTextview = itemView.findViewById(R.id.titleTextView);
            postImageView = itemView.findViewById(R.id.postImageView);
            likesImageView = itemView.findViewById(R.id.likesImageView);
            commentsCountTextView = itemView.findViewById(R.id.commentsCountTextView);
            watcherCounterTextView = itemView.findViewById(R.id.watcherCounterTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            detailsTextView = itemView.findViewById(R.id.detailsTextView);
            authorImageView = itemView.findViewById(R.id.authorImageView);
            likeViewGroup = itemView.findViewById(R.id.likesContainer);
            autherProfileName = itemView.findViewById(R.id.profileName);
            trendingTagTextView = itemView.findViewById(R.id.trendingTagTextView);
        }

        /**
         * Without a listener, clicks do nothing.
         */
        public void bind(final Post post, final OnItemClickListener onItemClickListener) {
            // set item click listener
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(post, v, false);
                }
            });
        }
    }

    /**
     * The returned listener fills the author's name and photo, unless the row shows another
     * author's post by then.
     */
    @NonNull
    private OnObjectChangedListener<Profile> createProfileChangeListener(final ImageView authorImageView, final Post post, final TextView autherProfileName) {
        return new OnObjectChangedListenerSimple<Profile>() {
            @Override
            public void onObjectChanged(@Nullable Profile profile) {
                // Nothing is written when the profile is null, when the Activity is destroyed
                // (Glide cannot start a request for a destroyed Activity), or when the tag shows
                // the row now belongs to another author. The name is set before the photo check,
                // so it updates even without a photo.
                if (profile != null && !context.isDestroyed() && post.getAuthorId().equals(authorImageView.getTag())) {
                    autherProfileName.setText(profile.getUsername());
                    // Without a photo URL the stub image set during the bind stays in place.
                    if (profile.getPhotoUrl() != null) {
                        ImageUtil.loadImage(GlideApp.with(context), profile.getPhotoUrl(), authorImageView);
                    }
                }
            }
        };
    }

    /**
     * Caps the text at 300 characters first, then turns each "\n" into a space and trims the ends.
     * For example, a 500-character text keeps its first 300, and "Good\ndog\n" becomes "Good dog".
     * A "\r" is left untouched. A null argument would throw at length().
     */
    @NonNull
    private static String removeNewLinesDividers(@NonNull String string) {
        final int end;
        if (string.length() < 300) {
            end = string.length();
        } else {
            end = 300;
        }
        return string.substring(0, end).replaceAll("\n"," ").trim();
    }

    @NonNull
    private OnObjectExistListener<Like> createOnLikeObjectExistListener() {
        // The controller of the row being bound gets the answer, not whichever row was bound last.
        final LikeController controller = likeController;
        return like -> controller.initLike(like);
    }

}
