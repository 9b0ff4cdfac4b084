/*
 * Walks a signed-in user through the create-post screen and checks each refusal in the order the
 * form reports it: no image, wrong file type, no title, no description, no sub-filter, no
 * location. The test answers the image chooser and the permission request itself and gives the
 * shadow LocationManager a GPS fix. A Geocoder shadow that knows one place makes the location
 * field and the saved post get a fixed city and country. After saving, it reads the post back from
 * the Realtime Database, opens the share dialog, follows the chooser intent and waits for the new
 * title in the feed.
 */
package com.mm.dogidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.DataSnapshot;
import com.mm.dogidentifier.feed.main.post.createPost.CreatePostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Job F1: a signed-in user creates a post from the feed: picture, title, description, category and sub-category,
 * their location from the device's fix; the form refuses what is missing; saved, the share dialog offers a link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CreatePostJobsTest.MunichGeocoder.class)
public class CreatePostJobsTest {

    @Test
    public void createPost_refusesWhatIsMissing_savesAndOffersShare() throws Exception {
        AppHost.startBackend();
        Activity main = AppHost.launch();
        // Signs in first; the saved post must later carry this account's email as its authorId.
        LoginJobsTest.signIn(main, "finn@mail.example", "Finn", null);
        main.findViewById(R.id.menu_feed).performClick();
        AppHost.settle();
        main.findViewById(R.id.addNewPostFab).performClick();
        Activity create = AppHost.follow(main);
        assertTrue(create instanceof CreatePostActivity);

        // With nothing filled in, the first refusal is the missing image.
        post(create, R.string.warning_empty_image);
        create.findViewById(R.id.imageView).performClick();
        // A text file is picked first; the form must answer with the incorrect-file-type snackbar.
        pick(create, file("notes.txt", null));
        assertTrue(AppHost.until(() -> create.getString(R.string.error_incorrect_file_type).equals(snackbar(create)), 5000));
        create.findViewById(R.id.imageView).performClick();
        pick(create, file("beagle.png", Color.rgb(120, 60, 20)));
        // A message of 0 means no snackbar is expected, because the missing title shows as an
        // error on the field.
        post(create, 0);
        EditText title = create.findViewById(R.id.titleEditText);
        EditText description = create.findViewById(R.id.descriptionEditText);
        assertEquals(create.getString(R.string.warning_empty_title), String.valueOf(title.getError()));
        title.setText("Beagle puppy at eight weeks");
        post(create, 0);
        assertEquals(create.getString(R.string.warning_empty_description), String.valueOf(description.getError()));
        description.setText("Sleeps all day");
        RecyclerView categories = create.findViewById(R.id.filterRecyclerView);
        assertEquals("beetle", ((TextView) categories.getChildAt(0).findViewById(R.id.dogNameTextView)).getText().toString());
        categories.getChildAt(0).performClick();
        AppHost.settle();
        // A category alone isn't enough; the form keeps asking for a filter until a sub-category
        // is chosen.
        post(create, R.string.select_filter);
        RecyclerView subCategories = create.findViewById(R.id.subFilterRecyclerView);
        // Child 1 is the second sub-category, which the saved post later names as beetle_2.png.
        subCategories.getChildAt(1).performClick();
        post(create, R.string.location_msg);

        Application app = ApplicationProvider.getApplicationContext();
        // The fix at 48.14, 11.58 lies inside MunichGeocoder's 0.1-degree box, so the geocoder
        // answers Munich, Germany.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.14);
        fix.setLongitude(11.58);
        fix.setTime(System.currentTimeMillis());
        // The fix is handed to the shadow LocationManager before the location tap, so it is there
        // when the screen asks for a position.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        create.findViewById(R.id.getLocationLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The test grants both permissions in the shadow application and then delivers the result
        // itself, using the request's own code and permission list.
        ShadowActivity.PermissionsRequest request = shadowOf(create).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        create.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertEquals("Munich", ((EditText) create.findViewById(R.id.locationTextView)).getText().toString());
        AppHost.screenshot(create, "f1-create-post");

        // With every field filled, this Post tap saves; success shows as a toast, which gets up to
        // 10 s.
        post(create, 0);
        assertTrue(AppHost.until(() -> create.getString(R.string.posted_successfully).equals(ShadowToast.getTextOfLatestToast()), 10000));
        DataSnapshot saved = null;
        // Scans every post under posts and keeps the last one with this title.
        for (DataSnapshot post : FeedJobsTest.node("posts").getChildren()) {
            saved = "Beagle puppy at eight weeks".equals(post.child("title").getValue()) ? post : saved;
        }
        assertEquals("finn@mail.example", saved.child("authorId").getValue());
        assertEquals("beetle", saved.child("filter").getValue());
        assertEquals("beetle_2.png", saved.child("subFilterImageName").getValue());
        assertEquals("Munich", saved.child("location").getValue());
        assertEquals("Germany", saved.child("country").getValue());
        // lat and lng are compared as doubles to within 1e-6 of the simulated fix.
        assertEquals(48.14, (Double) saved.child("lat").getValue(), 1e-6);
        assertEquals(11.58, (Double) saved.child("lng").getValue(), 1e-6);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // After saving, the latest dialog must be the share prompt; its positive button starts a
        // chooser whose wrapped intent carries the link text.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.shareTitle), shadowOf(share).getTitle().toString());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(create.getString(R.string.dynamic_links_uri_prefix)));
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        assertTrue(AppHost.until(() -> FeedJobsTest.titles(feed).contains("Beagle puppy at eight weeks"), 10000));
    }

    /** Taps the toolbar's Post; a message id > 0 is the snackbar the form must show. */
    private static void post(Activity create, int message) {
        // The toolbar menu may not be inflated yet, so the item is awaited before its action runs.
        Menu menu = ((Toolbar) create.findViewById(R.id.toolbar)).getMenu();
        assertTrue(AppHost.until(() -> menu.findItem(R.id.post) != null, 5000));
        menu.performIdentifierAction(R.id.post, 0);
        // Advances the main looper's clock by 100 ms so that the tap's handlers run before any
        // snackbar check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (message > 0) {
            assertTrue(AppHost.until(() -> create.getString(message).equals(snackbar(create)), 5000));
        }
    }

    /** Answers the image chooser with this file. */
    private static void pick(Activity create, Uri uri) {
        // Answers the chooser that the image tap started, with the file's uri as the result data.
        Intent chooser = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A file in the app's cache: a picture of one colour, or (color null) some text. */
    private static Uri file(String name, Integer color) throws Exception {
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null colour writes plain text, the file that the form must refuse as the wrong
            // type.
            if (color == null) {
                out.write("shopping list".getBytes());
            } else {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return Uri.fromFile(file);
    }

    private static String snackbar(Activity activity) {
        // A null view means no snackbar is on screen.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The device's geocoder, which knows one place. */
    @Implements(Geocoder.class)
    public static class MunichGeocoder {
        /**
         * Any position within 0.1 degree of 48.14, 11.58 gives Munich, Germany, and any other
         * position gives an empty list. Utils.getCityName and getCountyName turn an empty list
         * into empty strings.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address munich = new Address(Locale.UK);
            munich.setLocality("Munich");
            munich.setCountryName("Germany");
            // Example: 48.14, 11.58 differs by 0 and matches; a latitude of 48.30 differs by 0.16
            // and gets no address.
            return Math.abs(lat - 48.14) < 0.1 && Math.abs(lng - 11.58) < 0.1 ? Collections.singletonList(munich) : Collections.emptyList();
        }
    }
}
