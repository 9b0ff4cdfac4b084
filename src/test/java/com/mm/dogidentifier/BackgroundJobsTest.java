/*
 * Calls the app's managers and interactors directly and checks what they leave in the backend
 * server, the Realtime Database, Firestore and Storage; only the push-token case goes through the
 * launcher and login screens. Each test fires asynchronous calls and collects their callbacks into
 * lists or AtomicReferences. It then polls with AppHost.until, which runs the main looper, until
 * the expected results arrive or the timeout fails the assertion. setUp points
 * AppConstants.BASE_URL at a started backend before every test, so the server calls made through
 * Common reach it. Private helpers build a dog, upload bytes, fetch a post, read a database path
 * and gather one field from Firestore documents.
 */
package com.mm.dogidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.mm.dogidentifier.feed.models.DogProfile;
import com.mm.dogidentifier.feed.models.FollowedPost;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.models.Species;
import com.mm.dogidentifier.feed.repositories.interactors.DogProfileInteractor;
import com.mm.dogidentifier.feed.repositories.interactors.FollowPostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.DogProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;
import com.mm.dogidentifier.feed.repositories.managers.FollowPostManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDogProfileChangedListener;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.migration.FirebaseMigration;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Group I of the jobs: the calls with no screen of their own (the migration, dog profiles, remote filters,
 * Firestore follow records) and the push registration that the login does, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundJobsTest {

    /**
     * Runs before each test, so every test, including those that never touch Common, starts with
     * the backend running and BASE_URL set.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
    }

    /** I1: the asset export reaches the server with every liker, its comments, follows and retitled images. */
    @Test
    public void migration_sendsExportToServer() throws Exception {
        // the developer who runs it is signed in; the bucket holds the posts' images, named with and without extension
        Profile admin = new Profile();
        admin.setId("admin@mail.example");
        admin.setEmail("admin@mail.example");
        // The profile-create call is made for its token; when the server answers with an error
        // status, the same Profile JSON is read from errorBody, so the test gets a session in
        // either case.
        retrofit2.Response<Profile> created = Common.getProfileServices().createUserProfile(admin).execute();
        Profile session = created.isSuccessful() ? created.body()
                : new Gson().fromJson(created.errorBody().charStream(), Profile.class);
        // Saves the session token under AUTH_TOKEN before the migration starts, giving the
        // signed-in state that the comment above calls for.
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, session.getToken());
        // Two Storage objects are written, one named without an extension and one with; the
        // assertions below expect the image titles dachshund_photo.png and corgi_photo.jpeg.
        upload("images/dachshund_photo", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0});
        upload("images/corgi_photo.jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F'});

        // The migration finishes asynchronously, so the lines below poll the server rather than
        // checking at once.
        FirebaseMigration.getInstance().parseJSONFile();

        // Waits up to 10 s for both posts and for two comments on the dachshund post; post() turns
        // any failure into null, and the && chain stops at the first null, so a post not yet
        // written just keeps the loop going.
        assertTrue(AppHost.until(() -> post("-MigPostCorgi") != null && post("-MigPostDachshund") != null
                && post("-MigPostDachshund").getCommentsCount() == 2, 10000));
        // Likes get a further 3 s; this wait isn't asserted because the exact counts are asserted
        // below.
        AppHost.until(() -> post("-MigPostDachshund").getLikesCount() == 2, 3000);
        Post dachshund = post("-MigPostDachshund");
        Post corgi = post("-MigPostCorgi");
        assertEquals("mia@mail.example", dachshund.getAuthorId());
        assertEquals("dachshund_photo.png", dachshund.getImageTitle());
        assertEquals("corgi_photo.jpeg", corgi.getImageTitle());
        // Leo and Zoe liked it; the like of a user with no profile is left out
        assertEquals(2, dachshund.getLikesCount());
        assertEquals(1, corgi.getLikesCount());
        // Index 0 of each post's follow records is checked: the dachshund post's follower is a
        // liker, and the corgi post's follower is its author.
        assertEquals("leo@mail.example", dachshund.getFollowPost().get(0).getUserId());
        assertEquals("mia@mail.example", corgi.getFollowPost().get(0).getUserId());
        assertEquals("Leo", Common.getProfileServices().getUserDetail("leo@mail.example").execute().body().getUsername());
        // Follower and following lists come back as raw JSON, so the id is matched as text; the
        // follow must be stored in both directions.
        assertTrue(Common.getProfileServices().getFollowerUsers("mia@mail.example").execute().body().string()
                .contains("\"id\":\"leo@mail.example\""));
        assertTrue(Common.getProfileServices().getFollowingUsers("leo@mail.example").execute().body().string()
                .contains("\"id\":\"mia@mail.example\""));
    }

    /** I2: the signed-in user's dogs are stored with their images, listed and read back; a failed upload stores none. */
    @Test
    public void dogProfiles_createdWithImage_listedAndRead() throws Exception {
        // sign in as LoginUserActivity's Firebase path does: the Google account's ID token as a credential
        GoogleSignInAccount account = Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent()
                .putExtra("id", "dogOwnerUid").putExtra("email", "owner@mail.example")).getSignInAccount();
        // The returned task isn't awaited; the dogs below are expected under the uid dogOwnerUid,
        // which the sign-in intent carries.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        File image = new File(App.getInstance().getCacheDir(), "rex.jpg");
        // Three bytes are enough, because the stored image is later read back and only its length,
        // 3, is checked.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        DogProfileManager dogs = DogProfileManager.getInstance(App.getInstance());
        List<String> uploaded = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        // Collects upload outcomes; with the three calls below, two successes and one failure are
        // expected.
        DogProfileInteractor.PostUploadListener listener = new DogProfileInteractor.PostUploadListener() {
            public void onUploaded(String postUrl) { uploaded.add(postUrl); }
            public void onFailed(String errMsg) { failed.add(errMsg); }
        };

        dogs.CreateOrUpdateDogProfileWithImage(Uri.fromFile(image), dog("Rex", 3L), listener);
        dogs.CreateOrUpdateDogProfileWithImage(Uri.fromFile(image), dog("Bella", 5L), listener);
        // This file was never written, so the upload fails and no profile is stored for it; that
        // is why the list must end at two dogs.
        dogs.CreateOrUpdateDogProfileWithImage(Uri.fromFile(new File(image.getParent(), "missing.jpg")), dog("Ghost", 1L), listener);
        AtomicReference<List<DogProfile>> list = new AtomicReference<>();
        // list::set keeps only the latest list handed over, and the wait below holds until that
        // list has exactly two dogs.
        dogs.getDogsList(list::set, "dogOwnerUid");
        // The three upload callbacks and the list arrive in no fixed order, so all are awaited
        // together for up to 5 s.
        assertTrue(AppHost.until(() -> uploaded.size() == 2 && failed.size() == 1
                && list.get() != null && list.get().size() == 2, 5000));
        Set<String> names = new HashSet<>();
        // Each dog is keyed by name, age and position, for example Rex/3/52.52/13.4, so the set
        // comparison ignores list order.
        for (DogProfile d : list.get()) names.add(d.getName() + "/" + d.getAge() + "/" + d.getLat() + "/" + d.getLon());
        assertEquals(new HashSet<>(Arrays.asList("Rex/3/52.52/13.4", "Bella/5/52.52/13.4")), names);
        // List order isn't fixed, so Rex is picked by name.
        DogProfile rex = list.get().get(0).getName().equals("Rex") ? list.get().get(0) : list.get().get(1);
        // The image title is built from the stored dog's id, so it can be checked only after the
        // list has returned that id.
        assertEquals("dog_profile_image_" + rex.getId(), rex.getImageTitle());
        // getBytes(100) caps the download at 100 bytes, above the 3 written; the task's result is
        // read at once.
        assertEquals(3, dogs.getImageStorageRef(rex.getImageTitle()).getBytes(100).getResult().length);

        AtomicReference<DogProfile> one = new AtomicReference<>();
        // Reads one dog by id; onError does nothing, so a failure only lets the 3 s wait below
        // fail.
        dogs.getDog(rex.getId(), new OnDogProfileChangedListener() {
            public void onObjectChanged(DogProfile obj) { one.set(obj); }
            public void onError(String errorText) { }
        });
        assertTrue(AppHost.until(() -> one.get() != null, 3000));
        assertEquals("beagle", one.get().getBreed());
        assertEquals("dogOwnerUid", one.get().getAuthorId());
        // Ends the Firebase session this test opened.
        FirebaseAuth.getInstance().signOut();
    }

    /** I3: the remote filters and a filter's sub-filters; a filter with no species node asks to try again. */
    @Test
    public void filters_readFromFilterAndSpeciesNodes() {
        // Seeds two filter entries under keys f1 and f2; getAllFilters must turn each one into a
        // Species with its name and url.
        FirebaseDatabase.getInstance().getReference().child("filter").setValue(Map.of(
                "f1", Map.of("name", "beetle", "url", "beetles_icon.png"), "f2", Map.of("name", "spider", "url", "spiders_icon.png")));
        // an array with a hole, as a removed entry leaves it
        FirebaseDatabase.getInstance().getReference().child("species/beetle").setValue(Arrays.asList("beetle_1.png", null, "beetle_3.png"));
        FilterManager filters = FilterManager.getInstance(App.getInstance());
        List<String> names = new ArrayList<>();
        List<String> subFilters = new ArrayList<>();

        // Both reads return their ValueEventListener so that the test can close them later; each
        // callback adds to the lists each time it runs.
        ValueEventListener filtersListener = filters.getAllFilters(list -> {
            for (Species s : list) names.add(s.getName() + ":" + s.getUrl());
        });
        ValueEventListener subFiltersListener = filters.getAllSubFilters(subFilters::addAll, "beetle");
        assertTrue(AppHost.until(() -> !names.isEmpty() && !subFilters.isEmpty(), 3000));
        assertEquals(new HashSet<>(Arrays.asList("beetle:beetles_icon.png", "spider:spiders_icon.png")), new HashSet<>(names));
        // The null hole at index 1 is dropped, leaving beetle_1.png and beetle_3.png in order.
        assertEquals(Arrays.asList("beetle_1.png", "beetle_3.png"), subFilters);

        // closed, they hear of no further change
        ApplicationHelper.getDatabaseHelper().closeListener(filtersListener);
        ApplicationHelper.getDatabaseHelper().closeListener(subFiltersListener);
        // These writes come after both listeners were closed; the sizes staying at 2 after
        // settle() show that neither callback ran again.
        FirebaseDatabase.getInstance().getReference().child("filter/f3").setValue(Map.of("name", "insect", "url", "insects_icon.png"));
        FirebaseDatabase.getInstance().getReference().child("species/beetle/3").setValue("beetle_4.png");
        AppHost.settle();
        assertEquals(2, names.size());
        assertEquals(2, subFilters.size());

        // No species/moth node was written, so this call must show the try-again toast and never
        // call back; the size of 2 checked afterwards confirms that.
        filters.getAllSubFilters(list -> subFilters.add("unexpected"), "moth");
        AppHost.until(() -> ShadowToast.getLatestToast() != null, 3000);
        assertEquals(App.getInstance().getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(2, subFilters.size());
    }

    /** I4: follow records as the follow buttons write them, listed by user and by post, checked and removed. */
    @Test
    public void followRecords_addListCheckRemove() {
        // Follow records are written through the manager and read through the interactor, both
        // against Firestore.
        FollowPostManager manager = FollowPostManager.getInstance(App.getInstance());
        FollowPostInteractor records = FollowPostInteractor.getInstance(App.getInstance());
        List<Boolean> added = new ArrayList<>();
        // One user follows two posts and a second user follows post A, so each query below has two
        // answers.
        for (String[] follow : new String[][]{{"i4PostA", "i4Ann"}, {"i4PostB", "i4Ann"}, {"i4PostA", "i4Ben"}}) {
            FollowedPost followedPost = new FollowedPost();
            followedPost.setPostId(follow[0]);
            followedPost.setUserId(follow[1]);
            manager.addFollowedPost(followedPost, task -> added.add(task.isSuccessful()));
        }
        AtomicReference<QuerySnapshot> byUser = new AtomicReference<>();
        AtomicReference<QuerySnapshot> byPost = new AtomicReference<>();
        AtomicReference<DocumentSnapshot> followed = new AtomicReference<>();
        records.getFollowedPostsByUser("i4Ann", task -> byUser.set(task.getResult()));
        records.getPostFollowers("i4PostA", task -> byPost.set(task.getResult()));
        // A record's id is the post id followed by the user id, so "i4PostB" + "i4Ann" looks up
        // that user's follow of post B.
        records.isPostFollowed("i4PostB" + "i4Ann", task -> followed.set(task.getResult()));
        // The reads are fired without waiting for the writes; the 3 s wait ends only when all
        // three write results and all three reads are in.
        assertTrue(AppHost.until(() -> added.size() == 3 && byUser.get() != null && byPost.get() != null && followed.get() != null, 3000));
        assertEquals(Arrays.asList(true, true, true), added);
        assertEquals(new HashSet<>(Arrays.asList("i4PostA", "i4PostB")), field(byUser.get(), "postId"));
        assertEquals(new HashSet<>(Arrays.asList("i4Ann", "i4Ben")), field(byPost.get(), "userId"));
        assertTrue(followed.get().exists());

        // Removes the record "i4PostA" + "i4Ann"; its success lands as a fourth entry in added,
        // which the wait below counts.
        manager.removeFollowedPost("i4PostA" + "i4Ann", task -> added.add(task.isSuccessful()));
        // Old answers are cleared so that the wait sees only the reads made after the removal.
        followed.set(null);
        byPost.set(null);
        records.isPostFollowed("i4PostA" + "i4Ann", task -> followed.set(task.getResult()));
        records.getPostFollowers("i4PostA", task -> byPost.set(task.getResult()));
        assertTrue(AppHost.until(() -> added.size() == 4 && followed.get() != null && byPost.get() != null, 3000));
        // After removal, the record no longer exists and post A's followers shrink to the other
        // user.
        assertFalse(followed.get().exists());
        assertEquals(new HashSet<>(Arrays.asList("i4Ben")), field(byPost.get(), "userId"));
    }

    /** I5: signing in from the Profile tab registers the device's push token and subscribes to new posts. */
    @Test
    public void login_registersPushTokenAndNewPostsTopic() throws Exception {
        // Launches the real main screen; the Profile tab is then expected to start
        // LoginUserActivity.
        Activity main = AppHost.launch();
        main.findViewById(R.id.menu_profile).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginUserActivity);
        login.findViewById(R.id.googleSignInButton).performClick();
        // The sign-in button starts an activity for result; the test answers it with RESULT_OK and
        // an email, display name and photo URL, as a finished sign-in would.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("email", "push@mail.example")
                .putExtra("displayName", "Pat").putExtra("photoUrl", "https://photos.example/pat.png"));

        // The device's current push token; the login must write this value to
        // profiles/<email>/fcmToken in the Realtime Database within 10 s.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(AppHost.until(() -> token.equals(stored("profiles/push@mail.example/fcmToken")), 10000));
        // The topic subscription is read from the com.google.firebase.messaging preferences, in
        // their topics set.
        assertTrue(App.getInstance().getSharedPreferences("com.google.firebase.messaging", 0)
                .getStringSet("topics", new HashSet<>()).contains("postsTopic"));
    }

    /**
     * Every dog gets the same breed, gender and position, so only name and age tell them apart;
     * the position gives the 52.52/13.4 part of the keys.
     */
    private static DogProfile dog(String name, Long age) {
        DogProfile dog = new DogProfile();
        dog.setName(name);
        dog.setAge(age);
        dog.setBreed("beagle");
        dog.setSecondaryBreed("boxer");
        dog.setGender("female");
        dog.setLat(52.52);
        dog.setLon(13.4);
        dog.setLocation("Berlin");
        return dog;
    }

    /**
     * Uploads through a temp file and asserts success on the task right away, without waiting on
     * it.
     */
    private static void upload(String path, byte[] bytes) throws Exception {
        File file = File.createTempFile("upload", null);
        Files.write(file.toPath(), bytes);
        assertTrue(FirebaseStorage.getInstance().getReference().child(path).putFile(Uri.fromFile(file)).isSuccessful());
    }

    /** The post as the server hands it out, or null. */
    private static Post post(String id) {
        // Any failure, including a post not yet on the server, becomes null, which the polling
        // conditions treat as not ready.
        try {
            return Common.getPostService().getPostsById(id).execute().body();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the task result at once; a missing node gives a null value, which never equals the
     * token.
     */
    private static Object stored(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path).get().getResult().getValue();
    }

    /**
     * Gathers one field from every document into a set, so order and duplicates don't matter.
     */
    private static Set<Object> field(QuerySnapshot snapshot, String name) {
        Set<Object> values = new HashSet<>();
        for (DocumentSnapshot document : snapshot.getDocuments()) values.add(document.get(name));
        return values;
    }
}
