/*
 * End-to-end feed tests: each starts the local backend through AppHost, launches the app, and
 * drives the feed list by clicks, scrolls and simulated pulls. Meanwhile another member writes
 * posts and likes over HTTP through call(). Checks read the screen with titles, row and chip, read
 * the database with node, and count paging requests from log lines tagged "_post" with
 * pageRequests. For that reason each test clears ShadowLog just before the step it counts.
 * hideCategory empties a category by flagging its posts and must be handed its returned ids to
 * undo that, which the finally block does. Waits on server data go through AppHost.until with a
 * timeout.
 */
package com.mm.dogidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.mm.dogidentifier.feed.adapters.PostsAdapter;
import com.mm.dogidentifier.feed.adapters.holders.LoadViewHolder;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.feed.views.TrendingPostsActivity;
import com.mm.dogidentifier.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Jobs E1-E5, E9 and E10: the feed's pages, filters, likes, follows, shares, new-posts badge and trending posts,
 * run from the app's start, with another member (Olga) posting and liking through the server as her app would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedJobsTest {

    /**
     * One client serves every call the other member makes; execute() blocks the test thread until
     * the answer has been read.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** E1, E2: pages stop after the last one, a pull refreshes, a filter without posts keeps the chips. */
    @Test
    public void feed_pagesFiltersAndRefreshes() throws Exception {
        AppHost.startBackend();
        // Two posts in different categories let the butterfly filter later show one and hide the
        // other.
        olgaPosts("Feed spaniel", "butterfly");
        olgaPosts("Feed pug", "spider");
        // Clearing the log here makes pageRequests count only requests made after this launch.
        ShadowLog.clear();
        Activity main = AppHost.launch();
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(feed).contains("Feed pug") && titles(feed).contains("Feed spaniel"), 10000));
        // rows counts everything the adapter holds, including the header row that chip reads at
        // position 0.
        int rows = feed.getAdapter().getItemCount();
        List<String> changes = new ArrayList<>();
        // The observer sits on the inner PostsAdapter, so the recorded indexes are that adapter's
        // own, not the wrapper's.
        posts(feed).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("inserted " + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.add("removed " + start);
            }
        });
        // Reaching the last row is what makes the feed ask for the next page.
        feed.scrollToPosition(rows - 1);
        AppHost.settle();
        // A second settle gives the page answer and the loading row's removal time to run before
        // anything is counted.
        AppHost.settle();
        // The count is back to rows: the extra page added no posts.
        assertEquals(rows, feed.getAdapter().getItemCount());
        // Exactly one request: reaching the end does not ask again and again.
        assertEquals(1, pageRequests());
        // the loading row came and went at its own index, after the last post
        assertEquals(Arrays.asList("inserted " + rows, "removed " + rows), changes);
        // No loading row is left among the views on screen.
        for (int i = 0; i < feed.getChildCount(); i++) {
            assertFalse(feed.getChildViewHolder(feed.getChildAt(i)) instanceof LoadViewHolder);
        }

        feed.scrollToPosition(0);
        AppHost.settle();
        olgaPosts("Feed corgi", "insect");
        pull(main.findViewById(R.id.swipeContainer));
        // After the refresh, the newly added post is expected at the top.
        assertTrue(AppHost.until(() -> "Feed corgi".equals(titles(feed).get(0)), 10000));
        AppHost.screenshot(main, "e1-feed");

        chip(feed, "butterfly").performClick();
        assertTrue(AppHost.until(() -> titles(feed).contains("Feed spaniel") && !titles(feed).contains("Feed pug"), 10000));
        // null means hide. Every shown beetle post is flagged, so that filter has nothing to list.
        List<String> beetles = hideCategory("beetle", null);
        try {
            // Waits until the header row, which holds the chips, is bound again.
            assertTrue(AppHost.until(() -> feed.findViewHolderForAdapterPosition(0) != null, 5000));
            // Cleared so the empty filter's own request is counted alone.
            ShadowLog.clear();
            chip(feed, "beetle").performClick();
            // Empty means no titles and a single child on screen, the header row with the chips.
            assertTrue(AppHost.until(() -> titles(feed).isEmpty() && feed.getChildCount() == 1, 10000));
            AppHost.settle();
            assertEquals(1, pageRequests());
            assertEquals(main.getString(R.string.no_post_message), ShadowToast.getTextOfLatestToast());
            // The spinner must not be left running when the answer is empty.
            assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
            AppHost.screenshot(main, "e2-empty-filter");
        } finally {
            // Done in finally so a failed check still unhides the posts for later tests that share
            // the database.
            hideCategory("beetle", beetles);
        }
        assertTrue(AppHost.until(() -> feed.findViewHolderForAdapterPosition(0) != null, 5000));
        chip(feed, "All").performClick();
        assertTrue(AppHost.until(() -> titles(feed).contains("Feed corgi") && titles(feed).contains("Feed pug"), 10000));
    }

    /** E1: a page that can't be had (server down) ends its loading row, and asks no more; after a pull, paging goes on. */
    @Test
    public void feed_failedPageIsAskedForAgain() throws Exception {
        AppHost.startBackend();
        Activity main = AppHost.launch();
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> !titles(feed).isEmpty(), 10000));
        ShadowLog.clear();
        // The first page is already loaded; with the server stopped, the next page request fails.
        AppHost.serverDown();
        int rows = feed.getAdapter().getItemCount();
        feed.scrollToPosition(rows - 1);
        AppHost.settle();
        // The failed page is asked for once, not retried in a loop.
        assertEquals(1, pageRequests());
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        // The loading row is gone again, so the count is back to rows.
        assertEquals(rows, feed.getAdapter().getItemCount());

        AppHost.startBackend();
        feed.scrollToPosition(0);
        AppHost.settle();
        // The pull resets paging, so reaching the end again makes a second request since the log
        // was cleared.
        pull(main.findViewById(R.id.swipeContainer));
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        AppHost.settle();
        assertEquals(2, pageRequests());
    }

    /** E3-E5: liking asks a visitor to sign in; signed in, the heart, follow with its dialog, and share work both ways. */
    @Test
    public void signedIn_likesFollowsAndShares() throws Exception {
        AppHost.startBackend();
        String id = olgaPosts("Husky pup in the yard", "insect");
        Activity main = AppHost.launch();
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(feed).contains("Husky pup in the yard"), 10000));
        // Signed out, a tap on the heart opens the sign-in screen instead of liking.
        row(feed, "Husky pup in the yard").findViewById(R.id.likesContainer).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginUserActivity);
        LoginJobsTest.pickAccount(login, "hugo@mail.example", "Hugo", null);
        // The list is looked up again instead of reusing feed, since the feed tab may have been
        // rebuilt after sign-in.
        main.findViewById(R.id.menu_feed).performClick();
        AppHost.settle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(list).contains("Husky pup in the yard"), 10000));
        View row = row(list, "Husky pup in the yard");
        TextView likes = row.findViewById(R.id.likeCounterTextView);

        row.findViewById(R.id.likesContainer).performClick();
        // A like is stored as post-likes/<post id>/<user id>. The wait covers that write before
        // the counter text is checked.
        assertTrue(AppHost.until(() -> node("post-likes/" + id + "/hugo@mail.example").exists(), 10000));
        assertEquals("1 likes", likes.getText().toString());
        row.findViewById(R.id.likesContainer).performClick();
        // This user's was the only like, so unliking leaves no node for the post at all.
        assertTrue(AppHost.until(() -> !node("post-likes/" + id).exists(), 10000));
        assertEquals("0 likes", likes.getText().toString());

        TextView follow = row.findViewById(R.id.followPostTextView);
        // Following writes post-followers and opens the subscribe dialog in the same step.
        row.findViewById(R.id.followPostLayout).performClick();
        AppHost.settle();
        assertEquals(main.getString(R.string.following), follow.getText().toString());
        assertTrue(node("post-followers/" + id + "/hugo@mail.example").exists());
        Dialog subscribe = ShadowDialog.getLatestDialog();
        assertTrue(subscribe.isShowing());
        AppHost.screenshot(subscribe.getWindow().getDecorView(), "e4-subscribe-dialog");
        // Yes on the dialog adds the post-subscribers entry and closes the dialog.
        subscribe.findViewById(R.id.yesTextView).performClick();
        AppHost.settle();
        assertFalse(subscribe.isShowing());
        assertEquals(main.getString(R.string.notificationOn), ShadowToast.getTextOfLatestToast());
        assertTrue(node("post-subscribers/" + id + "/hugo@mail.example").exists());
        // A second tap unfollows and removes the post's followers node.
        row.findViewById(R.id.followPostLayout).performClick();
        AppHost.settle();
        assertEquals(main.getString(R.string.follow), follow.getText().toString());
        assertFalse(node("post-followers/" + id).exists());
        assertEquals(main.getString(R.string.post_unfollowed_message), ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.shareTextView).performClick();
        AppHost.settle();
        // Sharing starts a chooser whose wrapped ACTION_SEND text carries the dynamic-link prefix.
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.dynamic_links_uri_prefix)));

        // With no active network the app treats itself as offline; the like is refused with a
        // toast at once, without any wait.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row.findViewById(R.id.likesContainer).performClick();
        assertEquals(main.getString(R.string.internet_connection_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * E9: posts others add while the feed is open raise the badge (a like on an old post doesn't); a tap shows them
     * from the first page, also after the feed has paged.
     */
    @Test
    public void newPostsBadge_countsNewPostsAndTapRefreshes() throws Exception {
        AppHost.startBackend();
        String old = olgaPosts("Badge old dog", "spider");
        Activity main = AppHost.launch();
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(feed).contains("Badge old dog"), 10000));
        // Scrolling to the end and back lets the feed page once before new posts arrive, which the
        // tap must still handle.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        AppHost.settle();
        feed.scrollToPosition(0);
        AppHost.settle();
        TextView badge = main.findViewById(R.id.newPostsCounterTextView);

        // A like changes an old post and must not raise the badge.
        olga("api/post/like", "{\"id\":\"" + old + "\"}");
        AppHost.settle();
        assertEquals(View.GONE, badge.getVisibility());
        olgaPosts("Badge new dog", "insect");
        olgaPosts("Badge newer dog", "insect");
        assertTrue(AppHost.until(() -> badge.getVisibility() == View.VISIBLE, 10000));
        // Two posts were added, so the badge reads two.
        assertEquals("2 new posts", badge.getText().toString());
        AppHost.screenshot(main, "e9-badge");

        // The tap reloads from the first page, newest first.
        badge.performClick();
        assertTrue(AppHost.until(() -> titles(feed).size() > 1 && "Badge newer dog".equals(titles(feed).get(0))
                && "Badge new dog".equals(titles(feed).get(1)), 10000));
        AppHost.settle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** E10: the header's link opens the most liked posts, most liked first, with their authors and one's own likes. */
    @Test
    public void trendingPosts_mostLikedFirst() throws Exception {
        AppHost.startBackend();
        String liked = olgaPosts("Trending dalmatian", "spider");
        // The other member follows and likes first, so the post already has one like before this
        // user's.
        olga("api/post/followpost", "{\"id\":\"" + liked + "\"}");
        olga("api/post/like", "{\"id\":\"" + liked + "\"}");
        Activity main = AppHost.launch();
        LoginJobsTest.signIn(main, "tia@mail.example", "Tia", null);
        main.findViewById(R.id.menu_feed).performClick();
        AppHost.settle();
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(feed).contains("Trending dalmatian"), 10000));
        row(feed, "Trending dalmatian").findViewById(R.id.likesContainer).performClick();
        // Two likes: the other member's and this user's.
        assertTrue(AppHost.until(() -> node("post-likes/" + liked).getChildrenCount() == 2, 10000));
        // The trending link is in the header row at adapter position 0.
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trendingPostsTextView).performClick();
        AppHost.settle();
        Activity trending = AppHost.follow(main);
        assertTrue(trending instanceof TrendingPostsActivity);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel throws if any of its extras can't be parcelled.
        trending.getIntent().writeToParcel(parcel, 0);
        parcel.recycle();

        RecyclerView list = trending.findViewById(R.id.recycler_view);
        AppHost.settle();
        View row = row(list, "Trending dalmatian");
        assertEquals("Olga", ((TextView) row.findViewById(R.id.profileName)).getText().toString());
        assertEquals("2 likes", ((TextView) row.findViewById(R.id.likeCounterTextView)).getText().toString());
        ImageView heart = row.findViewById(R.id.likesImageView);
        // The heart is drawn from the active resource because this user liked the post.
        assertEquals(R.drawable.ic_like_active, shadowOf(heart.getDrawable()).getCreatedFromResId());
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = list.getChildAt(i).findViewById(R.id.likeCounterTextView);
            // The number before the first space of "N likes"; each row's count must be no larger
            // than the one above.
            long likes = Long.parseLong(count.getText().toString().split(" ")[0]);
            assertTrue(likes <= previous);
            previous = likes;
        }
        AppHost.screenshot(trending, "e10-trending");
    }

    /** A pull on the list: the layout's spinner, then its refresh listener, which it calls at the end of its animation. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Every event shares one down time t. Ten moves, 20 ms and 80 px apart, drag 800 px
        // downward before the finger lifts.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 300, 300 + i * 80, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 300, 1100, 0));
        // The layout must have taken the drag as a pull and shown its spinner.
        assertTrue(swipe.isRefreshing());
        // Robolectric's animation runner never calls View.onAnimationEnd, where the layout notifies its listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in the library class, so it is read by reflection.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.settle();
    }

    /** The member Olga's call to the server, as her app makes it (a JSON body is a PUT); returns the answer. */
    static JSONObject olga(String path, String json) throws Exception {
        // A token is set and the body is not multipart, so call sends a PUT.
        return call(olgasToken(), path, RequestBody.create(MediaType.parse("application/json"), json));
    }

    /** Olga posts a picture with this title in this category; returns the post's id. */
    static String olgaPosts(String title, String category) throws Exception {
        return postAs(olgasToken(), title, category);
    }

    /** The holder of this token posts a picture with this title in this category (sub-category its first). */
    static String postAs(String token, String title, String category) throws Exception {
        // A small solid-colour image, encoded as PNG for the upload.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Multipart, so sent as a POST. createdDate is the current time, so each new post sorts
        // ahead of earlier ones.
        return call(token, "api/post/createimagepost", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "dog.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .addFormDataPart("title", title).addFormDataPart("description", "Seen today")
                .addFormDataPart("category", category).addFormDataPart("sub_category", category + "_1.png")
                .addFormDataPart("createdDate", String.valueOf(System.currentTimeMillis())).build()).getString("id");
    }

    /**
     * Called with no token, so call uses POST; the answer's token field becomes the bearer header.
     * It runs before every request the other member makes.
     */
    private static String olgasToken() throws Exception {
        return call(null, "api/profile/createprofile", RequestBody.create(MediaType.parse("application/json"),
                "{\"id\":\"olga@mail.example\",\"email\":\"olga@mail.example\",\"username\":\"Olga\"}")).getString("token");
    }

    private static JSONObject call(String token, String path, RequestBody body) throws Exception {
        // BASE_URL plus "/" plus the path, e.g. "api/post/like".
        Request.Builder request = new Request.Builder().url(AppConstants.BASE_URL + "/" + path);
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // POST for multipart or token-less calls, PUT otherwise: createprofile and createimagepost
        // are POSTs, like and followpost are PUTs.
        boolean post = body instanceof MultipartBody || token == null;
        // The whole answer body is read as text and parsed; an answer that isn't a JSON object
        // throws here.
        return new JSONObject(HTTP.newCall((post ? request.post(body) : request.put(body)).build()).execute().body().string());
    }

    /** A node of the server's store. */
    static DataSnapshot node(String path) {
        // getResult() reads the task's value at once; a Tasks result read before completion throws
        // IllegalStateException.
        return FirebaseDatabase.getInstance().getReference(path).get().getResult();
    }

    /**
     * Hides the shown posts of a category as reported posts are hidden and returns their ids; given those ids back,
     * shows them again. Other tests' posts may share the category.
     */
    private static List<String> hideCategory(String category, List<String> hidden) {
        List<String> ids = new ArrayList<>();
        for (DataSnapshot post : node("posts").getChildren()) {
            // A post counts as shown unless hasComplain is exactly true.
            boolean shown = !Boolean.TRUE.equals(post.child("hasComplain").getValue());
            // In hide mode (hidden == null), shown posts of the category are picked; in restore
            // mode, exactly the listed ids.
            if (hidden == null ? shown && category.equals(post.child("filter").getValue()) : hidden.contains(post.getKey())) {
                // Setting null removes the field, which shows the post again. The returned ids are
                // the posts changed in this call.
                FirebaseDatabase.getInstance().getReference("posts/" + post.getKey() + "/hasComplain").setValue(hidden == null ? true : null);
                ids.add(post.getKey());
            }
        }
        return ids;
    }

    /** The feed's own adapter, under the ad wrapper. */
    private static PostsAdapter posts(RecyclerView feed) {
        // The adapter set on the list wraps PostsAdapter in its mOriginalAdapter field.
        return ReflectionHelpers.getField(feed.getAdapter(), "mOriginalAdapter");
    }

    /** How many further pages the feed asked the server for. */
    private static int pageRequests() {
        int pages = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("_post")) {
            // Each log line of tag "_post" containing "LOAD MORE" counts as one page request.
            pages += item.msg.contains("LOAD MORE") ? 1 : 0;
        }
        return pages;
    }

    /** The filter chip with this name in the feed's header. */
    static View chip(RecyclerView feed, String name) {
        // The header row at adapter position 0 holds the chips list.
        RecyclerView chips = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.insectSpeciesRecyclerView);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (name.contentEquals(((TextView) chips.getChildAt(i).findViewById(R.id.dogNameTextView)).getText())) {
                return chips.getChildAt(i);
            }
        }
        // Only chips currently laid out are searched, so one scrolled out of view also fails here.
        throw new AssertionError("no chip " + name);
    }

    /** The row on screen that shows this post title. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.titleTextView);
            // Rows without a title view, such as the header or the loading row, are skipped.
            if (view != null && title.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The titles of the post rows on screen, top to bottom. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.titleTextView);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }
}
