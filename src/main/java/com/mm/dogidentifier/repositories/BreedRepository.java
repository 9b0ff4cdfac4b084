/*
 * Gives app code one shared access point to breed rows in the local database. A lazily created
 * singleton holds the breed DAO and exposes the all-breeds LiveData, which is fetched once in the
 * constructor. Single-breed lookups run the DAO query on an AsyncTask and block until it returns.
 */
package com.mm.dogidentifier.repositories;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.database.ApplicationDataBase;
import com.mm.dogidentifier.database.dao.BreedDao;
import com.mm.dogidentifier.database.entities.Breed;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class BreedRepository {

    private static BreedRepository instance;

    private BreedDao breedDao;
    private LiveData<List<Breed>> allBreeds;

    /**
     * Created on the first call, so App.getInstance() must already be available, because the
     * constructor opens the database through it.
     */
    public static BreedRepository getInstance() {
        if (instance == null) {
            instance = new BreedRepository();
        }
        return instance;
    }

    private BreedRepository() {
        breedDao = ApplicationDataBase.getInstance(App.getInstance()).getBreedDao();
        allBreeds = breedDao.getAllBreeds();
    }

    /**
     * Waits on the background query with get(), so the caller blocks. Returns null when no row
     * matches, or when the task fails or the wait is interrupted.
     */
    public Breed getBreed(String breedKey) {
        getBreedAsyncTask getBreedAsyncTask = new getBreedAsyncTask(breedDao);
        Breed breed = null;
        try {
            breed = getBreedAsyncTask.execute(breedKey).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return breed;
    }

    public LiveData<List<Breed>> getAllBreeds() {
        return allBreeds;
    }

    private static class getBreedAsyncTask extends AsyncTask<String, Void, Breed> {
        BreedDao breedDao;

        public getBreedAsyncTask(BreedDao breedDao) {
            this.breedDao = breedDao;
        }

        @Override
        protected Breed doInBackground(String... breedKeys) {
            // Only the first key is queried; any extra keys are ignored.
            return breedDao.getBreed(breedKeys[0]);
        }
    }

}
