/*
 * Gives screens one place to read posts, check likes and load post images, handing each request to
 * PostInteractor. It also keeps a live count of posts created after a moving start time.
 * setPostCounterWatcher attaches a realtime query on posts, the listener recounts on every change
 * and tells the watcher only when the number differs, and clearNewPostsCounter moves the start
 * time to now and resets the count. The one shared instance holds this state for all screens.
 */
package com.mm.dogidentifier.feed.repositories.managers;

import android.content.Context;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.feed.models.Like;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectExistListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostListChangedListener;
import com.mm.dogidentifier.feed.utils.GlideRequests;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.utils.AppConstants;

/**
 * Facade over PostInteractor for the screens, plus the counter of new posts that arrived since the
 * feed was last refreshed, with one watcher told of every change.
 */
public class PostManager extends FirebaseListenersManager {

    private static final String TAG = PostManager.class.getSimpleName();

    private static PostManager instance;

    private int newPostsCounter = 0;
    private PostCounterWatcher postCounterWatcher;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives; a post counts as new only
     * if its createdDate is strictly greater, so createdDate must be stored in the same unit.
     */
    private long newPostsSince = System.currentTimeMillis();
    private Query newPostsQuery;
    private final ValueEventListener newPostsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // The count is rebuilt from the whole snapshot on each change rather than adjusted, so
            // removed posts lower it as well.
            int count = 0;
            for (DataSnapshot post : snapshot.getChildren()) {
                Object createdDate = post.child("createdDate").getValue();
                // The query's startAt is inclusive and uses the start time from when it was
                // attached; this check uses the current start time, so posts from before the last
                // clear and a post at exactly that millisecond are dropped. Values that are not
                // numbers are skipped.
                if (createdDate instanceof Number && ((Number) createdDate).longValue() > newPostsSince) {
                    count++;
                }
            }
            // An equal count does not notify, so edits that leave the number unchanged do not
            // reach the watcher.
            if (count != newPostsCounter) {
                newPostsCounter = count;
                notifyPostCounterWatcher();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private Context context;
    private PostInteractor postInteractor;

    public static PostManager getInstance(Context context) {
        if (instance == null) {
            instance = new PostManager(context);
        }
        return instance;
    }

    private PostManager(Context context) {
        this.context = context;
        postInteractor = PostInteractor.getInstance(context);
    }

    public void getPostListByFilter(OnPostListChangedListener<Post> onDataChangedListener, String filterValue, String filterType) {
        postInteractor.getPostListByFilter(onDataChangedListener, filterValue, filterType);
    }

    public void getPostsListByCityCountry(OnDataChangedListener<Post> onDataChangedListener, String filterType, String filterValue) {
        postInteractor.getPostsListByCityCountry(onDataChangedListener, filterType, filterValue);
    }

    public void getPostsListByCountry(OnDataChangedListener<Post> onDataChangedListener, String country) {
        postInteractor.getPostListByCountry(onDataChangedListener, country);
    }

    public void getFilteredPosts(OnDataChangedListener<Post> onDataChangedListener, String filterType, String filterValue, int limit) {
        postInteractor.getFilteredPosts(onDataChangedListener, filterType, filterValue, limit);
    }

    public void getSinglePostValue(String id, OnPostChangedListener listener) {
        postInteractor.getSinglePost(id, listener);
    }

    public void isPostExistSingleValue(String postId, final OnObjectExistListener<Post> onObjectExistListener) {
        postInteractor.isPostExistSingleValue(postId, onObjectExistListener);
    }

    public void hasCurrentUserLikeSingleValue(String postId, String userId, final OnObjectExistListener<Like> onObjectExistListener) {
        postInteractor.hasCurrentUserLikeSingleValue(postId, userId, onObjectExistListener);
    }

    /**
     * imagePath is the image's path on the REST server, e.g. "images/abc.jpg".
     */
    public void loadImageMediumSizeLocalServer(GlideRequests imageRequests, String imagePath, ImageView imageView) {
        // With imagePath "images/abc.jpg" the URL is BASE_URL + "/images/abc.jpg"; a BASE_URL
        // ending in a slash would give two slashes.
        ImageUtil.loadImage(imageRequests, AppConstants.BASE_URL + "/" + imagePath, imageView);
    }

    public int getNewPostsCounter() {
        return newPostsCounter;
    }

    public void clearNewPostsCounter() {
        newPostsCounter = 0;
        // Only the filter time moves, the attached query keeps its old start, and the count stays
        // 0 until the query's results next change.
        newPostsSince = System.currentTimeMillis();
        notifyPostCounterWatcher();
    }

    /**
     * Every new post is stored under "posts", so the watcher is told the number of posts created
     * there since the feed was last refreshed.
     */
    public void setPostCounterWatcher(PostCounterWatcher postCounterWatcher) {
        // Replaces any earlier watcher; only the latest receives updates.
        this.postCounterWatcher = postCounterWatcher;
        // Detaching first keeps a single listener on the database; otherwise each call would add
        // another listener updating the same counter.
        if (newPostsQuery != null) {
            newPostsQuery.removeEventListener(newPostsListener);
        }
        // Ordered by createdDate and started at the current start time, so only recent posts are
        // downloaded.
        newPostsQuery = ApplicationHelper.getDatabaseHelper().getDatabaseReference().child("posts")
                .orderByChild("createdDate").startAt(newPostsSince);
        // Attaching makes the database call onDataChange once with the current data, so the new
        // watcher may be told at once if the count differs.
        newPostsQuery.addValueEventListener(newPostsListener);
    }

    private void notifyPostCounterWatcher() {
        if (postCounterWatcher != null) {
            postCounterWatcher.onPostCounterChanged(newPostsCounter);
        }
    }

    public interface PostCounterWatcher {
        void onPostCounterChanged(int newValue);
    }
}
