/*
 * Binds a Post to a feed row and reports each tap on the row by adapter position to an
 * OnClickListener, which decides what happens. The constructor looks up the views and the two
 * managers once. bindData runs every time the row is reused and rebuilds the LikeController, the
 * texts, the image, the author and the follow state. The author's profile arrives through a
 * callback, and shownAuthorId ties that reply to the post it was asked for, so a late reply cannot
 * overwrite a reused row. For signed-in users PostManager supplies the like state, and the follow
 * state is worked out from the post's own followers list.
 */
package com.mm.dogidentifier.feed.adapters.holders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.controllers.LikeController;
import com.mm.dogidentifier.feed.enums.FollowPostState;
import com.mm.dogidentifier.feed.models.FollowedPost;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListenerSimple;
import com.mm.dogidentifier.feed.utils.FormatterUtil;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.utils.Utils;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;
import com.mm.dogidentifier.feed.views.customViews.FollowPostHelper;

/**
 * One post row: image, author, date, title, description, like/comment/view counts, the follow
 * button, followers count and share. Taps are reported by adapter position to the OnClickListener.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = PostViewHolder.class.getSimpleName();

    private Activity activity;
    private ImageView postImageView;
    private CircularImageView authorImageView;
    private TextView profileNameTextView;
    private TextView dateTextView;
    private TextView titleTextView;
    private TextView detailsTextView;
    private ImageView likesImageView;
    private TextView likeCounterTextView;
    private TextView commentsCountTextView;
    private TextView watcherCounterTextView;
    private TextView followersCountTextView;
    private TextView followPostTextView;
    private CustomLinearLayout followPostLayout;
    /**
     * In the profile lists (detail screens) the description is shown in full, in the feed it is
     * cut at 300 characters.
     */
    private boolean isThisDetailScreen;

    protected PostManager postManager;
    private ProfileManager profileManager;
    private LikeController likeController;
    /**
     * Author id last requested for this row. It lets bindData skip a new lookup when the next post
     * has the same author, and lets the profile callback recognise replies meant for an earlier
     * post.
     */
    private String shownAuthorId;

    /**
     * Feed constructor, so descriptions are cut at 300 characters.
     */
    public PostViewHolder(View view, OnClickListener onClickListener, Activity activity) {
        this(view, onClickListener, activity, false);
    }

    public PostViewHolder(View view, final OnClickListener onClickListener, Activity activity, boolean isThisDetailScreen) {
        super(view);
        this.activity = activity;
        this.isThisDetailScreen = isThisDetailScreen;
        postManager = PostManager.getInstance(App.getInstance());
        profileManager = ProfileManager.getInstance(App.getInstance());

        postImageView = view.findViewById(R.id.postImageView);
        authorImageView = view.findViewById(R.id.authorImageView);
        profileNameTextView = view.findViewById(R.id.profileName);
        dateTextView = view.findViewById(R.id.dateTextView);
        titleTextView = view.findViewById(R.id.titleTextView);
        detailsTextView = view.findViewById(R.id.detailsTextView);
        likesImageView = view.findViewById(R.id.likesImageView);
        likeCounterTextView = view.findViewById(R.id.likeCounterTextView);
        commentsCountTextView = view.findViewById(R.id.commentsCountTextView);
        watcherCounterTextView = view.findViewById(R.id.watcherCounterTextView);
        followersCountTextView = view.findViewById(R.id.followersCountTextView);
        followPostTextView = view.findViewById(R.id.followPostTextView);
        followPostLayout = view.findViewById(R.id.followPostLayout);
        ViewGroup likesContainer = view.findViewById(R.id.likesContainer);

        // Rows that are being removed have no position; their taps are dropped.
        view.setOnClickListener(v -> {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                onClickListener.onItemClick(getAdapterPosition(), v);
            }
        });
        likesContainer.setOnClickListener(v -> {
            // likeController is set only in bindData, so a like tap that comes before the first
            // bind is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && likeController != null) {
                onClickListener.onLikeClick(likeController, getAdapterPosition());
            }
        });
        authorImageView.setOnClickListener(v -> {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                onClickListener.onAuthorClick(getAdapterPosition(), v);
            }
        });
        // The row goes with the name tap: the feed animates its author image into the profile.
        profileNameTextView.setOnClickListener(v -> {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                onClickListener.onAuthorNameClick(getAdapterPosition(), itemView);
            }
        });
        view.findViewById(R.id.shareTextView).setOnClickListener(v -> {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                onClickListener.onShareClick(getAdapterPosition(), v);
            }
        });
        followPostLayout.setOnClickListener(v -> {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                onClickListener.onPostFollowClick(getAdapterPosition(), followPostTextView, followPostLayout);
            }
        });
        followersCountTextView.setOnClickListener(v -> {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                onClickListener.onFollowersCountClick(getAdapterPosition());
            }
        });
    }

    public void bindData(Post post) {
        // A new controller is made on every bind because the row now shows another post; the like
        // tap reads this field, so it acts on the post currently bound.
        likeController = new LikeController(activity, post, likeCounterTextView, likesImageView, true);

        titleTextView.setText(post.getTitle());
        // A null description is shown as empty text rather than failing on length().
        String description = post.getDescription() == null ? "" : post.getDescription();
        if (!isThisDetailScreen && description.length() > 300) {
            // Example: a 450-character description keeps its first 300 characters, has its
            // newlines turned into spaces, is trimmed, and then gets " ..." added. A description
            // of exactly 300 characters is left as it is.
            description = description.substring(0, 300).replaceAll("\n", " ").trim() + " ...";
        }
        detailsTextView.setText(description);

        likeCounterTextView.setText(post.getLikesCount() + " " + activity.getString(R.string.likes));
        commentsCountTextView.setText(post.getCommentsCount() + " " + activity.getString(R.string.comments));
        watcherCounterTextView.setText(post.getWatchersCount() + " " + activity.getString(R.string.views));
        // The post's followers list must not be null here, and again in the follow loop below.
        followersCountTextView.setText(post.getFollowPost().size() + " " + activity.getString(R.string.followers));

        CharSequence date = FormatterUtil.getRelativeTimeSpanStringShort(activity, post.getCreatedDate());
        dateTextView.setText(date);
        // " ago" is added only when Utils.stringContainsItemFromArray returns false for the
        // formatted date text.
        if (!Utils.stringContainsItemFromArray(String.valueOf(date))) {
            dateTextView.append(" ago");
        }

        postManager.loadImageMediumSizeLocalServer(GlideApp.with(activity), post.getImagePath(), postImageView);

        // The author is looked up once per author shown in this row.
        if (post.getAuthorId() != null && !post.getAuthorId().equals(shownAuthorId)) {
            // The id is recorded before the request is made, and the name and photo are reset to
            // the stub, so a reused row never shows the previous author while this one loads.
            shownAuthorId = post.getAuthorId();
            profileNameTextView.setText("");
            authorImageView.setImageResource(R.drawable.ic_stub);
            profileManager.getProfileSingleValue(post.getAuthorId(), new OnObjectChangedListenerSimple<Profile>() {
                @Override
                public void onObjectChanged(Profile profile) {
                    // The row may show another author's post meanwhile.
                    if (profile == null || activity.isDestroyed() || !post.getAuthorId().equals(shownAuthorId)) {
                        return;
                    }
                    profileNameTextView.setText(profile.getUsername());
                    // With no photo URL the stub image set above stays.
                    if (profile.getPhotoUrl() != null) {
                        ImageUtil.loadImage(GlideApp.with(activity), profile.getPhotoUrl(), authorImageView);
                    }
                }
            });
        }

        // Guests have no likes and follow nothing.
        String currentUserId = profileManager.getCurrentUserId();
        // Stays false for guests, so they always see UN_FOLLOW_STATE.
        boolean followed = false;
        if (!TextUtils.isEmpty(currentUserId)) {
            postManager.hasCurrentUserLikeSingleValue(post.getId(), currentUserId, likeController::initLike);
            for (FollowedPost followedPost : post.getFollowPost()) {
                // Becomes true if any follower entry has the current user's id; a duplicate entry
                // changes nothing.
                followed |= currentUserId.equals(followedPost.getUserId());
            }
        } else {
            likeController.initLike(false);
        }
        FollowPostState followPostState = followed ? FollowPostState.FOLLOW_STATE : FollowPostState.UN_FOLLOW_STATE;
        FollowPostHelper.setFollowPostState(followPostLayout, followPostTextView, followPostState);
        followPostLayout.setState(followPostState);
    }

    /**
     * Each method receives the adapter position at the time of the tap, and the receiver maps it
     * to its own list.
     */
    public interface OnClickListener {
        void onItemClick(int position, View view);

        void onLikeClick(LikeController likeController, int position);

        void onAuthorClick(int position, View view);

        void onAuthorNameClick(int position, View view);

        void onShareClick(int position, View view);

        /**
         * Receives the follow views so the receiver can switch their look itself after acting on
         * the tap.
         */
        void onPostFollowClick(int position, TextView followTextView, CustomLinearLayout followLayout);

        void onFollowersCountClick(int position);
    }
}
