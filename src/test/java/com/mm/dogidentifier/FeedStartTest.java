package com.mm.dogidentifier;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.feed.views.NewsFeedFragment;
import com.mm.dogidentifier.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A1: the app started as the start command starts it shows MainActivity with the feed, listing the posts on the
 * server to a visitor who hasn't signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedStartTest {

    @Test
    public void launch_showsFeedWithServerPosts() throws Exception {
        // The backend must run before launch, since the feed loads its first page at start.
        AppHost.startBackend();
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof MainActivity);
        // The start screen's fragment container holds the feed.
        assertTrue(((MainActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer) instanceof NewsFeedFragment);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits up to ten seconds for the first post rows from the server.
        assertTrue(AppHost.until(() -> !FeedJobsTest.titles(list).isEmpty(), 10000));
        AppHost.screenshot(screen, "feed");
    }
}
