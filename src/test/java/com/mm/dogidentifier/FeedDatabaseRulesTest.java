/*
 * Seeds the realtime database with thirty posts before each test, then drives PostInteractor and
 * CommentInteractor against that data and checks the lists and counts they report. Every list
 * callback is appended to one shared list, pages, in arrival order, so each check reads the page
 * at the index of the request made just before it. idle() drains the main looper after each batch
 * of requests so the callbacks have run before the checks. The test is one ordered sequence: later
 * steps see earlier writes, such as the complaint on p1028.
 */
package com.mm.dogidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.PostListResult;
import com.mm.dogidentifier.feed.repositories.interactors.CommentInteractor;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostListChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed's rules read from the realtime database: PostInteractor's paged and filtered post lists
 * (newest first, flagged and broken posts left out, the next page ending below the oldest date seen)
 * and CommentInteractor's comment-count transaction (down by one, never below zero).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDatabaseRulesTest {

    /**
     * Root of the default database; setUp clears it, and every post the test reads or changes sits
     * under its "posts" child.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    @Before
    public void setUp() {
        // Clearing first keeps posts or counts from an earlier run from changing the expected page
        // sizes.
        root.removeValue();
        // 28 good posts dated 1001..1028 (every third a beetle by "ann"), a flagged one at 1029 and
        // one without a title at 1030
        for (int date = 1001; date <= 1030; date++) {
            Map<String, Object> post = new HashMap<>();
            post.put("title", "post " + date);
            post.put("description", "about " + date);
            post.put("imageTitle", "image" + date + ".jpg");
            // date % 3 == 0 holds for 1002, 1005, … 1029, which is ten dates; 1029 is flagged, so
            // nine shown beetles by one author remain, matching both the filter check and the
            // by-user check.
            post.put("authorId", date % 3 == 0 ? "ann" : "bob");
            post.put("filter", date % 3 == 0 ? "beetle" : "spider");
            post.put("createdDate", date);
            // Every post starts at two comments, so the later decrements can show both a drop to
            // one and the floor at zero.
            post.put("commentsCount", 2);
            if (date == 1029) post.put("hasComplain", true);
            if (date == 1030) post.remove("title");
            // Keys are "p" plus the date, so a post can be checked by id as well as by date.
            root.child("posts").child("p" + date).setValue(post);
        }
    }

    @Test
    public void postListsAndCommentCount() {
        PostInteractor posts = PostInteractor.getInstance(App.getInstance());

        List<PostListResult> pages = new ArrayList<>();
        // Offset 0 asks for the first page, and "All" applies no category filter.
        posts.getPostList(pageListener(pages), 0, "All");
        idle();
        PostListResult first = pages.get(0);
        // the newest 25 by date are 1006..1030; the flagged and the broken one are not shown
        assertEquals(23, first.getPosts().size());
        // 1029 and 1030 are newer but left out, so 1028 leads the page.
        assertEquals(1028, first.getPosts().get(0).getCreatedDate());
        assertEquals(1006, first.getPosts().get(22).getCreatedDate());
        assertEquals("p1028", first.getPosts().get(0).getId());
        assertEquals(2, first.getPosts().get(0).getCommentsCount());
        assertTrue(first.isMoreDataAvailable());
        // The last item's date is the oldest shown, 1006, and the next request is built from it.
        assertEquals(1006, first.getLastItemCreatedDate());

        // Passing 1006 - 1 = 1005 starts the next page just below what was shown; only 1001..1005
        // remain, fewer than a page, so no more data is reported.
        posts.getPostList(pageListener(pages), first.getLastItemCreatedDate() - 1, "All");
        idle();
        PostListResult second = pages.get(1);
        assertEquals(5, second.getPosts().size());
        assertEquals(1005, second.getPosts().get(0).getCreatedDate());
        assertFalse(second.isMoreDataAvailable());

        posts.getPostList(pageListener(pages), 0, "beetle");
        idle();
        List<Post> beetles = pages.get(2).getPosts();
        assertEquals(9, beetles.size());   // 1002 .. 1026 step 3 (1029, a beetle too, is flagged)
        for (Post beetle : beetles) assertEquals("beetle", beetle.getFilter());

        List<Post> byAnn = new ArrayList<>();
        // getPostListByUser hands its list straight to the callback, so byAnn collects it. Both
        // requests are queued before one idle.
        posts.getPostListByUser(byAnn::addAll, "ann");
        // The bounds are inclusive: 1010, 1011 and 1012 give three posts.
        posts.getPostListByDate(pageListener(pages), 1010, 1012);
        idle();
        assertEquals(9, byAnn.size());
        assertEquals(3, pages.get(3).getPosts().size());

        // a complaint hides the post from every database list
        Post flagged = new Post();
        // Only the id is set; it alone picks which stored post gets the complaint.
        flagged.setId("p1028");
        posts.addComplainToPost(flagged);
        posts.getPostList(pageListener(pages), 0, "All");
        idle();
        // With 1028 hidden, 1029 flagged and 1030 lacking a title, the newest shown post is 1027.
        assertEquals(1027, pages.get(4).getPosts().get(0).getCreatedDate());

        CommentInteractor comments = CommentInteractor.getInstance(App.getInstance());
        List<Boolean> done = new ArrayList<>();
        // p1001 goes 2 → 1 → 0 and then stays at 0 on the third call; p1002 goes 2 → 1. Each call
        // reports once, hence four entries in done.
        comments.decrementCommentsCount("p1001", done::add);
        comments.decrementCommentsCount("p1001", done::add);
        comments.decrementCommentsCount("p1001", done::add);
        comments.decrementCommentsCount("p1002", done::add);
        idle();
        assertEquals(4, done.size());
        // get() followed by getResult() reads the stored value after idle() has let the
        // transactions finish.
        assertEquals(0L, (long) root.child("posts/p1001/commentsCount").get().getResult().getValue(Long.class));
        assertEquals(1L, (long) root.child("posts/p1002/commentsCount").get().getResult().getValue(Long.class));
    }

    /**
     * Only onListChanged records a page. A canceled request adds nothing, so the next
     * pages.get(index) fails.
     */
    private static OnPostListChangedListener<Post> pageListener(List<PostListResult> pages) {
        return new OnPostListChangedListener<Post>() {
            @Override
            public void onListChanged(PostListResult result) {
                pages.add(result);
            }

            @Override
            public void onSuccess(List<Post> list) {
            }

            @Override
            public void onCanceled(String message) {
            }
        };
    }

    private static void idle() {
        // Robolectric runs tasks posted to the main looper only when asked, so without this the
        // listeners would not have fired before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
