/*
 * Runs the scan, result and observations screens end to end. A local media store provider and a
 * bitmap decoder shadow let captured or picked solid-colour photos reach the crop screen as real
 * pixels. Before each test, startApp resets the database and breed repository singletons,
 * registers the media provider, grants the permissions and launches main. Helpers chain the user's
 * steps: scan picks a gallery file, then classify crops it, chooses a model in the dialog and
 * waits for the result fragment. Checks read text, list labels and the centre pixel of views,
 * compared with the centre pixel of bundled asset images.
 */
package com.mm.dogidentifier;

import static com.mm.dogidentifier.LoginJobsTest.text;
import static com.mm.dogidentifier.ShellJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.mm.dogidentifier.database.ApplicationDataBase;
import com.mm.dogidentifier.feed.main.post.createPost.CreatePostActivity;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.repositories.BreedRepository;
import com.mm.dogidentifier.ui.CroppingActivity;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.ui.ResultActivity;
import com.mm.dogidentifier.ui.ResultDescriptionActivity;
import com.mm.dogidentifier.ui.fragments.ObservationsFragment;
import com.mm.dogidentifier.ui.fragments.ScanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * B and C: identify a dog from a camera photo or a gallery image (crop, model, best matches, breed details,
 * favourites, community help, paywall, cross-promotion), then the history and favourites lists.
 * Photos are plain colours; the classifier stand-in ranks them: tan is a beagle (95%), yellow a beagle at 49%,
 * red is not a dog (BUTTERFLY model), white a poodle (INSECT model).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = IdentifyJobsTest.MediaBitmaps.class)
public class IdentifyJobsTest {

    /**
     * Full-alpha ARGB, so it compares directly with the pixel that centre returns.
     */
    private static final int TAN = 0xFFD2B48C;

    /** The device's media store, as far as the camera needs it: an entry per photo, its file, its DATA column. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Files are kept in insert order, and an entry's id is its 1-based position in this list,
         * which query turns back into an index.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is named from the TITLE value, so two inserts with the same title share one
            // file.
            File file = new File(getContext().getCacheDir(), values.getAsString(MediaStore.Images.Media.TITLE) + ".png");
            files.add(file);
            // The first insert gets id 1 and maps to files.get(0).
            Uri entry = ContentUris.withAppendedId(uri, files.size());
            // the entry's bytes are the file's (a ParcelFileDescriptor can't be opened on this JVM)
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(entry, () -> open(file));
            return entry;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Only the DATA column is returned, whatever the projection asks for; an id never
            // inserted throws IndexOutOfBoundsException.
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri) - 1).getAbsolutePath()});
            return cursor;
        }

        /**
         * The checked exception is wrapped because the stream supplier can't throw one.
         */
        private static InputStream open(File file) {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every entry is reported as PNG.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Entries are never removed; the file list only grows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The platform's MediaStore.Images.Media.getBitmap, which decodes the image (Robolectric's gives a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // BitmapFactory.decodeStream returns null for bytes it can't decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private Application app;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // history and favourites start empty: a fresh database in this run's data folder
        for (Class<?> type : new Class<?>[]{ApplicationDataBase.class, BreedRepository.class}) {
            // Must happen before launch, so the app opens neither object left over from an earlier
            // test.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // "media" is MediaStore's authority, so MediaStore URIs resolve to MediaStoreHost.
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        // the user allows what the scan screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.startBackend();
        main = (MainActivity) AppHost.launch();
    }

    @Test
    public void b1_cameraPhoto_isCroppedAndIdentified() throws Exception {
        tab(R.id.menu_scan, ScanFragment.class);
        // The tap starts the camera intent at once.
        tap(main, R.id.constraintLayout_main_takePicture);
        // Its EXTRA_OUTPUT is an entry the app inserted into MediaStoreHost.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo where it was asked to
        try (OutputStream out = new FileOutputStream(pathOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            photo(TAN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo is already at the output location, so an empty result intent is enough.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Activity crop = AppHost.follow(main);
        assertTrue(crop instanceof CroppingActivity);
        AppCompatActivity result = classify(crop, R.id.button_model_butterfly);
        assertEquals("beagle", text(result, R.id.textView_results_favouiteTitle));
        assertEquals("95% match", text(result, R.id.textView_results_favouritePercentage));
        RecyclerView others = result.findViewById(R.id.recyclerView);
        // Two further matches are listed below the best one.
        assertEquals(2, others.getAdapter().getItemCount());
        // The paywall dialog covers the result, so it is closed before the screenshot.
        closePaywall();
        AppHost.screenshot(result, "ad-b1-result");
    }

    @Test
    public void b2_galleryImage_refusesOtherFilesAndBigOnes() throws Exception {
        tab(R.id.menu_scan, ScanFragment.class);
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "a dog".getBytes(StandardCharsets.UTF_8));
        // A non-image file leaves the user on main with a toast.
        assertSame(main, pick(Uri.fromFile(notes)));
        assertEquals("This file is not an image.", ShadowToast.getTextOfLatestToast());
        File huge = new File(app.getCacheDir(), "huge.png");
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            // 11 MiB of zero bytes, too big to be accepted, so it is rejected with its own toast.
            file.setLength(11 * 1024 * 1024);
        }
        assertSame(main, pick(Uri.fromFile(huge)));
        assertEquals("The image file is too big.", ShadowToast.getTextOfLatestToast());
        // A real white PNG passes both checks and opens the crop screen.
        Activity crop = pick(Uri.fromFile(pngFile("white.png", Color.WHITE)));
        assertTrue(crop instanceof CroppingActivity);
        AppCompatActivity result = classify(crop, R.id.button_model_insect);
        assertEquals("poodle", text(result, R.id.textView_results_favouiteTitle));
        assertEquals("69% match", text(result, R.id.textView_results_favouritePercentage));
    }

    @Test
    public void b3_notADog_showsItsDialogAndIsKeptInHistory() throws Exception {
        AppCompatActivity result = scan(Color.RED, R.id.button_model_butterfly);
        // A red photo with the butterfly model yields the not-a-dog dialog, and the result card
        // stays invisible.
        AlertDialog notADog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not a dog", shadowOf(notADog).getTitle().toString());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.mainCardConstraintLayout).getVisibility());
        // The neutral button finishes the result screen and leads back to main.
        press(notADog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(result.isFinishing());
        // main is reassigned because the helpers below act on the screen now shown.
        main = (MainActivity) AppHost.follow(result);
        assertEquals(List.of("Not a dog"), labels(observations(1), R.id.recyclerView_history_mainView));
    }

    @Test
    public void b4_heart_addsTheTopMatchToFavourites() throws Exception {
        AppCompatActivity result = scan(TAN, R.id.button_model_butterfly);
        closePaywall();
        // The heart stores the top match as a favourite.
        tap(result, R.id.imageButton_results_favourite);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // Lets the favourite's save finish before the next scan reads it.
        AppHost.settle();
        result.finish();
        // the next beagle shows the heart it already has, and the card shows the breed's first image
        result = scan(TAN, R.id.button_model_butterfly);
        android.widget.ImageView heart = result.findViewById(R.id.imageButton_results_favourite);
        // The heart's centre colour as shown; setting the brown resource must not change it, which
        // proves the brown heart was already shown.
        int shown = centre(heart);
        heart.setImageResource(R.drawable.favourite_icon_brown);
        assertEquals("brown heart", centre(heart), shown);
        assertTrue(shows(result.findViewById(R.id.imageView_main_Card), asset("images/beagle/beagle_1.png")));
    }

    @Test
    public void b5_breedDetails_showDescriptionAndGallery() throws Exception {
        AppCompatActivity result = scan(TAN, R.id.button_model_butterfly);
        closePaywall();
        // Tapping the card opens the breed details screen.
        tap(result, R.id.mainCardConstraintLayout);
        Activity details = AppHost.follow(result);
        assertTrue(details instanceof ResultDescriptionActivity);
        assertEquals("Beagle", text(details, R.id.textView_description_title));
        assertTrue(text(details, R.id.textView_description_text).startsWith("The Beagle is a small, sturdy scent hound"));
        assertTrue(shows(details.findViewById(R.id.imageView_gallery_toolbarBackground), asset("images/beagle/beagle_1.png")));
        ((TabLayout) details.findViewById(R.id.tabbed_layout)).getTabAt(1).select();
        AppHost.settle();
        RecyclerView gallery = details.findViewById(R.id.recyclerView_gallery);
        // Two images in the beagle gallery.
        assertEquals(2, gallery.getChildCount());
        assertTrue(shows(gallery.getChildAt(1), asset("images/beagle/beagle_2.png")));
        AppHost.screenshot(details, "ad-b5-gallery");
        // the second match opens its own breed
        details.finish();
        ((RecyclerView) result.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals("Not a dog", text(AppHost.follow(result), R.id.textView_description_title));
    }

    @Test
    public void b6_communityHelp_asksToSignInThenOpensThePostWithThePhoto() throws Exception {
        AppCompatActivity result = scan(Color.YELLOW, R.id.button_model_butterfly);
        // Yellow scores 49%, and the community help dialog is shown; while signed out, its yes
        // leads to sign-in.
        assertEquals("49% match", text(result, R.id.textView_results_favouritePercentage));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.yesTextView).performClick();
        Activity login = AppHost.follow(result);
        assertTrue(login instanceof LoginUserActivity);
        tap(login, R.id.googleSignInButton);
        Intent picker = shadowOf(login).getNextStartedActivity();
        // The picker result carries email and displayName extras, which is all the sign-in needs.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("email", "dora@mail.example").putExtra("displayName", "Dora"));
        // The sign-in screen closes itself once it has the account.
        assertTrue(AppHost.until(login::isFinishing, 5000));
        // signed in, the user asks again from a new result
        result = scan(Color.YELLOW, R.id.button_model_butterfly);
        // Skip closes the automatic dialog, so the help request is made from the result screen's
        // own link instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.skipTextView).performClick();
        closePaywall();
        tap(result, R.id.ask_About_Dog_TextView);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seek community help", shadowOf(ask).getTitle().toString());
        // Confirming opens the post screen with the photo already in its image view.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        Activity post = AppHost.follow(result);
        assertTrue(String.valueOf(post), post instanceof CreatePostActivity);
        assertNotEquals(null, ((android.widget.ImageView) post.findViewById(R.id.imageView)).getDrawable());
        AppHost.screenshot(post, "ad-b6-post");
    }

    @Test
    public void b7_paywall_staysUnpaidAndClosingUnblurs() throws Exception {
        AppCompatActivity result = scan(TAN, R.id.button_model_butterfly);
        View blur = result.findViewById(R.id.blur_layout);
        assertEquals(View.VISIBLE, blur.getVisibility());
        Dialog offer = ShadowDialog.getLatestDialog();
        AppHost.screenshot(offer.getWindow().getDecorView(), "ad-b7-offer");
        // Choosing the monthly plan does not complete a purchase: the offer stays and the blur
        // remains.
        offer.findViewById(R.id.forMonthView).performClick();
        AppHost.settle();
        assertTrue(offer.isShowing());
        assertEquals(View.VISIBLE, blur.getVisibility());
        // Closing the offer hides the blur, even unpaid.
        offer.findViewById(R.id.close_btn).performClick();
        assertFalse(offer.isShowing());
        assertEquals(View.GONE, blur.getVisibility());
        // The ads-free flag stays false because nothing was bought.
        assertFalse(PreferenceManager.getInstance(app).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE));
    }

    @Test
    public void b8_crossPromotion_showsAndOpensTheNodeForTheScanCount() throws Exception {
        // three promoted apps, put in the database as the console would
        for (int i = 0; i < 3; i++) {
            Map<String, Object> node = new HashMap<>();
            node.put("reference_application_link", "https://play.google.com/store/apps/details?id=promo.app" + i);
            // The third app's image differs from the first two, so the screen shows which app was
            // chosen.
            node.put("reference_application_gif_link", "file:///android_asset/images/pug/pug_" + (i == 2 ? 2 : 1) + ".png");
            FirebaseDatabase.getInstance().getReference("cross-promotion").child("app" + i).setValue(node);
        }
        tab(R.id.menu_scan, ScanFragment.class);
        // first scan screen of this start: an odd count, so the third app
        assertTrue(shows(main.findViewById(R.id.promotionAdsView), asset("images/pug/pug_2.png")));
        tap(main, R.id.promotionAdsView);
        assertEquals("https://play.google.com/store/apps/details?id=promo.app2", shadowOf(main).getNextStartedActivity().getDataString());
        // A second scan screen gives an even count, and the first app is shown instead.
        tab(R.id.menu_scan, ScanFragment.class);
        assertTrue(shows(main.findViewById(R.id.promotionAdsView), asset("images/pug/pug_1.png")));
        tap(main, R.id.promotionAdsView);
        assertEquals("https://play.google.com/store/apps/details?id=promo.app0", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** B8: with two promoted apps, an odd scan count shows and opens the last of them. */
    @Test
    public void b8_crossPromotion_twoAppsOnAnOddCount() throws Exception {
        // Removes any promoted apps left from an earlier test, so only these two exist.
        FirebaseDatabase.getInstance().getReference("cross-promotion").removeValue();
        for (int i = 0; i < 2; i++) {
            Map<String, Object> node = new HashMap<>();
            node.put("reference_application_link", "https://play.google.com/store/apps/details?id=promo.app" + i);
            node.put("reference_application_gif_link", "file:///android_asset/images/pug/pug_" + (i + 1) + ".png");
            FirebaseDatabase.getInstance().getReference("cross-promotion").child("app" + i).setValue(node);
        }
        tab(R.id.menu_scan, ScanFragment.class);
        assertTrue(shows(main.findViewById(R.id.promotionAdsView), asset("images/pug/pug_2.png")));
        tap(main, R.id.promotionAdsView);
        assertEquals("https://play.google.com/store/apps/details?id=promo.app1", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void c1_history_opensAndDeletesARow() throws Exception {
        // Each result is finished at once; only its history entry matters here.
        scan(TAN, R.id.button_model_butterfly).finish();
        scan(Color.WHITE, R.id.button_model_insect).finish();
        View page = observations(1);
        RecyclerView list = page.findViewById(R.id.recyclerView_history_mainView);
        // History lists the newest first: Poodle, then Beagle.
        assertEquals(List.of("Poodle", "Beagle"), labels(page, R.id.recyclerView_history_mainView));
        // the row shows the user's own photo
        assertEquals(TAN, centre(list.getChildAt(1).findViewById(R.id.imageView_itemObservation_background)));
        list.getChildAt(0).findViewById(R.id.imageView_itemObservation_background).performClick();
        Activity details = AppHost.follow(main);
        assertEquals("Poodle", text(details, R.id.textView_description_title));
        details.finish();
        // Deleting the beagle row leaves only the poodle.
        list.getChildAt(1).findViewById(R.id.constraintLayout_itemObservations_delete).performClick();
        AppHost.settle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Poodle"), labels(page, R.id.recyclerView_history_mainView));
    }

    @Test
    public void c2_favourites_showTheirImageOpenAndDelete() throws Exception {
        AppCompatActivity result = scan(TAN, R.id.button_model_butterfly);
        closePaywall();
        tap(result, R.id.imageButton_results_favourite);
        AppHost.settle();
        result.finish();
        View page = observations(0);
        RecyclerView list = page.findViewById(R.id.recyclerView_favourites_mainView);
        assertEquals(List.of("Beagle"), labels(page, R.id.recyclerView_favourites_mainView));
        // Favourites show the breed's asset image, not the user's photo.
        assertTrue(shows(list.getChildAt(0).findViewById(R.id.imageView_itemObservation_background), asset("images/beagle/beagle_1.png")));
        AppHost.screenshot(main, "ad-c2-favourites");
        list.getChildAt(0).findViewById(R.id.imageView_itemObservation_background).performClick();
        Activity details = AppHost.follow(main);
        assertEquals("Beagle", text(details, R.id.textView_description_title));
        details.finish();
        list.getChildAt(0).findViewById(R.id.constraintLayout_itemObservations_delete).performClick();
        AppHost.settle();
        // With the only favourite deleted, the empty-state layout shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.noRecordLayout).getVisibility());
    }

    // --- the user's steps

    /** Picks a photo of one colour from the gallery and identifies it with a model. */
    private AppCompatActivity scan(int color, int model) throws IOException {
        tab(R.id.menu_scan, ScanFragment.class);
        // The file name comes from the colour's hex, so scans of one colour overwrite one file.
        Activity crop = pick(Uri.fromFile(pngFile("photo" + Integer.toHexString(color) + ".png", color)));
        return classify(crop, model);
    }

    /** Picks a file in the gallery chooser; returns the screen shown then. */
    private Activity pick(Uri file) {
        tap(main, R.id.constraintlayout_main_selectFromGallery);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser result carries the file as its data URI.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // Returns the screen the app opened next, or main when none was opened, as in the rejected
        // picks.
        return AppHost.follow(main);
    }

    /** Crops the whole photo, picks the model and waits for the best matches. */
    private static AppCompatActivity classify(Activity crop, int model) {
        tap(crop, R.id.button_cropping_crop);
        AppCompatActivity result = (AppCompatActivity) AppHost.follow(crop);
        assertTrue(result instanceof ResultActivity);
        // The model picker is the latest dialog; the button id chooses the model.
        ShadowDialog.getLatestDialog().findViewById(model).performClick();
        // The result is ready once a fragment sits in frameLayout.
        assertTrue(AppHost.until(() -> result.getSupportFragmentManager().findFragmentById(R.id.frameLayout) != null, 10000));
        AppHost.settle();
        return result;
    }

    private static void closePaywall() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Closes every showing dialog that has a close button; with none shown, nothing
            // happens.
            if (dialog.isShowing() && dialog.findViewById(R.id.close_btn) != null) dialog.findViewById(R.id.close_btn).performClick();
        }
    }

    /** Opens the Observations tab at its Favourites (0) or History (1) page; returns that page. */
    private View observations(int page) {
        tab(R.id.menu_observation, ObservationsFragment.class);
        ((TabLayout) main.findViewById(R.id.tabLayout_observations_tabLayout)).getTabAt(page).select();
        AppHost.settle();
        // Returns the list's parent, which also holds noRecordLayout for the empty check.
        return (View) main.findViewById(page == 0 ? R.id.recyclerView_favourites_mainView : R.id.recyclerView_history_mainView).getParent();
    }

    /** Opens a tab of the bottom navigation. */
    private void tab(int id, Class<?> screen) {
        Object before = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        main.findViewById(id).performClick();
        // Compared by identity, so tapping the tab already shown still waits for a new fragment,
        // as the second scan in b8 does.
        assertTrue(AppHost.until(() -> {
            Object shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            return shown != before && screen.isInstance(shown);
        }, 5000));
    }

    /** A tap whose answer is at once (no background work to wait for). */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Only runs queued main-looper tasks, with no wait for work in the background.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- reading the screen

    private static List<String> labels(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        List<String> labels = new ArrayList<>();
        // A hidden list counts as empty.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.textView_itemObervations_category);
                if (label != null) labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** Whether the view comes to show this colour at its middle (images load in the background). */
    private static boolean shows(View view, int color) {
        // Polls for up to 5 seconds, and returns false if the colour never appears.
        return AppHost.until(() -> centre(view) == color, 5000);
    }

    /** The colour at the middle of a view as drawn. */
    private static int centre(View view) {
        // A view not yet laid out reports 0, which matches no opaque colour, so shows keeps
        // waiting.
        if (view.getWidth() == 0) return 0;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Integer halves: a 600×400 view is sampled at (300, 200).
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private int asset(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // The asset's centre pixel is the colour a view showing that image should have at its
            // middle.
            return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        }
    }

    private String pathOf(Uri entry) {
        try (Cursor cursor = app.getContentResolver().query(entry, null, null, null, null)) {
            // One row only, with DATA at column 0.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static Bitmap photo(int color) {
        // 600×400, filled with one colour throughout.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return photo;
    }

    private File pngFile(String name, int color) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            photo(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertSame(Object expected, Object actual) {
        // Identity check: pick must return the very main object when no new screen opens.
        org.junit.Assert.assertSame(expected, actual);
    }
}
