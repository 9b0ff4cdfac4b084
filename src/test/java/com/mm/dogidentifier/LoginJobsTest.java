package com.mm.dogidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.feed.views.ProfileFragment;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.ui.fragments.ScanFragment;
import com.mm.dogidentifier.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * G1 and G2: signing in with Google from the Profile tab (a new account, a returning one, one
 * without a photo, a cancelled pick) and signing out from the profile's menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginJobsTest {

    /** G1: a new account gets its profile on the server, the session is stored and My Profile shows it. */
    @Test
    public void g1_googleLogin_createsProfileAndShowsIt() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        main.findViewById(R.id.menu_profile).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginUserActivity);

        // backing out of the account picker leaves the login screen open and nobody signed in
        login.findViewById(R.id.googleSignInButton).performClick();
        // The Google button starts the picker for a result. Answering with the very intent it
        // started lets Robolectric match the request, so no real picker runs.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled pick comes back with no data, as when the user backs out.
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        // The login screen must stay open after a cancel. Only a completed pick finishes it.
        assertFalse(login.isFinishing());
        assertFalse(session().getBoolean(AppConstants.IS_USER_LOGGED_IN));

        pickAccount(login, "gina@mail.example", "Gina Gee", "file:///android_asset/beetle_1.png");
        assertTrue(session().getBoolean(AppConstants.IS_USER_LOGGED_IN));
        assertEquals("gina@mail.example", session().getString(AppConstants.USER_ID));
        // Only the token's presence is checked, not its value.
        assertFalse(session().getString(AppConstants.AUTH_TOKEN).isEmpty());
        View profile = shownProfile(main);
        // The name reaches the profile asynchronously, so this waits rather than reading it at
        // once.
        assertTrue(AppHost.until(() -> "Gina Gee".equals(text(profile, R.id.nameEditText)), 5000));
        assertEquals("0\nPosts", text(profile, R.id.postsCounterTextView));
        assertEquals("0\nFollowers", text(profile, R.id.followersCounterTextView));
        // One's own profile hides the follow button.
        assertEquals(View.GONE, profile.findViewById(R.id.followButton).getVisibility());
        AppHost.screenshot(main, "g1-my-profile");
    }

    /**
     * G2, then G1 again: signing out clears the session and opens the login screen over the scan
     * tab; the same account signs in again (the server answers 409 with the stored profile), here an
     * account without a photo.
     */
    @Test
    public void g2_signOut_thenReturningAccountWithoutPhotoSignsIn() throws Exception {
        AppHost.startBackend();
        MainActivity main = (MainActivity) AppHost.launch();
        signIn(main, "hal@mail.example", "Hal", null);
        View profile = shownProfile(main);
        assertTrue(AppHost.until(() -> "Hal".equals(text(profile, R.id.nameEditText)), 5000));
        // Kept so the same account's second sign-in can be compared against it.
        String token = session().getString(AppConstants.AUTH_TOKEN);

        Activity login = menu(main, profile, R.id.signOut);
        assertTrue(login instanceof LoginUserActivity);
        assertFalse(session().getBoolean(AppConstants.IS_USER_LOGGED_IN));
        // Signing out leaves the user id and token reading as empty strings.
        assertEquals("", session().getString(AppConstants.USER_ID));
        assertEquals("", session().getString(AppConstants.AUTH_TOKEN));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ScanFragment);

        pickAccount(login, "hal@mail.example", "Hal", null);
        // The returning account must get the same token back, not a newly issued one.
        assertEquals(token, session().getString(AppConstants.AUTH_TOKEN));
        View again = shownProfile(main);
        assertTrue(AppHost.until(() -> "Hal".equals(text(again, R.id.nameEditText)), 5000));
    }

    // ---- steps shared with ProfileJobsTest ----

    static SharedPreferencesManager session() {
        return SharedPreferencesManager.getInstance();
    }

    /** Signs in from the Profile tab as a user does, with the account the picker hands back. */
    static void signIn(Activity main, String email, String name, String photoUrl) {
        main.findViewById(R.id.menu_profile).performClick();
        // The tap on the Profile tab opens the login screen, which is followed here.
        pickAccount(AppHost.follow(main), email, name, photoUrl);
    }

    /** On the login screen: taps the Google button and answers the account picker. */
    static void pickAccount(Activity login, String email, String name, String photoUrl) {
        login.findViewById(R.id.googleSignInButton).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // The picker's answer is built by hand. A null photo leaves the extra out entirely, which
        // is what an account without a photo looks like.
        Intent account = new Intent().putExtra("email", email).putExtra("displayName", name);
        if (photoUrl != null) {
            account.putExtra("photoUrl", photoUrl);
        }
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, account);
        // The login screen finishes only once sign-in has completed. Settling afterwards lets the
        // main screen catch up.
        assertTrue(AppHost.until(login::isFinishing, 10000));
        AppHost.settle();
    }

    /** The view of the profile an activity shows (MainActivity's Profile tab or ProfileActivity). */
    static View shownProfile(FragmentActivity activity) {
        // The manager may still list fragments that are no longer added, so only an added profile
        // counts.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment && fragment.isAdded()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no profile shown");
    }

    /** Taps an item of the profile's toolbar menu; returns the app screen it opened (or the same one). */
    static Activity menu(Activity activity, View profile, int itemId) {
        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Uses the local follow, not AppHost.follow, so screens of other apps are skipped.
        return follow(activity);
    }

    /** Follows the app's own screens started since, passing over other apps' (the permission asker). */
    static Activity follow(Activity activity) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent next;
        // The queue is only peeked here. The loop ends only if AppHost.follow takes the intent it
        // follows off the queue.
        while ((next = shadowOf(app).peekNextStartedActivity()) != null) {
            // An intent without a component is counted as another app's and discarded.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                activity = AppHost.follow(activity);
            } else {
                shadowOf(app).getNextStartedActivity();
            }
        }
        return activity;
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    static String text(Activity activity, int id) {
        // Searches the whole window, so ids in the toolbar are found as well as those in the
        // content.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row of a list whose view `id` shows this text, scrolling down to it. */
    static View row(RecyclerView list, int id, String text) {
        // A one-element array, because the lambda can only capture effectively final locals.
        View[] found = new View[1];
        AppHost.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i).findViewById(id);
                // contentEquals also matches styled text that is not a String.
                if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            // A RecyclerView only has views for visible rows. Scrolling a third of its height per
            // try brings new rows into view without jumping past any.
            list.scrollBy(0, list.getHeight() / 3);
            return false;
        }, 10000);
        // The result of until is not checked. This null check fails with the missing row's text
        // instead.
        assertNotNull("no row " + text, found[0]);
        return found[0];
    }
}
