package com.mm.dogidentifier;

import static com.mm.dogidentifier.LoginJobsTest.follow;
import static com.mm.dogidentifier.LoginJobsTest.menu;
import static com.mm.dogidentifier.LoginJobsTest.pickAccount;
import static com.mm.dogidentifier.LoginJobsTest.row;
import static com.mm.dogidentifier.LoginJobsTest.shownProfile;
import static com.mm.dogidentifier.LoginJobsTest.signIn;
import static com.mm.dogidentifier.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mm.dogidentifier.feed.adapters.holders.UserViewHolder;
import com.mm.dogidentifier.feed.main.editProfile.EditProfileActivity;
import com.mm.dogidentifier.feed.main.post.createPost.CreatePostActivity;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.main.profile.ProfileActivity;
import com.mm.dogidentifier.feed.main.usersList.UsersListActivity;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * G3-G7: my profile, editing it, another user's profile with follow and unfollow, the followers and
 * followings lists, and the followed-posts and user-posts tabs, each run from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    /** Ann's post from the server's sample data, by which the feed leads to her profile. */
    private static final String ANNS_POST = "Husky or malamute?";

    /**
     * G3: after visiting Ann's profile and following her, my own profile still shows me, with my
     * counts, both tabs and a menu that opens create post and sign-out.
     */
    @Test
    public void g3_myProfile_countsTabsAndMenu() throws Exception {
        // Each test starts the backend and launches the app from its start, so the follows and
        // posts it checks are made within the test.
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        signInAndFollowAnn(main, "maya@mail.example", "Maya");
        View mine = shownProfile(main);
        // The counters fill in after the profile is shown, so the test waits for this one.
        // Following Ann just before is what makes it 1. Every counter reads as the number, a line
        // break, then the label.
        assertTrue(AppHost.until(() -> text(mine, R.id.followingsCounterTextView).equals("1\nFollowing"), 5000));
        assertEquals("Maya", text(mine, R.id.nameEditText));
        assertEquals("0\nPosts", text(mine, R.id.postsCounterTextView));
        assertEquals("0\nLikes", text(mine, R.id.likesCountersTextView));
        assertEquals("0\nFollowers", text(mine, R.id.followersCounterTextView));
        TabLayout tabs = mine.findViewById(R.id.tabLayout_results_tabLayout);
        assertEquals("My posts", text(tabs.getTabAt(0).getCustomView(), R.id.textView));
        assertEquals("Followed posts", text(tabs.getTabAt(1).getCustomView(), R.id.textView));
        // Page 0 is "My posts". With no posts of mine, it shows its empty layout instead of a
        // list.
        assertTrue(AppHost.until(() -> pageView(mine, 0).findViewById(R.id.noPostYetLayout).getVisibility() == View.VISIBLE, 5000));
        AppHost.screenshot(main, "g3-my-profile");

        ((Toolbar) mine.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.createPost, 0);
        // The create-post start is read from the queue, not followed, so no activity is created
        // for it.
        assertEquals(CreatePostActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(menu(main, mine, R.id.signOut) instanceof LoginUserActivity);
    }

    /** G4: the name can't be saved empty, a text file isn't taken as a photo; a new name and photo go to the server. */
    @Test
    public void g4_editProfile_nameAndPhotoSaved() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        signIn(main, "nia@mail.example", "Nia", null);
        View mine = shownProfile(main);
        Activity edit = menu(main, mine, R.id.editProfile);
        assertTrue(edit instanceof EditProfileActivity);
        EditText name = edit.findViewById(R.id.nameEditText);
        assertEquals("Nia", name.getText().toString());

        // An empty name must raise the field error and keep the screen open. Nothing is sent.
        name.setText("");
        shadowOf(edit).clickMenuItem(R.id.save);
        AppHost.settle();
        assertEquals("This field is required", String.valueOf(name.getError()));
        assertFalse(edit.isFinishing());

        // A file holding text stands as the non-image pick. The snackbar must say so.
        File notes = new File(edit.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a photo".getBytes());
        pickImage(edit, notes);
        assertEquals("This file is not an image.", text(edit.getWindow().getDecorView(), R.id.snackbar_text));
        File photo = new File(edit.getCacheDir(), "me.png");
        // A 64 x 48 PNG decodes as a real image, so this pick is taken.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE91E63);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickImage(edit, photo);
        name.setText("Nia Noor");
        shadowOf(edit).clickMenuItem(R.id.save);
        // The save sends the photo as well as the name. It gets a 10 000 ms wait against 5 000 ms
        // elsewhere.
        assertTrue(AppHost.until(edit::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not hand a finished activity's result to its caller, so the test passes
        // it to main itself. Main's profile then shows the new name.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(AppHost.until(() -> text(mine, R.id.nameEditText).equals("Nia Noor"), 5000));
        AppHost.settle();
        AppHost.screenshot(main, "g4-edited-profile");
    }

    /**
     * G5: a guest sees Ann's profile with a Follow button; signed in, Follow makes it Following,
     * and Following asks before unfollowing, which makes it Follow again.
     */
    @Test
    public void g5_anotherUsersProfile_followAndUnfollow() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        // Ann's profile is opened as a guest, before any sign-in.
        FragmentActivity asGuest = openAnnsProfile(main);
        View ann = shownProfile(asGuest);
        assertTrue(AppHost.until(() -> text(ann, R.id.nameEditText).equals("Ann"), 5000));
        assertEquals("2\nPosts", text(ann, R.id.postsCounterTextView));
        assertEquals("Follow", text(ann, R.id.followButton));
        // The guest's profile is closed and main brought back before signing in, so the later
        // lookups act on main.
        asGuest.finish();
        AppHost.returnTo(main);

        signIn(main, "oli@mail.example", "Oli", null);
        FragmentActivity profile = openAnnsProfile(main);
        tapFollowButton(profile, "Following");
        // The follow alone sets this result code, while the profile is still open.
        assertEquals(1502, shadowOf(profile).getResultCode());
        AppHost.screenshot(profile, "g5-following-ann");

        shownProfile(profile).findViewById(R.id.followButton).performClick();
        AppHost.settle();
        // Following does not unfollow at once. It shows a confirmation, and only its positive
        // button unfollows.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unfollow Ann?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View shown = shownProfile(profile);
        assertTrue(AppHost.until(() -> text(shown, R.id.followButton).equals("Follow"), 5000));
        assertEquals("User unfollowed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * G6: Pia follows Ann; Quin finds Pia among Ann's followers and follows her from the list; Pia
     * then sees Quin among her followers with Follow back, and Ann among her followings, whom a tap
     * on Following unfollows.
     */
    @Test
    public void g6_followersAndFollowings_followButtons() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        signInAndFollowAnn(main, "pia@mail.example", "Pia");
        // Signing out returns the login screen, where the next account is picked.
        Activity login = menu(main, shownProfile(main), R.id.signOut);

        pickAccount(login, "quin@mail.example", "Quin", null);
        FragmentActivity ann = openAnnsProfile(main);
        Activity followers = openList(ann, R.id.followersCounterTextView, "Followers");
        RecyclerView list = followers.findViewById(R.id.usersRecyclerView);
        View pia = row(list, R.id.nameTextView, "Pia");
        // Quin does not follow Pia yet, so her row in Ann's followers offers Follow.
        assertTrue(AppHost.until(() -> text(pia, R.id.followButton).equals("Follow"), 5000));
        pia.findViewById(R.id.followButton).performClick();
        // The row is looked up again on each poll rather than reusing the view above. After the
        // change, the list may bind Pia to another view.
        assertTrue(AppHost.until(() -> text(row(list, R.id.nameTextView, "Pia"), R.id.followButton).equals("Following"), 5000));
        followers.finish();
        AppHost.returnTo(ann);
        ann.finish();
        AppHost.returnTo(main);
        // openAnnsProfile left main on the feed tab, so the profile tab is tapped again before
        // signing out.
        tab(main, R.id.menu_profile);
        login = menu(main, shownProfile(main), R.id.signOut);

        pickAccount(login, "pia@mail.example", "Pia", null);
        View mine = shownProfile(main);
        // One follower is shown in the singular: "1\nFollower".
        assertTrue(AppHost.until(() -> text(mine, R.id.followersCounterTextView).equals("1\nFollower"), 5000));
        Activity piasFollowers = openList(main, R.id.followersCounterTextView, "Followers");
        RecyclerView piasList = piasFollowers.findViewById(R.id.usersRecyclerView);
        // Quin follows Pia, but she does not follow him, so his row offers "Follow back".
        assertTrue(AppHost.until(() -> text(row(piasList, R.id.nameTextView, "Quin"), R.id.followButton).equals("Follow back"), 5000));
        row(piasList, R.id.nameTextView, "Quin").findViewById(R.id.followButton).performClick();
        assertTrue(AppHost.until(() -> text(row(piasList, R.id.nameTextView, "Quin"), R.id.followButton).equals("Following"), 5000));
        AppHost.screenshot(piasFollowers, "g6-followers");
        piasFollowers.finish();
        AppHost.returnTo(main);

        Activity followings = openList(main, R.id.followingsCounterTextView, "Followings");
        RecyclerView followingsList = followings.findViewById(R.id.usersRecyclerView);
        // Pia followed Ann at the start of the test, so Ann is in her followings.
        assertTrue(AppHost.until(() -> text(row(followingsList, R.id.nameTextView, "Ann"), R.id.followButton).equals("Following"), 5000));
        row(followingsList, R.id.nameTextView, "Ann").findViewById(R.id.followButton).performClick();
        assertTrue(AppHost.until(() -> text(row(followingsList, R.id.nameTextView, "Ann"), R.id.followButton).equals("Follow"), 5000));

        // a row bound to Quin and at once to a member whose profile is gone shows nothing of Quin's
        View annsRow = row(followingsList, R.id.nameTextView, "Ann");
        UserViewHolder holder = (UserViewHolder) followingsList.getChildViewHolder(annsRow);
        // These profiles carry only an id, so the holder has to look each one up. The second bind
        // replaces the first before either lookup ends.
        Profile quin = new Profile();
        quin.setId("quin@mail.example");
        Profile gone = new Profile();
        gone.setId("gone@mail.example");
        holder.bindData(quin);
        holder.bindData(gone);
        AppHost.settle();
        // After both binds and a settle, the row still shows Ann. Nothing from Quin's lookup lands
        // on it.
        assertEquals("Ann", text(annsRow, R.id.nameTextView));
    }

    /**
     * G7: Ann's profile lists her posts; a post followed in the feed shows in my Followed posts tab,
     * where it is shared, opened, and unfollowed, which empties the tab.
     */
    @Test
    public void g7_followedPostsAndUserPostsTabs() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        signIn(main, "rae@mail.example", "Rae", null);
        FragmentActivity ann = openAnnsProfile(main);
        // On another user's profile, page 0 lists that user's posts.
        RecyclerView annsPosts = pageView(shownProfile(ann), 0).findViewById(R.id.recycler_view);
        // The returned rows are unused. The lookups themselves check that both of Ann's posts are
        // listed.
        row(annsPosts, R.id.titleTextView, ANNS_POST);
        row(annsPosts, R.id.titleTextView, "Beagle in the park");
        ann.finish();
        AppHost.returnTo(main);

        View followedTab = followAnnsPostAndOpenFollowedTab(main);
        RecyclerView followed = followedTab.findViewById(R.id.recycler_view);
        View followedPost = row(followed, R.id.titleTextView, ANNS_POST);
        assertEquals("Following", text(followedPost, R.id.followPostTextView));
        AppHost.screenshot(main, "g7-followed-posts");

        followedPost.findViewById(R.id.shareTextView).performClick();
        AppHost.settle();
        // getNextStartedActivity takes the start off the queue. The share is read first, so the
        // tap below reads the details start and not the chooser.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent, whose text carries a link.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("http"));
        followedPost.performClick();
        Intent details = nextStarted();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        AppHost.returnTo(main);
        // Ann's post is the only one followed, so unfollowing it here empties the tab.
        followedPost.findViewById(R.id.followPostLayout).performClick();
        assertTrue(AppHost.until(() -> followedTab.findViewById(R.id.noPostYetLayout).getVisibility() == View.VISIBLE, 5000));
        assertEquals("Post unfollowed", ShadowToast.getTextOfLatestToast());
    }

    /** G7: with the server down, another user's posts tab ends its loading. */
    @Test
    public void g7_userPostsTab_serverDownEndsLoading() throws Exception {
        AppHost.startBackend();
        AppHost.launch();
        AppHost.serverDown();
        // The profile is started directly with the user id, because the feed cannot lead to it
        // with the server down.
        FragmentActivity ann = (FragmentActivity) AppHost.start(new Intent(ApplicationProvider.getApplicationContext(),
                ProfileActivity.class).putExtra(ProfileActivity.USER_ID_EXTRA_KEY, "ann@mail.example"));
        // A failed load must still hide the page's progress bar, not leave it spinning.
        assertEquals(View.GONE, pageView(shownProfile(ann), 0).findViewById(R.id.postProgressbar).getVisibility());
    }

    /** G6: with the server gone, an unfollow from a users list and the list itself end their progress. */
    @Test
    public void g6_usersList_serverDownEndsProgress() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        signInAndFollowAnn(main, "sam@mail.example", "Sam");
        Activity followings = openList(main, R.id.followingsCounterTextView, "Followings");
        RecyclerView list = followings.findViewById(R.id.usersRecyclerView);
        assertTrue(AppHost.until(() -> text(row(list, R.id.nameTextView, "Ann"), R.id.followButton).equals("Following"), 5000));

        // The server goes down only after the list has loaded, so the failure comes from the
        // unfollow itself.
        AppHost.serverDown();
        row(list, R.id.nameTextView, "Ann").findViewById(R.id.followButton).performClick();
        AppHost.settle();
        // The unfollow's progress dialog must be dismissed when the call fails.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        followings.finish();
        AppHost.returnTo(main);
        Activity followers = openList(main, R.id.followersCounterTextView, "Followers");
        assertEquals(View.GONE, followers.findViewById(R.id.progressBar).getVisibility());
    }

    /** G7: unfollowing in the Followed posts tab and leaving the profile at once still unfollows, and says so. */
    @Test
    public void g7_unfollowAndLeaveAtOnce() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        signIn(main, "uma@mail.example", "Uma", null);
        RecyclerView followed = followAnnsPostAndOpenFollowedTab(main).findViewById(R.id.recycler_view);
        // There is no settle between the unfollow tap and leaving the profile. The toast must
        // still come once the call ends.
        row(followed, R.id.titleTextView, ANNS_POST).findViewById(R.id.followPostLayout).performClick();
        main.findViewById(R.id.menu_feed).performClick();
        AppHost.settle();
        assertEquals("Post unfollowed", ShadowToast.getTextOfLatestToast());
    }

    // ---- steps ----

    /** In the feed, follows Ann's post (no notifications), then opens my profile's Followed posts tab: its view. */
    private static View followAnnsPostAndOpenFollowedTab(MainActivity main) {
        tab(main, R.id.menu_feed);
        // The feed's first matching row is Ann's post, which every test using this step starts out
        // not following.
        View post = row(main.findViewById(R.id.recycler_view), R.id.titleTextView, ANNS_POST);
        post.findViewById(R.id.followPostLayout).performClick();
        AppHost.settle();
        // Following a post asks about notifications. "No" declines, so no notification setting
        // changes.
        Dialog notifications = ShadowDialog.getLatestDialog();
        notifications.findViewById(R.id.noTextView).performClick();

        tab(main, R.id.menu_profile);
        View mine = shownProfile(main);
        ((TabLayout) mine.findViewById(R.id.tabLayout_results_tabLayout)).getTabAt(1).select();
        AppHost.settle();
        return pageView(mine, 1);
    }

    /** Feed tab, then a tap on the author's name of Ann's post: her profile (ProfileActivity). */
    private static FragmentActivity openAnnsProfile(MainActivity main) {
        tab(main, R.id.menu_feed);
        row(main.findViewById(R.id.recycler_view), R.id.titleTextView, ANNS_POST).findViewById(R.id.profileName).performClick();
        Activity profile = follow(main);
        assertTrue(profile instanceof ProfileActivity);
        View shown = shownProfile((FragmentActivity) profile);
        assertTrue(AppHost.until(() -> text(shown, R.id.nameEditText).equals("Ann"), 5000));
        return (FragmentActivity) profile;
    }

    /** Signs in, follows Ann from her profile and comes back to my own profile tab. */
    private static void signInAndFollowAnn(MainActivity main, String email, String name) {
        signIn(main, email, name, null);
        FragmentActivity ann = openAnnsProfile(main);
        tapFollowButton(ann, "Following");
        ann.finish();
        AppHost.returnTo(main);
        tab(main, R.id.menu_profile);
    }

    /** Taps a tab of the bottom navigation. */
    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Taps the profile's follow button once it shows, and waits for the label it should get. */
    private static void tapFollowButton(FragmentActivity activity, String after) {
        View profile = shownProfile(activity);
        // The follow button only appears once the profile has loaded. A tap made before that would
        // not be seen.
        assertTrue(AppHost.until(() -> profile.findViewById(R.id.followButton).getVisibility() == View.VISIBLE, 5000));
        profile.findViewById(R.id.followButton).performClick();
        assertTrue(AppHost.until(() -> text(profile, R.id.followButton).equals(after), 5000));
    }

    /** Taps a counter of the shown profile: the users list it opens, with its title. */
    private static Activity openList(FragmentActivity activity, int counterId, String title) {
        shownProfile(activity).findViewById(counterId).performClick();
        Activity list = follow(activity);
        assertTrue(list instanceof UsersListActivity);
        assertEquals(title, String.valueOf(list.getTitle()));
        return list;
    }

    /** The view of a profile tab's page. */
    private static View pageView(View profile, int position) {
        ViewPager pager = profile.findViewById(R.id.viewPager);
        // Position 0 is the user's posts, and 1 is "Followed posts". The view is null until that
        // page has been created.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Answers the image chooser EditProfileActivity opened with this file. */
    private static void pickImage(Activity edit, File file) {
        edit.findViewById(R.id.imageView).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The chooser is answered with a file Uri, as a picker would return it.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // not settle(): the looper's clock runs ahead and would time the snackbar out
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Starts are read from the application, so one made by any activity or fragment is seen.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }
}
