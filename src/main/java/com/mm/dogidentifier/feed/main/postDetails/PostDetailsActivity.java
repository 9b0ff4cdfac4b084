package com.mm.dogidentifier.feed.main.postDetails;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ValueEventListener;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.feed.controllers.LikeController;
import com.mm.dogidentifier.feed.enums.PostStatus;
import com.mm.dogidentifier.feed.main.postFollowers.PostFollowersActivity;
import com.mm.dogidentifier.feed.main.profile.ProfileActivity;
import com.mm.dogidentifier.feed.main.similarOrRelatedPosts.SimilarOrRelatedPostsActivity;
import com.mm.dogidentifier.feed.models.Comment;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.interactors.CommentInteractor;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListenerSimple;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener;
import com.mm.dogidentifier.feed.utils.FormatterUtil;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * One post, kept live from the database: image, author, title, description, likes (tap to like),
 * comments and views. Comments can be added, and their authors edit or delete them (long tap).
 * Opening counts as a view. From here: the author's profile, the post's followers, similar and
 * related posts; the menu deletes one's own post or reports another's. The result carries
 * POST_STATUS_EXTRA_KEY when the post was changed or removed.
 */
public class PostDetailsActivity extends AppCompatActivity {
    private static final String TAG = PostDetailsActivity.class.getSimpleName();
    public static final String POST_ID_EXTRA_KEY = "PostDetailsActivity.POST_ID_EXTRA_KEY";
    public static final String AUTHOR_ANIMATION_NEEDED_EXTRA_KEY = "PostDetailsActivity.AUTHOR_ANIMATION_NEEDED_EXTRA_KEY";
    public static final String POST_STATUS_EXTRA_KEY = "PostDetailsActivity.POST_STATUS_EXTRA_KEY";

    private String postId;
    private Post post;
    private boolean isPostRemoving = false;
    private PostManager postManager;
    private PostInteractor postInteractor;
    private CommentInteractor commentInteractor;
    private ProfileManager profileManager;
    private ValueEventListener postListener;
    private ValueEventListener commentsListener;
    private LikeController likeController;
    private CommentsAdapter commentsAdapter = new CommentsAdapter();

    private ImageView postImageView;
    private ImageView authorImageView;
    private TextView authorTextView;
    private TextView dateTextView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView likesImageView;
    private TextView likeCounterTextView;
    private TextView commentsCountTextView;
    private TextView watcherCounterTextView;
    private EditText commentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        postId = getIntent().getStringExtra(POST_ID_EXTRA_KEY);
        postManager = PostManager.getInstance(this);
        postInteractor = PostInteractor.getInstance(this);
        commentInteractor = CommentInteractor.getInstance(this);
        profileManager = ProfileManager.getInstance(this);

        postImageView = findViewById(R.id.postImageView);
        authorImageView = findViewById(R.id.authorImageView);
        authorTextView = findViewById(R.id.authorTextView);
        dateTextView = findViewById(R.id.dateTextView);
        titleTextView = findViewById(R.id.titleTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        likesImageView = findViewById(R.id.likesImageView);
        likeCounterTextView = findViewById(R.id.likeCounterTextView);
        commentsCountTextView = findViewById(R.id.commentsCountTextView);
        watcherCounterTextView = findViewById(R.id.watcherCounterTextView);
        commentEditText = findViewById(R.id.commentEditText);
        RecyclerView commentsRecyclerView = findViewById(R.id.commentsRecyclerView);
        commentsRecyclerView.setAdapter(commentsAdapter);

        findViewById(R.id.likesContainer).setOnClickListener(v -> {
            if (likeController != null) {
                likeController.handleLikeClickAction(this, postId);
                setPostStatusResult(PostStatus.UPDATED);
            }
        });
        authorImageView.setOnClickListener(v -> openProfileActivity());
        authorTextView.setOnClickListener(v -> openProfileActivity());
        findViewById(R.id.followersTextView).setOnClickListener(v -> {
            Intent intent = new Intent(this, PostFollowersActivity.class);
            intent.putExtra("postId", postId);
            startActivity(intent);
        });
        findViewById(R.id.similarPostsTextView).setOnClickListener(v ->
                openSimilarOrRelatedPosts(SimilarOrRelatedPostsActivity.POST_TYPE_SUBFILTER, post.getSubFilterImageName()));
        findViewById(R.id.relatedPostsTextView).setOnClickListener(v ->
                openSimilarOrRelatedPosts(SimilarOrRelatedPostsActivity.POST_TYPE_FILTER, post.getFilter()));
        findViewById(R.id.sendButton).setOnClickListener(v -> sendComment());

        postListener = postInteractor.getPost(postId, new OnPostChangedListener() {
            @Override
            public void onObjectChanged(Post obj) {
                if (obj != null) {
                    post = obj;
                    fillPostFields();
                } else if (!isPostRemoving) {
                    Toast.makeText(PostDetailsActivity.this, R.string.error_post_was_removed, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(String errorText) {
                Toast.makeText(PostDetailsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        commentsListener = commentInteractor.getCommentsList(postId, commentsAdapter::setList);
        postInteractor.incrementWatchersCount(postId);
    }

    /**
     * Runs on every change of the post; the image, author and like state are loaded once.
     */
    private void fillPostFields() {
        titleTextView.setText(post.getTitle());
        descriptionTextView.setText(post.getDescription());
        dateTextView.setText(FormatterUtil.getRelativeTimeSpanStringShort(this, post.getCreatedDate()));
        likeCounterTextView.setText(post.getLikesCount() + " " + getString(R.string.likes));
        commentsCountTextView.setText(post.getCommentsCount() + " " + getString(R.string.comments));
        watcherCounterTextView.setText(post.getWatchersCount() + " " + getString(R.string.views));
        if (likeController == null) {
            postManager.loadImageMediumSizeLocalServer(GlideApp.with(this), post.getImagePath(), postImageView);
            profileManager.getProfileSingleValue(post.getAuthorId(), new OnObjectChangedListenerSimple<Profile>() {
                @Override
                public void onObjectChanged(Profile profile) {
                    if (profile != null && !isDestroyed()) {
                        authorTextView.setText(profile.getUsername());
                        if (profile.getPhotoUrl() != null) {
                            ImageUtil.loadImage(GlideApp.with(PostDetailsActivity.this), profile.getPhotoUrl(), authorImageView);
                        }
                    }
                }
            });
            likeController = new LikeController(this, post, likeCounterTextView, likesImageView, false);
            String currentUserId = profileManager.getCurrentUserId();
            if (!TextUtils.isEmpty(currentUserId)) {
                postManager.hasCurrentUserLikeSingleValue(postId, currentUserId, likeController::initLike);
            }
            invalidateOptionsMenu();
        }
        // The count the server stored is shown, so the next tap may change it again.
        likeController.setUpdatingLikeCounter(false);
    }

    private boolean isCurrentUserAuthor(String authorId) {
        return authorId != null && authorId.equals(profileManager.getCurrentUserId());
    }

    private boolean checkAuthorization() {
        if (SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN)) {
            return true;
        }
        startActivity(new Intent(this, LoginUserActivity.class));
        return false;
    }

    private void setPostStatusResult(PostStatus postStatus) {
        setResult(RESULT_OK, new Intent().putExtra(POST_STATUS_EXTRA_KEY, postStatus));
    }

    private void openProfileActivity() {
        if (post != null) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra(ProfileActivity.USER_ID_EXTRA_KEY, post.getAuthorId());
            startActivity(intent);
        }
    }

    private void openSimilarOrRelatedPosts(String type, String filterName) {
        if (post != null) {
            Intent intent = new Intent(this, SimilarOrRelatedPostsActivity.class);
            intent.putExtra(SimilarOrRelatedPostsActivity.POST_TYPES, type);
            intent.putExtra(SimilarOrRelatedPostsActivity.POST_FILTER_NAME, filterName);
            startActivity(intent);
        }
    }

    private void sendComment() {
        String text = commentEditText.getText().toString().trim();
        if (!text.isEmpty() && checkAuthorization()) {
            commentInteractor.createComment(text, postId, success -> {
                if (success) {
                    commentEditText.setText(null);
                }
                onCommentTaskComplete(success);
            });
        }
    }

    private void onCommentTaskComplete(boolean success) {
        if (success) {
            setPostStatusResult(PostStatus.UPDATED);
        } else {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void onCommentLongClick(Comment comment) {
        if (isCurrentUserAuthor(comment.getAuthorId())) {
            new AlertDialog.Builder(this)
                    .setItems(new CharSequence[]{getString(R.string.edit), getString(R.string.delete)}, (dialog, which) -> {
                        if (which == 0) {
                            editComment(comment);
                        } else {
                            commentInteractor.removeComment(comment.getId(), postId, this::onCommentTaskComplete);
                        }
                    })
                    .show();
        }
    }

    private void editComment(Comment comment) {
        EditText editText = new EditText(this);
        editText.setText(comment.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.edit_comment)
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String text = editText.getText().toString().trim();
                    if (!text.isEmpty()) {
                        commentInteractor.updateComment(comment.getId(), text, postId, this::onCommentTaskComplete);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_details_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.delete_post).setVisible(post != null && isCurrentUserAuthor(post.getAuthorId()));
        menu.findItem(R.id.complain_post).setVisible(post != null && !isCurrentUserAuthor(post.getAuthorId()));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_post) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_deletion_post)
                    .setPositiveButton(R.string.yes, (dialog, which) -> removePost())
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        } else if (item.getItemId() == R.id.complain_post) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_complain_post)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        postInteractor.addComplainToPost(post);
                        Toast.makeText(this, R.string.complain_sent, Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void removePost() {
        isPostRemoving = true;
        postInteractor.removePost(post, success -> {
            if (success) {
                setPostStatusResult(PostStatus.REMOVED);
                finish();
            } else {
                isPostRemoving = false;
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        ApplicationHelper.getDatabaseHelper().closeListener(postListener);
        ApplicationHelper.getDatabaseHelper().closeListener(commentsListener);
        super.onDestroy();
    }

    /**
     * The post's comments, newest first: author, text and when.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Comment> comments = new ArrayList<>();

        void setList(List<Comment> list) {
            comments = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Comment comment = comments.get(position);
            TextView authorTextView = holder.itemView.findViewById(R.id.authorTextView);
            ((TextView) holder.itemView.findViewById(R.id.commentTextView)).setText(comment.getText());
            ((TextView) holder.itemView.findViewById(R.id.dateTextView))
                    .setText(FormatterUtil.getRelativeTimeSpanStringShort(PostDetailsActivity.this, comment.getCreatedDate()));
            authorTextView.setText("");
            holder.itemView.setTag(comment);
            profileManager.getProfileSingleValue(comment.getAuthorId(), new OnObjectChangedListenerSimple<Profile>() {
                @Override
                public void onObjectChanged(Profile profile) {
                    if (profile != null && holder.itemView.getTag() == comment) {
                        authorTextView.setText(profile.getUsername());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                onCommentLongClick(comment);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }
}
