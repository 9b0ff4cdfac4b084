/*
 * Tests for the Room-backed repositories and view models under Robolectric. Each test inserts
 * history or favourite rows, or lets the breed table fill, then reads the rows back through
 * LiveData with awaitSize. awaitSize keeps the main looper running until the list reaches the
 * expected size. After each test, resetSingletons closes the database and clears the cached
 * database and breed repository, so the next test builds them again for its own application.
 */
package com.mm.dogidentifier.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.database.entities.Breed;
import com.mm.dogidentifier.database.entities.Favourite;
import com.mm.dogidentifier.database.entities.History;
import com.mm.dogidentifier.repositories.BreedRepository;
import com.mm.dogidentifier.repositories.FavouriteRepository;
import com.mm.dogidentifier.repositories.HistoryRepository;
import com.mm.dogidentifier.ui.viewmodels.FavouriteViewModel;
import com.mm.dogidentifier.ui.viewmodels.HistoryViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The Room data layer as the screens use it: history, favourites and the breed table.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @After
    public void resetSingletons() throws Exception {
        // Each test runs with a fresh application and data folder, while these singletons live on.
        ApplicationDataBase.getInstance(App.getInstance()).close();
        // Both classes cache themselves in a static field named instance. Clearing it makes the
        // next getInstance build a new one. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException and the teardown fails.
        for (Class<?> type : new Class<?>[]{ApplicationDataBase.class, BreedRepository.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // The target object is null because the field is static.
            field.set(null, null);
        }
    }

    @Test
    public void historyIsListedNewestFirst() throws Exception {
        HistoryRepository repository = new HistoryRepository(App.getInstance());
        repository.insert(new History("Beagle", "0.91", "file:///beagle.jpg", Arrays.asList("1.jpg", "2.jpg")));
        repository.insert(new History("Pug", "0.62", "file:///pug.jpg", Arrays.asList("3.jpg")));

        // The rows are read through the view model, so the newest-first order is checked on the
        // same query the screens observe. Polling until two rows appear also covers inserts that
        // finish off the calling thread.
        List<History> rows = awaitSize(new HistoryViewModel(App.getInstance()).getAllHistory(), 2);
        // Pug was inserted second, so it must come first.
        assertEquals("Pug", rows.get(0).getLabel());
        assertEquals("Beagle", rows.get(1).getLabel());
        assertEquals("0.91", rows.get(1).getValue());
        // The image list must come back intact, element for element, after storage.
        assertEquals(Arrays.asList("1.jpg", "2.jpg"), rows.get(1).getAllImageUrl());

        repository.delete(rows.get(0));
        // Waiting for exactly one row makes the LiveData show the delete before the remaining
        // label is checked.
        assertEquals("Beagle", awaitSize(repository.getAllHistory(), 1).get(0).getLabel());
    }

    @Test
    public void favouriteIsFoundByItsLabel() throws Exception {
        FavouriteRepository repository = new FavouriteRepository(App.getInstance());
        repository.insert(new Favourite("Beagle", null, "0.91", Arrays.asList("1.jpg")));
        // Marking it again replaces the row.
        repository.insert(new Favourite("Beagle", null, "0.95", Arrays.asList("1.jpg")));

        // This is a direct lookup that returns whether a row with that label exists. It is called
        // right after the inserts, so they must already be visible to it.
        assertTrue(repository.getFavourite("Beagle"));
        assertFalse(repository.getFavourite("Pug"));
        // One row after two inserts with the same label shows the second insert replaced the
        // first. The value 0.95 shows the newer row won.
        List<Favourite> favourites = awaitSize(new FavouriteViewModel(App.getInstance()).getAllFavourite(), 1);
        assertEquals("0.95", favourites.get(0).getValue());

        repository.deleteAllFavourites();
        assertFalse(repository.getFavourite("Beagle"));
    }

    @Test
    public void breedTableIsFilledFromDogsDetailJson() throws Exception {
        BreedRepository repository = BreedRepository.getInstance();
        // awaitSize matches the size exactly, so this fails with a timeout unless the filled table
        // holds exactly ten breeds.
        awaitSize(repository.getAllBreeds(), 10);

        // Screens pass the label as listed or capitalised.
        Breed beagle = repository.getBreed("Beagle");
        assertNotNull(beagle);
        assertTrue(beagle.getDescription().contains("Beagle"));
        // A label that is not a breed must still give a non-null Breed.
        assertNotNull(repository.getBreed("Not a dog"));
    }

    /**
     * Observes the LiveData, running the main looper until it holds a list of the given size.
     */
    private static <T> List<T> awaitSize(LiveData<List<T>> liveData, int size) throws InterruptedException {
        // The empty observer keeps the LiveData active, because Room only runs the query while the
        // LiveData is observed. The observer is never removed.
        liveData.observeForever(list -> {
        });
        // There are at most 100 rounds of 50 ms each, roughly 5 s in total.
        for (int i = 0; i < 100; i++) {
            // Running the queued main-thread tasks delivers values posted from background threads
            // to the LiveData.
            shadowOf(Looper.getMainLooper()).idle();
            List<T> list = liveData.getValue();
            // Only an exact size returns. A longer or shorter list keeps the loop polling.
            if (list != null && list.size() == size) {
                return list;
            }
            Thread.sleep(50);
        }
        fail("expected " + size + " rows, got " + liveData.getValue());
        // This line is never reached, because fail throws. It is there only because the method
        // must return a value.
        return null;
    }
}
