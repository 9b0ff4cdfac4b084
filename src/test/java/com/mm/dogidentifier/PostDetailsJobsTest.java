/*
 * Runs whole user jobs around a post's details against a backend started fresh in each test. Each
 * test follows the same order: start the backend, seed posts or actions as Olga through the
 * FeedJobsTest helpers, launch the app, sign in with LoginJobsTest.signIn, then reach screens by
 * tapping and following started activities. Post ids returned by the seeding calls are used again
 * to check backend nodes. Checks read the latest dialog and toast from Robolectric's shadows, so
 * each check has to run right after the step that produced that dialog or toast.
 */
package com.mm.dogidentifier;

import static com.mm.dogidentifier.FeedJobsTest.node;
import static com.mm.dogidentifier.FeedJobsTest.olga;
import static com.mm.dogidentifier.FeedJobsTest.olgaPosts;
import static com.mm.dogidentifier.FeedJobsTest.row;
import static com.mm.dogidentifier.FeedJobsTest.titles;
import static com.mm.dogidentifier.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.feed.main.followPosts.FollowingPostsActivity;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.main.postFollowers.PostFollowersActivity;
import com.mm.dogidentifier.feed.main.search.SearchActivity;
import com.mm.dogidentifier.feed.main.similarOrRelatedPosts.SimilarOrRelatedPostsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs E6, E7, E8 and E11: a post's details (comments, views, related and similar posts, followers, deleting and
 * reporting), the followers' premium gate, search and followed posts, run from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostDetailsJobsTest {

    /** E6, E11: comments (only one's own can be changed), views, related and similar posts followed from there, a report. */
    @Test
    public void othersPost_commentsRelatedSimilarAndReport() throws Exception {
        // The backend has to be up before the posts and the comment below are seeded, and before
        // the app loads its feed.
        AppHost.startBackend();
        String id = olgaPosts("Spaniel in the snow", "butterfly");
        olgaPosts("Related pug", "spider");
        // Seeds one comment by Olga, so the list starts with one comment that isn't the viewer's;
        // it later sits at the bottom of the list.
        olga("api/post/comment", "{\"id\":\"" + id + "\",\"text\":\"My dog\",\"createdDate\":" + System.currentTimeMillis() + "}");
        Activity main = AppHost.launch();
        LoginJobsTest.signIn(main, "dora@mail.example", "Dora", null);
        Activity details = openFromFeed(main, "Spaniel in the snow");
        assertTrue(AppHost.until(() -> "Olga".equals(text(details, R.id.authorTextView)), 10000));
        // Dora opening the post is expected to count as its one view.
        assertEquals("1 views", text(details, R.id.watcherCounterTextView));
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        // Dora is not the author, so deleting is hidden and reporting is offered.
        assertFalse(menu.findItem(R.id.delete_post).isVisible());
        assertTrue(menu.findItem(R.id.complain_post).isVisible());

        // The blank comment is expected not to be added: 1 seeded comment plus 2 real ones gives
        // the 3 rows and "3 comments" checked below.
        RecyclerView comments = details.findViewById(R.id.commentsRecyclerView);
        comment(details, "Lovely dog");
        comment(details, "   ");
        comment(details, "Is it a spaniel?");
        assertTrue(AppHost.until(() -> comments.getChildCount() == 3, 10000));
        assertEquals("3 comments", text(details, R.id.commentsCountTextView));
        // Newest comments come first, so index 0 is Dora's last one and index 2 is Olga's.
        assertEquals("Is it a spaniel?", text(comments.getChildAt(0), R.id.commentTextView));
        AppHost.screenshot(details, "e6-details");
        // Long-pressing Olga's comment must open no dialog, so the latest dialog stays the same
        // object; only one's own comments offer actions.
        Dialog shown = ShadowDialog.getLatestDialog();
        comments.getChildAt(2).performLongClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
        comments.getChildAt(0).performLongClick();
        // Item 0 of the action list edits the comment; the edit dialog then replaces it as the
        // latest dialog.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(edit.getWindow().getDecorView()).setText("Is it a cocker spaniel?");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.until(() -> "Is it a cocker spaniel?".equals(text(comments.getChildAt(0), R.id.commentTextView)), 10000));
        // After the edit, row 1 is "Lovely dog"; item 1 deletes it, leaving Dora's edited comment
        // at 0 and Olga's at 1, which gives 2 comments.
        comments.getChildAt(1).performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertTrue(AppHost.until(() -> comments.getChildCount() == 2 && "Olga".equals(text(comments.getChildAt(1), R.id.authorTextView))
                && "Dora".equals(text(comments.getChildAt(0), R.id.authorTextView)), 10000));
        assertEquals("2 comments", text(details, R.id.commentsCountTextView));

        // Related Posts is expected to list the opened post itself but not the post seeded with
        // "spider".
        details.findViewById(R.id.relatedPostsTextView).performClick();
        Activity related = AppHost.follow(details);
        assertTrue(related instanceof SimilarOrRelatedPostsActivity);
        RecyclerView relatedList = related.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(relatedList).contains("Spaniel in the snow"), 10000));
        assertEquals("Related Posts", ((AppCompatActivity) related).getSupportActionBar().getTitle());
        assertFalse(titles(relatedList).contains("Related pug"));
        View row = row(relatedList, "Spaniel in the snow");
        // Tapping follow opens a dialog; answering its no option still follows the post, as the
        // success toast and the follower node for Dora show.
        row.findViewById(R.id.followPostLayout).performClick();
        Dialog subscribe = ShadowDialog.getLatestDialog();
        assertTrue(subscribe.isShowing());
        subscribe.findViewById(R.id.noTextView).performClick();
        AppHost.settle();
        assertEquals(related.getString(R.string.followed_success), ShadowToast.getTextOfLatestToast());
        assertTrue(node("post-followers/" + id + "/dora@mail.example").exists());
        AppHost.screenshot(related, "e11-related");
        // A second tap unfollows; Dora was the only follower, so the post's whole followers node
        // is expected to be gone.
        row.findViewById(R.id.followPostLayout).performClick();
        AppHost.settle();
        assertFalse(node("post-followers/" + id).exists());
        // Finishing the list returns to the details screen for the similar posts step.
        related.finish();

        details.findViewById(R.id.similarPostsTextView).performClick();
        Activity similar = AppHost.follow(details);
        RecyclerView similarList = similar.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(similarList).contains("Spaniel in the snow"), 10000));
        assertEquals("Similar Posts", ((AppCompatActivity) similar).getSupportActionBar().getTitle());
        // Tapping a row in Similar Posts opens another details screen.
        row(similarList, "Spaniel in the snow").performClick();
        AppHost.settle();
        assertTrue(AppHost.follow(similar) instanceof PostDetailsActivity);

        // This menu still belongs to the first details screen, so the report targets the spaniel
        // post.
        menu.performIdentifierAction(R.id.complain_post, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(details.getString(R.string.complain_sent), ShadowToast.getTextOfLatestToast());
        // After the report and a pull to refresh, the reported post is expected to leave Dora's
        // feed while the other post stays.
        details.finish();
        AppHost.returnTo(main);
        FeedJobsTest.pull(main.findViewById(R.id.swipeContainer));
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(feed).contains("Related pug") && !titles(feed).contains("Spaniel in the snow"), 10000));
    }

    /** E6, E7: one's own post: its followers stay locked (the purchase fails); it can be deleted, not reported. */
    @Test
    public void ownPost_followersGateAndDelete() throws Exception {
        AppHost.startBackend();
        Activity main = AppHost.launch();
        LoginJobsTest.signIn(main, "ivy@mail.example", "Ivy", null);
        // Posts as Ivy with the token that sign-in just stored, so the post is her own.
        String id = FeedJobsTest.postAs(SharedPreferencesManager.getInstance().getString("auth_token"), "Ivy's collie", "insect");
        // Olga follows Ivy's post, so there is a follower to hide behind the gate.
        olga("api/post/followpost", "{\"id\":\"" + id + "\"}");
        Activity details = openFromFeed(main, "Ivy's collie");
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        // Waits, since the delete item is only expected to show once the post has loaded as Ivy's.
        assertTrue(AppHost.until(() -> menu.findItem(R.id.delete_post).isVisible(), 10000));
        assertFalse(menu.findItem(R.id.complain_post).isVisible());

        details.findViewById(R.id.followersTextView).performClick();
        Activity followers = AppHost.follow(details);
        assertTrue(followers instanceof PostFollowersActivity);
        AppHost.settle();
        // The blur covers the followers and the list stays hidden, both before and after the
        // purchase attempt fails with the toast.
        assertEquals(View.VISIBLE, followers.findViewById(R.id.blur_layout).getVisibility());
        assertEquals(View.GONE, followers.findViewById(R.id.followerLayout).getVisibility());
        followers.findViewById(R.id.unlock_textView).performClick();
        AppHost.settle();
        assertEquals("payment un successful please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, followers.findViewById(R.id.blur_layout).getVisibility());
        assertEquals(View.GONE, followers.findViewById(R.id.followerLayout).getVisibility());
        AppHost.screenshot(followers, "e7-followers-locked");
        followers.finish();

        menu.performIdentifierAction(R.id.delete_post, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete finishes the details screen with RESULT_OK and removes the post's
        // node from the backend.
        assertTrue(AppHost.until(details::isFinishing, 10000));
        assertFalse(node("posts/" + id).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    /** E8: search by title (something and nothing found), the followed posts, and the no-ads offer from the toolbar. */
    @Test
    public void toolbar_searchFollowedPostsAndNoAds() throws Exception {
        AppHost.startBackend();
        olgaPosts("Searchable greyhound", "insect");
        olgaPosts("Searchable whippet", "spider");
        Activity main = AppHost.launch();
        LoginJobsTest.signIn(main, "jon@mail.example", "Jon", null);
        main.findViewById(R.id.menu_feed).performClick();
        AppHost.settle();
        Menu toolbar = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();

        toolbar.performIdentifierAction(R.id.search, 0);
        Activity search = AppHost.follow(main);
        assertTrue(search instanceof SearchActivity);
        SearchView box = search.findViewById(R.id.searchView);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        // Submits the query; the lowercase "searchable" is expected to match both seeded titles,
        // so matching ignores case.
        box.setQuery("searchable", true);
        assertTrue(AppHost.until(() -> titles(found).size() == 2, 10000));
        assertEquals(View.GONE, search.findViewById(R.id.emptyListMessageTextView).getVisibility());
        box.setQuery("whippet", true);
        assertTrue(AppHost.until(() -> titles(found).size() == 1 && titles(found).contains("Searchable whippet"), 10000));
        // No title matches, so the list is empty and the empty-list message shows; settling is
        // enough here because there is nothing to wait for.
        box.setQuery("zebra", true);
        AppHost.settle();
        assertTrue(titles(found).isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyListMessageTextView).getVisibility());
        search.finish();

        RecyclerView feed = main.findViewById(R.id.recycler_view);
        // Follows the whippet from the feed, answering the follow dialog with no, so Followed
        // Posts should list exactly that one post.
        row(feed, "Searchable whippet").findViewById(R.id.followPostLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noTextView).performClick();
        AppHost.settle();
        toolbar.performIdentifierAction(R.id.followingPosts, 0);
        Activity followed = AppHost.follow(main);
        assertTrue(followed instanceof FollowingPostsActivity);
        RecyclerView followedList = followed.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(followedList).equals(java.util.Collections.singletonList("Searchable whippet")), 10000));
        AppHost.screenshot(followed, "e8-followed");
        followed.finish();

        // The no-ads item is expected to open an offer dialog that has a lifetime option view.
        toolbar.performIdentifierAction(R.id.no_ads, 0);
        AppHost.settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(offer.findViewById(R.id.lifetimeView) != null);
    }

    /**
     * Callers must have signed in first. It switches to the feed tab, waits for the titled row,
     * taps it, follows to the details screen and waits until its title shows.
     */
    private static Activity openFromFeed(Activity main, String title) {
        main.findViewById(R.id.menu_feed).performClick();
        AppHost.settle();
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(feed).contains(title), 10000));
        row(feed, title).performClick();
        Activity details = AppHost.follow(main);
        assertTrue(details instanceof PostDetailsActivity);
        assertTrue(AppHost.until(() -> title.equals(text(details, R.id.titleTextView)), 10000));
        return details;
    }

    /** E6: on a post its author deletes meanwhile, deleting one's comment and adding one each say something went wrong. */
    @Test
    public void postDeletedMeanwhile_commentChangesSaySo() throws Exception {
        // Eli adds a comment and opens its action list; Olga then deletes the post before Eli
        // chooses delete.
        AppHost.startBackend();
        String id = olgaPosts("Soon gone spaniel", "butterfly");
        Activity main = AppHost.launch();
        LoginJobsTest.signIn(main, "eli@mail.example", "Eli", null);
        Activity details = openFromFeed(main, "Soon gone spaniel");
        RecyclerView comments = details.findViewById(R.id.commentsRecyclerView);
        comment(details, "Mine");
        assertTrue(AppHost.until(() -> comments.getChildCount() == 1, 10000));
        comments.getChildAt(0).performLongClick();
        olga("api/post/deletepost", "{\"id\":\"" + id + "\"}");
        // Deleting the comment on the removed post is expected to show the something-went-wrong
        // toast.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AppHost.settle();
        assertEquals(details.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the next check see a new toast, not the one from the failed
        // delete.
        ShadowToast.reset();
        comment(details, "Still there?");
        assertEquals(details.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the text and taps send with no check of its own, so callers can also send blank text.
     */
    private static void comment(Activity details, String text) {
        ((EditText) details.findViewById(R.id.commentEditText)).setText(text);
        details.findViewById(R.id.sendButton).performClick();
        AppHost.settle();
    }

    /**
     * Searches depth-first through the view tree and returns the first EditText it finds, or null
     * if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check in the loop condition skips children for plain views, so a view
        // that is not a group ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
