/*
 * End-to-end tests that drive the app's post, comment, follow and profile classes over HTTP
 * against the local BackendServer. Before each test, the server's base URL is written into
 * AppConstants.BASE_URL. login creates a profile, or takes the existing one, and stores its token
 * and id in SharedPreferencesManager before the calls under test. The interactors and managers
 * answer through callbacks that arrive later. Each step therefore fills an AtomicReference or a
 * list, and waitFor runs the main looper until that value appears. Tests check results both
 * through the app's classes and through direct service calls.
 */
package com.mm.dogidentifier.feed.repositories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.backend.BackendServer;
import com.mm.dogidentifier.feed.models.Comment;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.interactors.CommentInteractor;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.FollowManager;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectChangedListenerSimple;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app's interactors and managers against the backend stand-in (stubs/backend) over real sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackendTest {

    @Before
    public void setUp() throws Exception {
        // start only creates the server on its first call and returns the same base URL
        // afterwards, so the server and its data outlive each test.
        AppConstants.BASE_URL = BackendServer.start();
    }

    @Test
    public void postWithImage_isListedStoredLikedAndCommented() throws Exception {
        // The logged-in user's id also becomes the post's author.
        String user = login("poster@mail.example");
        File image = new File(App.getInstance().getCacheDir(), "beetle.jpg");
        // The bytes need not form a real image. The server writes uploaded bytes to disk
        // unchanged, and they are compared byte for byte later.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        Post post = new Post();
        post.setTitle("Stag beetle");
        post.setDescription("Found in the garden");
        post.setFilter("beetle");
        post.setSubFilterImageName("beetle_1.png");
        post.setLat(52.52);
        post.setLng(13.40);
        post.setLocation("Berlin");
        post.setCountry("Germany");
        post.setCreatedDate(System.currentTimeMillis());
        post.setAuthorId(user);

        PostInteractor posts = PostInteractor.getInstance(App.getInstance());
        AtomicReference<String> id = new AtomicReference<>();
        // Either outcome makes id non-null, so waitFor ends. A failure then shows up as "failed",
        // which matches no post, so find returns null and the next assert fails.
        posts.createOrUpdatePostWithImage(Uri.fromFile(image), (success, postId) -> id.set(success ? postId : "failed"), post, false);
        waitFor(() -> id.get() != null);

        List<Post> all = new ArrayList<>();
        List<Post> beetles = new ArrayList<>();
        // A limit of -1 makes the server's page put every match on page 1. Both lists can also
        // hold other posts, so the new post is looked up by id.
        PostManager.getInstance(App.getInstance()).getFilteredPosts(all::addAll, "all", "all", -1);
        PostManager.getInstance(App.getInstance()).getFilteredPosts(beetles::addAll, "category", "beetle", -1);
        waitFor(() -> !all.isEmpty() && !beetles.isEmpty());
        Post listed = find(all, id.get());
        assertNotNull(listed);
        assertNotNull(find(beetles, id.get()));

        AtomicReference<Post> stored = new AtomicReference<>();
        posts.getPost(id.get(), new OnPostChangedListener() {
            public void onObjectChanged(Post obj) { stored.set(obj); }
            public void onError(String errorText) { }
        });
        waitFor(() -> stored.get() != null);
        // lat and lng are sent as form text and parsed back to doubles by the server, so they are
        // compared within 1e-9.
        assertEquals(52.52, stored.get().getLat(), 1e-9);
        assertEquals(13.40, stored.get().getLng(), 1e-9);
        // imagePath is relative, for example images/<name>, so it is joined to the base URL to
        // fetch the stored file.
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                new URL(AppConstants.BASE_URL + "/" + listed.getImagePath()).openStream().readAllBytes());

        AtomicReference<Long> likes = new AtomicReference<>();
        AtomicReference<Boolean> liked = new AtomicReference<>();
        // The count listener is registered before the like. The test relies on it reporting again
        // after each change, going first to 1 and then back to 0.
        posts.getLikesCount(id.get(), likes::set);
        posts.createOrUpdateLike(id.get(), user);
        // Comparing through Long.valueOf avoids a null unboxing while no count has arrived yet.
        waitFor(() -> Long.valueOf(1).equals(likes.get()));
        posts.hasCurrentUserLikeSingleValue(id.get(), user, liked::set);
        waitFor(() -> liked.get() != null);
        assertTrue(liked.get());
        posts.removeLike(id.get(), user);
        waitFor(() -> Long.valueOf(0).equals(likes.get()));
        // Clearing the earlier true makes the next wait stop only on a fresh answer.
        liked.set(null);
        posts.hasCurrentUserLikeSingleValue(id.get(), user, liked::set);
        waitFor(() -> liked.get() != null);
        assertFalse(liked.get());

        List<Comment> comments = new ArrayList<>();
        CommentInteractor.getInstance(App.getInstance()).createComment("Nice one", id.get(), ok -> { });
        // Each delivery replaces the list contents, so the list holds only the latest snapshot of
        // the comments.
        CommentInteractor.getInstance(App.getInstance()).getCommentsList(id.get(), list -> {
            comments.clear();
            comments.addAll(list);
        });
        waitFor(() -> !comments.isEmpty());
        assertEquals("Nice one", comments.get(0).getText());
        // The comment's author must be the email that login stored as the user id.
        assertEquals(user, comments.get(0).getAuthorId());
    }

    @Test
    public void followingUser_showsInFollowersAndFollowState() throws Exception {
        // The second login overwrites the stored session, so every call that follows acts as me.
        String other = login("followed@mail.example");
        String me = login("follower@mail.example");
        AtomicReference<Boolean> done = new AtomicReference<>();
        FollowManager.getInstance(App.getInstance()).followUser(null, me, other, done::set);
        waitFor(() -> done.get() != null);
        assertTrue(done.get());

        // The follower list is read straight from the service, without any manager. The check is a
        // substring match on the compact JSON the server writes with Gson.
        String followers = Common.getProfileServices().getFollowerUsers(other).execute().body().string();
        assertTrue(followers.contains("\"id\":\"" + me + "\""));
        // The state is seen from the logged-in user: me follows other, but other does not follow
        // me.
        JSONObject state = new JSONObject(Common.getProfileServices().checkFollowState(other).execute().body().string());
        assertTrue(state.getBoolean("ifollowuser"));
        assertFalse(state.getBoolean("userfollowme"));

        AtomicReference<Profile> profile = new AtomicReference<>();
        ProfileManager.getInstance(App.getInstance()).getProfileSingleValue(other, new OnObjectChangedListenerSimple<Profile>() {
            public void onObjectChanged(Profile obj) { profile.set(obj); }
        });
        waitFor(() -> profile.get() != null);
        assertEquals(1, profile.get().getFollowersCount());
    }

    /** Creates the profile on the server (or takes the existing one) and stores the session as the login screen does. */
    private String login(String email) throws Exception {
        // The id is set to the email because the server keys profiles by id and falls back to the
        // email.
        Profile profile = new Profile();
        profile.setId(email);
        profile.setEmail(email);
        profile.setUsername(email.substring(0, email.indexOf('@')));
        Response<Profile> response = Common.getProfileServices().createUserProfile(profile).execute();
        // For a profile that already exists, the server answers 409 with the stored profile and
        // its token in the error body. That lets login run again for the same email.
        Profile created = response.isSuccessful() ? response.body()
                : new Gson().fromJson(response.errorBody().charStream(), Profile.class);
        // Without a token, every later call outside the public list would be answered with 401.
        assertNotNull(created.getToken());
        SharedPreferencesManager.getInstance().setBoolean(AppConstants.IS_USER_LOGGED_IN, true);
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, created.getToken());
        SharedPreferencesManager.getInstance().setString(AppConstants.USER_ID, created.getEmail());
        return created.getEmail();
    }

    private static Post find(List<Post> posts, String id) {
        for (Post post : posts) {
            // id.equals is used so that posts with a null id simply do not match.
            if (id.equals(post.getId())) return post;
        }
        return null;
    }

    /** Idles the main looper until the condition holds (Retrofit and Firebase answers), at most 10 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 500 rounds of 20 ms each, roughly 10 s plus the time spent idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more so that an answer arriving in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
