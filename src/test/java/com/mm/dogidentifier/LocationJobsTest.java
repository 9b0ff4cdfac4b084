/*
 * Drives the app from launch through its Location tab under Robolectric and checks what a user
 * would see: markers on the nearby map, search by city and by type, and the countrywise list with
 * a country's details. Each test starts the backend through AppHost, creates posts through the
 * app's PostInteractor, may set a simulated GPS fix and grant location, then opens the tab. It
 * reads the result from marker labels (TextView children of the MapView), the map camera, toasts
 * and started intents. Places are resolved by PlaceGeocoder, which answers from a fixed table for
 * both name and position lookups.
 */
package com.mm.dogidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mm.dogidentifier.feed.main.countryDetails.CountryDetailsActivity;
import com.mm.dogidentifier.feed.main.countryDetails.fragments.SpidersFragment;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.AppConstants;
import com.mm.dogidentifier.utils.PostListHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

/**
 * Jobs H1-H4: the Location tab's nearby map, search by city and by type, and the countrywise list with a country's
 * details, run from the app's start with the device's location fix and geocoder answering for a few places.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LocationJobsTest.PlaceGeocoder.class)
public class LocationJobsTest {

    /**
     * Fine and coarse location, in that order; answerPermissions answers with one result per
     * entry, so the results array it builds has exactly two elements.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** H1: asked for location, the user allows it; the map shows them and the posts of their city; a post's marker opens it. */
    @Test
    public void nearbyMap_showsMeAndMyCitysPosts_markerOpensPost() throws Exception {
        // The backend must run before createPost, which calls the profile service and uploads
        // through PostInteractor.
        AppHost.startBackend();
        // The returned id is kept so it can be compared with the extra the details screen is
        // opened with.
        String harbour = createPost("Hamburg harbour dog", "insect", "", "Hamburg", "Germany", 53.54, 9.98);
        createPost("Hamburg park dog", "butterfly", "", "Hamburg", "Germany", 53.56, 10.01);
        // Lyon lies far from the fix, so this post must stay off the map: the fix 53.55, 9.99
        // reverse-geocodes to the Hamburg row, a difference of 0 on both axes.
        createPost("Lyon bridge dog", "insect", "", "Lyon", "France", 45.76, 4.83);
        setFix(53.55, 9.99);
        Activity main = openLocationTab();
        // Before the user answers, location is still denied; answerPermissions below answers the
        // request the app has made.
        assertEquals(PackageManager.PERMISSION_DENIED, main.checkSelfPermission(LOCATION[0]));
        answerPermissions(main, true);

        MapView map = main.findViewById(R.id.mapView);
        // Markers arrive asynchronously from the backend, so the test polls with AppHost.until and
        // a limit of 10000 rather than checking once.
        assertTrue(AppHost.until(() -> label(map, "Hamburg park dog") != null && label(map, "Hamburg harbour dog") != null, 10000));
        assertNotNull(label(map, "Current Location"));
        assertNull(label(map, "Lyon bridge dog"));
        // The camera is expected on the fix itself at zoom 12, to within 1e-6.
        assertCamera(map, 53.55, 9.99, 12);
        // Compound drawables come as left, top, right, bottom, so index 1 is the photo drawn above
        // the label.
        Bitmap icon = ((BitmapDrawable) label(map, "Hamburg park dog").getCompoundDrawables()[1]).getBitmap();
        // At xhdpi one dp is two pixels, so the photo is 80 px square and (40, 40) is its centre;
        // colourOf gives "Hamburg park dog" (16 characters) rgb(80, 120, 200).
        assertEquals(colourOf("Hamburg park dog"), icon.getPixel(40, 40)); // the middle of its 40 dp photo
        AppHost.settle();
        AppHost.screenshot(main, "h1-nearby-map");

        label(map, "Current Location").performClick();
        // Tapping the user's own marker must start no activity; only post markers open details.
        assertNull(shadowOf(main.getApplication()).peekNextStartedActivity());
        label(map, "Hamburg harbour dog").performClick();
        // AppHost.follow picks up the activity the click started, here the details screen.
        Activity details = AppHost.follow(main);
        assertTrue(details instanceof PostDetailsActivity);
        assertEquals(harbour, details.getIntent().getStringExtra(PostDetailsActivity.POST_ID_EXTRA_KEY));
        // The title is loaded after the screen opens, so it is polled for.
        assertTrue(AppHost.until(() -> "Hamburg harbour dog".contentEquals(
                ((TextView) details.findViewById(R.id.titleTextView)).getText()), 10000));
    }

    /** H1's other ways in: a refused permission sends the user to the app's settings; with GPS off the map waits for it. */
    @Test
    public void nearbyMap_refusedPermissionOrGpsOff() throws Exception {
        AppHost.startBackend();
        createPost("Hamburg canal dog", "spider", "", "Hamburg", "Germany", 53.55, 10.00);
        Activity main = openLocationTab();
        // A refusal is expected to show the permission toast and to start the app-details settings
        // screen for this package.
        answerPermissions(main, false);
        assertEquals(main.getString(R.string.permission_message), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the queued intent, so later checks see only newer
        // starts.
        Intent settings = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        Application app = ApplicationProvider.getApplicationContext();
        // With GPS switched off, the tab is opened again in a fresh launch and the permission
        // granted.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main = openLocationTab();
        answerPermissions(main, true);
        MapView map = main.findViewById(R.id.mapView);
        // The app is expected to prompt through an intent-sender request, and no own-location
        // marker may appear until GPS returns.
        assertNotNull(shadowOf(main).getLastIntentSenderRequest());
        assertNull(label(map, "Current Location"));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is turned back on first, then the prompt is answered RESULT_OK under request code
        // 121; only after that does the fix arrive.
        shadowOf(main).callOnActivityResult(121, Activity.RESULT_OK, null);
        setFix(53.55, 9.99);
        assertTrue(AppHost.until(() -> label(map, "Current Location") != null && label(map, "Hamburg canal dog") != null, 10000));
    }

    /** H2: a city's posts; a country's posts when no post names the place as its city; a place without posts; no place. */
    @Test
    public void searchByCity_showsThePlacesPosts_elseItsCountrys() throws Exception {
        AppHost.startBackend();
        createPost("Lyon market dog", "beetle", "", "Lyon", "France", 45.75, 4.85);
        createPost("Lyon hill dog", "spider", "", "Lyon", "France", 45.77, 4.82);
        createPost("Marseille port dog", "insect", "", "Marseille", "France", 43.30, 5.37);
        setFix(53.55, 9.99);
        // Granting before the tab opens means no permission request has to be answered in this
        // test.
        grant();
        Activity main = openLocationTab();
        MapView map = main.findViewById(R.id.mapView);
        EditText box = main.findViewById(R.id.autocomplete_fragment);
        // The places box stays hidden until Search by city is chosen, and hides again after a
        // search.
        assertEquals(View.GONE, box.getVisibility());

        search(main, "Lyon");
        assertTrue(AppHost.until(() -> label(map, "Lyon market dog") != null && label(map, "Lyon hill dog") != null, 10000));
        // A marker titled with the searched place itself is expected alongside the posts.
        assertNotNull(label(map, "Lyon"));
        assertNull(label(map, "Marseille port dog"));
        assertEquals(View.GONE, box.getVisibility());
        // The camera moves to the geocoder's Lyon point 45.76, 4.84 at zoom 5, not to any post's
        // position.
        assertCamera(map, 45.76, 4.84, 5);
        AppHost.screenshot(main, "h2-search-city");

        // "France" matches the row whose locality is null, so the Address has no city and the
        // country's posts are shown, including "Our new puppy", which this test did not create.
        search(main, "France");
        assertTrue(AppHost.until(() -> label(map, "Marseille port dog") != null && label(map, "Our new puppy") != null, 10000));

        // Oslo is in the geocoder table but has no posts, giving the not-found toast.
        search(main, "Oslo");
        assertTrue(AppHost.until(() -> main.getString(R.string.post_not_found_message).equals(ShadowToast.getTextOfLatestToast()), 10000));
        search(main, "Atlantis");
        // Atlantis is not in the table, so the geocoder returns an empty list and the generic
        // message is expected; no wait is used here.
        assertEquals("Something went wrong please try again", ShadowToast.getTextOfLatestToast());
    }

    /** H3: OK with nothing picked is refused; a sub-category, then only a category (not the earlier sub-category). */
    @Test
    public void searchByType_showsPostsOfTheTypePicked() throws Exception {
        AppHost.startBackend();
        createPost("Stag beetle dog", "beetle", "beetle_2.png", "Lyon", "France", 45.74, 4.86);
        createPost("Dung beetle dog", "beetle", "beetle_5.png", "Hamburg", "Germany", 53.53, 9.95);
        createPost("Jumping spider dog", "spider", "spider_3.png", "Hamburg", "Germany", 53.57, 9.97);
        setFix(53.55, 9.99);
        grant();
        Activity main = openLocationTab();
        MapView map = main.findViewById(R.id.mapView);
        // Waiting for the own-location marker makes sure the map has loaded before the dialog is
        // used.
        assertTrue(AppHost.until(() -> label(map, "Current Location") != null, 10000));

        Dialog dialog = openTypeDialog(main);
        // OK with nothing picked must toast and leave the dialog open.
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals(main.getString(R.string.must_select_type), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        row(dialog.findViewById(R.id.filterRecyclerView), "beetle").performClick();
        AppHost.settle();
        RecyclerView subCategories = dialog.findViewById(R.id.subFilterRecyclerView);
        // Picking "beetle" is expected to list 10 sub-categories.
        assertEquals(10, subCategories.getAdapter().getItemCount());
        // The second sub-category row is expected to match the post saved with "beetle_2.png" and
        // not the one with "beetle_5.png".
        subCategories.getChildAt(1).performClick();
        AppHost.screenshot(dialog.getWindow().getDecorView(), "h3-type-dialog");
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppHost.until(() -> label(map, "Stag beetle dog") != null, 10000));
        // While a type filter is on, the own-location marker is removed.
        assertNull(label(map, "Current Location"));
        assertNull(label(map, "Dung beetle dog"));
        // The camera stays centred on the fix, but at zoom 3.
        assertCamera(map, 53.55, 9.99, 3);

        dialog = openTypeDialog(main);
        RecyclerView categories = dialog.findViewById(R.id.filterRecyclerView);
        // row only searches laid-out children, so the list is scrolled until the spider row is
        // attached.
        categories.scrollToPosition(3);
        AppHost.settle();
        row(categories, "spider").performClick();
        dialog.findViewById(R.id.okButton).performClick();
        // With only a category picked, every spider post is shown, including "Our new puppy"; the
        // earlier beetle sub-category must no longer filter.
        assertTrue(AppHost.until(() -> label(map, "Jumping spider dog") != null && label(map, "Our new puppy") != null, 10000));
        assertNull(label(map, "Stag beetle dog"));
    }

    /** H4: the seven countries with their counts; a country's posts split over five tabs; a post opens. */
    @Test
    public void countrywise_countsAndCountryTabsOpenPosts() throws Exception {
        AppHost.startBackend();
        createPost("Taipei beetle dog", "beetle", "beetle_1.png", "Taipei", "Taiwan", 25.03, 121.56);
        String spider = createPost("Taipei spider dog", "spider", "spider_1.png", "Taipei", "Taiwan", 25.04, 121.57);
        createPost("Taichung moth dog", "butterfly", "butterfly_moth_1.png", "Taichung", "Taiwan", 24.15, 120.67);
        grant();
        Activity main = openLocationTab();
        TabLayout tabs = main.findViewById(R.id.tabLayout_observations_tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        AppHost.settle();
        RecyclerView countries = main.findViewById(R.id.countryWiseRecyclerView);
        // Exactly seven countries are listed.
        assertEquals(7, countries.getAdapter().getItemCount());
        View taiwan = row(countries, "Taiwan");
        TextView count = taiwan.findViewById(R.id.numberOfInsectsTextView);
        assertTrue(AppHost.until(() -> count.getText().toString().endsWith(" " + main.getString(R.string.insects_found)), 10000));
        // The count text reads "N " plus the insects_found string; the first space-separated token
        // is N. It is at least 3 because the backend may hold other Taiwan posts.
        int found = Integer.parseInt(count.getText().toString().split(" ")[0]);
        assertTrue(found >= 3);
        AppHost.screenshot(main, "h4-countrywise");

        taiwan.performClick();
        Activity country = AppHost.follow(main);
        assertTrue(country instanceof CountryDetailsActivity);
        // The country screen's header must show the same count text as the list row.
        assertEquals(count.getText(), ((TextView) country.findViewById(R.id.numberOfInsectsTextView)).getText());
        TabLayout countryTabs = country.findViewById(R.id.tabbedLayout);
        assertEquals(5, countryTabs.getTabCount());
        // Tab index 4, the fifth of five, is labelled "Spider".
        assertEquals("Spider", countryTabs.getTabAt(4).getText());
        countryTabs.getTabAt(4).select();
        AppHost.settle();
        // PostListHelper's singleton holds the per-category lists the tabs are built from; each
        // spider entry's filter must contain "spider".
        List<Post> spiders = PostListHelper.getInstance().getSpider();
        for (Post post : spiders) assertTrue(post.getFilter().contains("spider"));
        int index = -1;
        // index stays -1 if the created post is not in the list.
        for (int i = 0; i < spiders.size(); i++) if (spider.equals(spiders.get(i).getId())) index = i;
        RecyclerView grid = null;
        // The SpidersFragment's root view is the grid, so it is cast straight to RecyclerView.
        for (Fragment tab : ((FragmentActivity) country).getSupportFragmentManager().getFragments()) {
            if (tab instanceof SpidersFragment) grid = (RecyclerView) tab.getView();
        }
        assertEquals(spiders.size(), grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition only returns holders that are bound and laid out.
        View cell = grid.findViewHolderForAdapterPosition(index).itemView;
        // Post images load asynchronously, so the drawable is polled for before the screenshot and
        // click.
        assertTrue(AppHost.until(() -> ((ImageView) cell.findViewById(R.id.postImageView)).getDrawable() != null, 10000));
        AppHost.screenshot(country, "h4-country-details");
        cell.performClick();
        Activity details = AppHost.follow(country);
        assertTrue(details instanceof PostDetailsActivity);
        assertTrue(AppHost.until(() -> "Taipei spider dog".contentEquals(
                ((TextView) details.findViewById(R.id.titleTextView)).getText()), 10000));
    }

    // --- the user's steps ---

    /** Launches the app, answers the ad consent form, and taps the Location tab. */
    private static Activity openLocationTab() {
        Activity main = AppHost.launch();
        // The consent form is answered only if the latest dialog is a showing AlertDialog with a
        // list; the item at position 1 is clicked.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent instanceof AlertDialog && consent.isShowing() && ((AlertDialog) consent).getListView() != null) {
            ListView choices = ((AlertDialog) consent).getListView();
            choices.performItemClick(choices.getChildAt(1), 1, 1);
        }
        // The Location tab is reached through the view with id menu_notification.
        main.findViewById(R.id.menu_notification).performClick();
        AppHost.settle();
        return main;
    }

    /** Answers the app's location permission request as the user would. */
    private static void answerPermissions(Activity main, boolean allow) {
        // The request the app made supplies the request code and permission array passed back
        // below.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        // Any intent started before the answer is drained, so that a refusal's settings intent is
        // the next one seen.
        shadowOf(main.getApplication()).getNextStartedActivity();
        // Granting at application level first means the app's own permission check agrees with the
        // result delivered next.
        if (allow) grant();
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        AppHost.settle();
    }

    private static void grant() {
        // Grants both entries of LOCATION to the whole application.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(LOCATION);
    }

    private static void setFix(double lat, double lng) {
        Application app = ApplicationProvider.getApplicationContext();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time so it reads as recent.
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the shadow LocationManager, which reports it to
        // location listeners.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Search, Search by city, then the place's name typed into the places box and searched. */
    private static void search(Activity main, String place) {
        main.findViewById(R.id.searchView).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchDialogView).getVisibility());
        main.findViewById(R.id.searchByCityTextView).performClick();
        EditText box = main.findViewById(R.id.autocomplete_fragment);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText(place);
        // Sending IME_ACTION_SEARCH triggers the box's editor action listener, as pressing the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
    }

    private static Dialog openTypeDialog(Activity main) {
        main.findViewById(R.id.searchView).performClick();
        main.findViewById(R.id.searchByTypeTextView).performClick();
        AppHost.settle();
        // The type dialog is read back as the most recent dialog Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    // --- reading the screen ---

    /** The marker label the map shows with this title, or null. */
    private static TextView label(ViewGroup map, String title) {
        // Only direct children of the map are scanned, and the first TextView whose text equals
        // the title is returned.
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) return (TextView) child;
        }
        return null;
    }

    /** The list row holding a TextView with this text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so off-screen rows are not found; if no row
        // matches, an AssertionError ends the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<View> found = new ArrayList<>();
            // The cast holds because found was created as an ArrayList.
            list.getChildAt(i).findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static void assertCamera(MapView map, double lat, double lng, float zoom) {
        AtomicReference<CameraPosition> camera = new AtomicReference<>();
        // getMapAsync delivers the map in a callback, so the position is carried out through an
        // AtomicReference and polled for up to 2000.
        map.getMapAsync(googleMap -> camera.set(googleMap.getCameraPosition()));
        assertTrue(AppHost.until(() -> camera.get() != null, 2000));
        assertEquals(lat, camera.get().target.latitude, 1e-6);
        assertEquals(lng, camera.get().target.longitude, 1e-6);
        assertEquals(zoom, camera.get().zoom, 1e-6);
    }

    // --- data ---

    /** Creates a post with an image through the app's PostInteractor, as a member signed in elsewhere. */
    private static String createPost(String title, String category, String subCategory, String city, String country,
                                     double lat, double lng) throws Exception {
        Profile profile = new Profile();
        profile.setId("mapper@mail.example");
        profile.setEmail("mapper@mail.example");
        profile.setUsername("mapper");
        // If creating the profile fails, for example when the user already exists, the error body
        // is parsed as a Profile and its token is used instead.
        Response<Profile> response = Common.getProfileServices().createUserProfile(profile).execute();
        Profile created = response.isSuccessful() ? response.body()
                : new Gson().fromJson(response.errorBody().charStream(), Profile.class);
        // Saving the token makes the following upload run as this member.
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, created.getToken());
        // The file is named from the title's hash, so the same title reuses one file.
        File image = new File(App.getInstance().getCacheDir(), title.hashCode() + ".png");
        // A solid 64 by 64 image in the title's colour lets a marker's photo be matched by its
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colourOf(title));
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Post post = new Post();
        post.setTitle(title);
        post.setDescription("Seen in " + city);
        post.setFilter(category);
        post.setSubFilterImageName(subCategory);
        post.setLat(lat);
        post.setLng(lng);
        post.setLocation(city);
        post.setCountry(country);
        // 30L keeps the sum in long: 30 × 24 × 3600 × 1000 = 2,592,000,000, which is above the int
        // maximum of 2,147,483,647.
        post.setCreatedDate(System.currentTimeMillis() - 30L * 24 * 3600 * 1000); // a month ago: below others' posts
        post.setAuthorId(created.getEmail());
        AtomicReference<String> id = new AtomicReference<>();
        PostInteractor.getInstance(App.getInstance()).createOrUpdatePostWithImage(Uri.fromFile(image),
                (success, postId) -> id.set(success ? postId : "failed"), post, false);
        assertTrue(AppHost.until(() -> id.get() != null, 10000));
        assertFalse("failed".equals(id.get()));
        return id.get();
    }

    /** The colour of a post's image, told apart by its title. */
    private static int colourOf(String title) {
        // The red channel is five times the title's length, so titles of different lengths get
        // different colours; "Taipei spider dog" (17 characters) gives red 85. All titles here are
        // shorter than 52 characters, which keeps red within 0–255.
        return Color.rgb(title.length() * 5, 120, 200);
    }

    /** The device's geocoder, knowing a few places by name and by position. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Each row is locality, country, latitude, longitude; a null locality makes the row match
         * by its country name.
         */
        private static final String[][] PLACES = {
                {"Hamburg", "Germany", "53.55", "9.99"},
                {"Lyon", "France", "45.76", "4.84"},
                {"Oslo", "Norway", "59.91", "10.75"},
                {null, "France", "46.60", "1.88"}};

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present makes the app use it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The first row within 0.1 degrees on both axes wins. A post at 45.75, 4.85 maps to
            // Lyon, since it is 0.01 off on each axis.
            for (String[] place : PLACES) {
                if (Math.abs(Double.parseDouble(place[2]) - lat) < 0.1 && Math.abs(Double.parseDouble(place[3]) - lng) < 0.1) {
                    return Collections.singletonList(address(place));
                }
            }
            // An unknown position yields an empty list rather than an error.
            return new ArrayList<>();
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            for (String[] place : PLACES) {
                // Names match case-insensitively, against the locality or, if that is null,
                // against the country.
                if (name.equalsIgnoreCase(place[0] != null ? place[0] : place[1])) {
                    listener.onGeocode(Collections.singletonList(address(place)));
                    return;
                }
            }
            // An unknown name gets an empty list through the listener, not an error callback.
            listener.onGeocode(new ArrayList<>());
        }

        private static Address address(String[] place) {
            // Addresses are built in English with only locality, country and coordinates set.
            Address address = new Address(Locale.ENGLISH);
            address.setLocality(place[0]);
            address.setCountryName(place[1]);
            address.setLatitude(Double.parseDouble(place[2]));
            address.setLongitude(Double.parseDouble(place[3]));
            return address;
        }
    }
}
