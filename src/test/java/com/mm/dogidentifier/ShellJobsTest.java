/*
 * Robolectric tests that drive the app shell from the launcher: bottom tabs, the exit dialog on
 * back, the ad consent dialog, the drawer's items, settings, the rate dialog, the what's-new
 * dialog and the offer. Before each test the cached ConsentInformation instance is dropped and the
 * backend is started, and the instance is dropped again after the test. launch() clears
 * Robolectric's record of shown dialogs and then sets main, the activity that the tab, drawer and
 * dialog helpers read. Each helper taps a view and then waits through AppHost. Started intents are
 * read from the application shadow's queue, so each next() call consumes one intent, in the order
 * they were started.
 */
package com.mm.dogidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.ads.consent.ConsentInformation;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.feed.views.NewsFeedFragment;
import com.mm.dogidentifier.feed.views.ProfileFragment;
import com.mm.dogidentifier.ui.AboutActivity;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.ui.PrivacyPolicyActivity;
import com.mm.dogidentifier.ui.SettingActivity;
import com.mm.dogidentifier.ui.fragments.LocationFragment;
import com.mm.dogidentifier.ui.fragments.ObservationsFragment;
import com.mm.dogidentifier.ui.fragments.ScanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A and D: the shell (tabs, back, ad consent) and the feed's drawer, settings, rate dialog, what's-new dialog and
 * subscription offer, each from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShellJobsTest.DeviceRecreate.class)
public class ShellJobsTest {

    /** As on a device, recreate() does nothing once the activity has called finish(). */
    @Implements(Activity.class)
    public static class DeviceRecreate extends ShadowActivity {
        /**
         * Robolectric injects the activity this shadow stands behind, so recreate() can read its
         * finishing state.
         */
        @RealObject
        private Activity activity;

        @Implementation
        protected void recreate() {
            // A finished activity skips recreation. Any other activity gets the default shadow
            // behaviour through super.
            if (!activity.isFinishing()) {
                super.recreate();
            }
        }
    }

    private Application app;
    /**
     * Every launch() replaces this, so the helpers always act on the latest start.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // This runs before the backend starts, so the first launch finds no consent object from an
        // earlier test.
        forgetConsent();
        AppHost.startBackend();
    }

    /** The consent choice is kept per install: the next install (test) has made none. */
    @After
    public void forgetConsent() {
        // Clears the static field by reflection, so each test begins with no cached
        // ConsentInformation object.
        ReflectionHelpers.setStaticField(ConsentInformation.class, "instance", null);
    }

    @Test
    public void a2_tabs_openTheirScreens() throws Exception {
        launch();
        // tab() returns whatever fragment fills fragmentContainer after the tap, so each check
        // names the screen behind that tab.
        assertTrue(tab(R.id.menu_observation) instanceof ObservationsFragment);
        assertTrue(tab(R.id.menu_scan) instanceof ScanFragment);
        assertTrue(tab(R.id.menu_notification) instanceof LocationFragment);
        assertTrue(tab(R.id.menu_feed) instanceof NewsFeedFragment);
        // Profile: a visitor is sent to sign in, and then sees the profile
        main.findViewById(R.id.menu_profile).performClick();
        // The profile tab starts an activity rather than swapping a fragment, so the started
        // activity is followed here.
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginUserActivity);
        login.findViewById(R.id.googleSignInButton).performClick();
        // Answers the activity that the sign-in button started with RESULT_OK, plus email and
        // displayName extras as the sign-in result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", "eve@mail.example").putExtra("displayName", "Eve"));
        // The login screen finishes once it has taken the result, and this returns to main.
        assertTrue(AppHost.until(login::isFinishing, 5000));
        // Signed in, the same tab now shows ProfileFragment in place of sending the user to sign
        // in.
        assertTrue(tab(R.id.menu_profile) instanceof ProfileFragment);
    }

    @Test
    public void a3_back_asksBeforeLeaving() throws Exception {
        launch();
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // Waits until the dialog has a width, so the screenshot is not empty. The result is not
        // asserted.
        AppHost.until(() -> exit.getWindow().getDecorView().getWidth() > 0, 3000);
        AppHost.screenshot(exit.getWindow().getDecorView(), "ad-a3-exit");
        // The negative button closes the dialog and keeps main open. A second back press then asks
        // again.
        press(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void a4_adConsent_isAskedOnLaunchAndTheChoiceKept() throws Exception {
        launch();
        // On a first launch the newest alert dialog is the consent question.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can we continue to use your data to tailor ads for you?", shadowOf(consent).getTitle().toString());
        assertEquals("No, see ads that are less relevant", shadowOf(consent).getItems()[1].toString());
        // Item 1 is the less-relevant-ads choice, and it stores the npa flag as true.
        shadowOf(consent).clickOnItem(1);
        assertTrue(SharedPreferencesManager.getInstance().getBoolean(app.getString(R.string.npa)));
        // the next start does not ask again
        launch();
        // Only dialogs from this start are counted, because launch() reset the record, and no
        // consent question is showing.
        assertTrue(consentDialogs().isEmpty());
    }

    @Test
    public void d1_drawer_opensEachItem() throws Exception {
        launch();
        RecyclerView menu = openDrawer();
        AppHost.screenshot(main, "ad-d1-drawer");
        List<String> titles = new ArrayList<>();
        // Reads only the rows that are attached, so all six must be laid out for the list to
        // match.
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.textView_drawer_title)).getText().toString());
        }
        assertEquals(List.of("Premium", "Settings", "Rate us", "More apps", "Share app", "About"), titles);
        // Premium opens a dialog holding forMonthView, not an activity.
        menu.getChildAt(0).performClick();
        assertTrue(showing(R.id.forMonthView) != null);
        assertEquals(SettingActivity.class.getName(), drawerItem(menu, 1).getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), drawerItem(menu, 2).getDataString());
        assertTrue(drawerItem(menu, 3).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        // Share app starts a chooser, and the share text sits in the chooser's wrapped
        // EXTRA_INTENT.
        Intent share = drawerItem(menu, 4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        assertEquals(AboutActivity.class.getName(), drawerItem(menu, 5).getComponent().getClassName());
    }

    @Test
    public void d2_settings_notificationsLanguageAndInfoScreens() throws Exception {
        launch();
        RecyclerView menu = openDrawer();
        Activity settings = AppHost.start(drawerItem(menu, 1));
        Switch notifications = settings.findViewById(R.id.notificationSwitch);
        // Notifications start switched on.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertEquals("Notifications off", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.button_settings_privacyPolicy).performClick();
        // next() takes intents in start order, so privacy comes before about.
        assertEquals(PrivacyPolicyActivity.class.getName(), next().getComponent().getClassName());
        settings.findViewById(R.id.button_settings_about).performClick();
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        settings.finish();
        // the switch shows the stored choice next time
        settings = AppHost.start(drawerItem(menu, 1));
        // A fresh settings screen reads the stored choice, which is now off.
        assertFalse(((Switch) settings.findViewById(R.id.notificationSwitch)).isChecked());
        // a language restarts the app from the launcher in that language
        ((Spinner) settings.findViewById(R.id.spinner_settings_languageSettings)).setSelection(5);
        AppHost.settle();
        // Peeks rather than takes, so AppHost.follow can still consume this intent below.
        Intent restart = shadowOf(app).peekNextStartedActivity();
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the old screens are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        Activity restarted = AppHost.follow(settings);
        assertTrue(restarted instanceof MainActivity);
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void d3_rateDialog_onTheFourthLaunch_lowRatingAsksForFeedback() throws Exception {
        // Launches 1 to 3 show no rate dialog. The fourth launch does.
        for (int i = 1; i <= 3; i++) {
            launch();
            assertNull(showing(R.id.dialog_rating_rating_bar));
        }
        launch();
        Dialog rate = showing(R.id.dialog_rating_rating_bar);
        AppHost.screenshot(rate.getWindow().getDecorView(), "ad-d3-rate");
        ((RatingBar) rate.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        // A low rating, here 2, reveals the feedback field in place of sending to the store.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.dialog_rating_feedback).getVisibility());
        rate.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        // An empty feedback field only toasts, and the dialog stays open.
        assertEquals("Please write your feedback first.", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        ((TextView) rate.findViewById(R.id.dialog_rating_feedback)).setText("More breeds, please");
        rate.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:feedback@mail.example?"));
        // The body is percent-encoded: the space becomes %20 and the comma becomes %2C.
        assertTrue(mail.getDataString().endsWith("body=More%20breeds%2C%20please"));
        assertFalse(rate.isShowing());
    }

    @Test
    public void d3_rateDialog_highRatingOpensTheStore() throws Exception {
        // three launches counted already
        PreferenceManager.getInstance(app).put(PreferenceManager.Key.RATING_DIALOG_COUNT, 3);
        // The count preset to 3 makes this launch the fourth, so the dialog shows at once.
        launch();
        Dialog rate = showing(R.id.dialog_rating_rating_bar);
        ((RatingBar) rate.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        // A rating of 5 opens the store page straight away, with no submit tap, and closes the
        // dialog.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), next().getDataString());
        assertFalse(rate.isShowing());
        // done: a later fourth launch does not ask again
        for (int i = 1; i <= 4; i++) {
            launch();
        }
        assertNull(showing(R.id.dialog_rating_rating_bar));
    }

    @Test
    public void d4_feed_firstShowsWhatsNewThenTheOffer() throws Exception {
        launch();
        AlertDialog whatsNew = whatsNew();
        assertEquals("Share your dog photos with the community, follow posts and find dogs near you.",
                shadowOf(whatsNew).getMessage().toString());
        // The neutral button closes the news, and the offer follows in the same start.
        press(whatsNew, AlertDialog.BUTTON_NEUTRAL);
        Dialog offer = showing(R.id.close_btn);
        AppHost.until(() -> offer.getWindow().getDecorView().getWidth() > 0, 3000);
        AppHost.screenshot(offer.getWindow().getDecorView(), "ad-d4-offer");
        offer.findViewById(R.id.close_btn).performClick();
        assertFalse(offer.isShowing());
        // back on the feed in the same start: nothing more
        tab(R.id.menu_scan);
        tab(R.id.menu_feed);
        assertNull(whatsNew());
        assertNull(showing(R.id.close_btn));
        // the user leaves (the system then destroys the finished screen) and starts again: the offer, without the news
        main.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Runs the destroy that the system would run after finish, so the next launch starts from
        // a destroyed screen.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performDestroy");
        launch();
        assertNull(whatsNew());
        // On a later start the offer returns, but the news is not shown again.
        assertTrue(showing(R.id.close_btn) != null);
    }

    // --- the user's steps

    /** Starts the app from the launcher, as a tap on its icon does, and clears what the last start showed. */
    private void launch() {
        // Drops the dialogs recorded by earlier starts, so showing(), whatsNew() and
        // consentDialogs() only see this start.
        ShadowDialog.reset();
        main = (MainActivity) AppHost.launch();
    }

    private Object tab(int id) {
        Object before = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        main.findViewById(id).performClick();
        // Waits for a different fragment. If the tab was already shown, the wait ends at its limit
        // and the same fragment is returned.
        AppHost.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != before, 5000);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private RecyclerView openDrawer() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The drawer toggle is an ImageButton child of the toolbar, so every such child is tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        AppHost.settle();
        return main.findViewById(R.id.menu_List);
    }

    /** Taps a drawer item; returns what it started. */
    private Intent drawerItem(RecyclerView menu, int position) {
        // the rows take a tap once the last tap's change has been laid out
        AppHost.until(() -> !menu.hasPendingAdapterUpdates(), 3000);
        // Taps the child at that index among attached rows, so the index matches the adapter
        // position only while every row is laid out.
        menu.getChildAt(position).performClick();
        return next();
    }

    /**
     * Also used from other test classes. It fails unless the dialog closes after the tap.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        assertTrue(AppHost.until(() -> !dialog.isShowing(), 3000));
    }

    // --- reading the screen

    private Intent next() {
        // Takes the intent off the queue, or returns null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<AlertDialog> consentDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        // The shown-dialog record keeps dialogs that are already dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && String.valueOf(shadowOf(dialog).getTitle()).startsWith("Can we continue")) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    private static AlertDialog whatsNew() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", so a dialog with no title simply
            // fails to match.
            if (dialog.isShowing() && "What's new".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The dialog on screen that holds this view, if any. */
    private static Dialog showing(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the first dialog on screen that contains the view, or null if none does.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }
}
