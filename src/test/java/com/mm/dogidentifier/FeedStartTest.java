package com.mm.dogidentifier;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.views.NewsFeedFragment;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A1: the app started as the start command starts it shows MainActivity with the feed, listing the
 * posts on the server (two are posted through the app's PostInteractor first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedStartTest {

    @Test
    public void launch_showsFeedWithServerPosts() throws Exception {
        AppHost.startBackend();
        // The server answers signed-in users only: Ann signs up and posts twice through the app.
        Profile author = new Profile();
        author.setId("ann@mail.example");
        author.setEmail("ann@mail.example");
        author.setUsername("Ann");
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN,
                Common.getProfileServices().createUserProfile(author).execute().body().getToken());
        List<String> saved = new ArrayList<>();
        post("Husky at the lake", "insect", Color.rgb(66, 133, 244), saved);
        post("Beagle in the park", "butterfly", Color.rgb(251, 140, 0), saved);
        assertTrue(AppHost.until(() -> saved.size() == 2, 10000));

        Activity screen = AppHost.launch();
        assertTrue(screen instanceof MainActivity);
        assertTrue(((MainActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer) instanceof NewsFeedFragment);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> titles(list).contains("Husky at the lake") && titles(list).contains("Beagle in the park"), 10000));
        AppHost.settle();
        AppHost.screenshot(screen, "feed");
    }

    private static void post(String title, String filter, int colour, List<String> saved) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File image = new File(App.getInstance().getCacheDir(), filter + ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Post post = new Post();
        post.setTitle(title);
        post.setDescription("Who can tell the breed?");
        post.setFilter(filter);
        post.setSubFilterImageName("");
        post.setLocation("Berlin");
        post.setCountry("Germany");
        post.setAuthorId("ann@mail.example");
        post.setCreatedDate(System.currentTimeMillis());
        PostInteractor.getInstance(App.getInstance()).createOrUpdatePostWithImage(Uri.fromFile(image),
                (success, postId) -> saved.add(success ? postId : null), post, false);
    }

    /** The titles of the post rows on screen. */
    private static List<String> titles(RecyclerView list) {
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
