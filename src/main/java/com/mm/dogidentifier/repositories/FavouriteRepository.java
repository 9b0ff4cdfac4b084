/*
 * Wraps the favourites DAO so that writes and lookups run off the calling thread. Each instance
 * takes the DAO from the shared database for the given Application and caches the all-favourites
 * LiveData once. Insert, delete and delete-all start an AsyncTask and return at once, with no
 * completion signal. The existence check also starts a task, but blocks until it has a result.
 */
package com.mm.dogidentifier.repositories;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.mm.dogidentifier.database.ApplicationDataBase;
import com.mm.dogidentifier.database.dao.FavouriteDao;
import com.mm.dogidentifier.database.entities.Favourite;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class FavouriteRepository {

    private FavouriteDao favouritesDao;
    private LiveData<List<Favourite>> allFavourites;

    /**
     * Not a singleton: every instance keeps its own DAO reference and LiveData, both taken from
     * the same database instance.
     */
    public FavouriteRepository(Application application) {
        favouritesDao = ApplicationDataBase.getInstance(application).getFavouriteDao();
        allFavourites = favouritesDao.getAllFavourites();
    }

    /**
     * Returns before the row is written, so a read issued straight afterwards may not see it yet.
     */
    public void insert(Favourite favourite) {
        new InsertFavouriteAsyncTask(favouritesDao).execute(favourite);
    }

    /**
     * Also returns before the delete runs; the task only receives the Favourite object that was
     * passed in.
     */
    public void delete(Favourite favourite) {
        new DeleteFavouriteAsyncTask(favouritesDao).execute(favourite);
    }

    public void deleteAllFavourites() {
        new DeleteAllFavouritesAsyncTask(favouritesDao).execute();
    }

    /**
     * Returns true only when the DAO finds a row for breedName. A missing row, a failed task and
     * an interrupted wait all give false, so an error looks the same as "not a favourite".
     */
    public boolean getFavourite(String breedName) {
        CheckFavouritesListAsyncTask checkFavouritesListAsyncTask = new CheckFavouritesListAsyncTask(favouritesDao);
        Favourite favourite = null;
        try {
            favourite = checkFavouritesListAsyncTask.execute(breedName).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return favourite != null;
    }

    public LiveData<List<Favourite>> getAllFavourites() {
        return allFavourites;
    }

    /**
     * The nested tasks are static and hold just the DAO, so a running task keeps no reference to
     * the repository.
     */
    private static class CheckFavouritesListAsyncTask extends AsyncTask<String, Void, Favourite> {

        FavouriteDao favouritesDao;

        public CheckFavouritesListAsyncTask(FavouriteDao favouritesDao) {
            this.favouritesDao = favouritesDao;
        }

        @Override
        protected Favourite doInBackground(String... breedName) {
            return favouritesDao.getFavourite(breedName[0]);
        }
    }

    /**
     * Takes no input; deleteAllFavourites calls execute() with no arguments.
     */
    private static class DeleteAllFavouritesAsyncTask extends AsyncTask<Void, Void, Void> {

        FavouriteDao favouritesDao;

        public DeleteAllFavouritesAsyncTask(FavouriteDao favouritesDao) {
            this.favouritesDao = favouritesDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            favouritesDao.deleteAllFavourites();
            return null;
        }
    }

    private static class DeleteFavouriteAsyncTask extends AsyncTask<Favourite, Void, Void> {

        FavouriteDao favouritesDao;

        public DeleteFavouriteAsyncTask(FavouriteDao favouritesDao) {
            this.favouritesDao = favouritesDao;
        }

        @Override
        protected Void doInBackground(Favourite... favourites) {
            favouritesDao.delete(favourites[0]);
            return null;
        }
    }

    private static class InsertFavouriteAsyncTask extends AsyncTask<Favourite, Void, Void> {

        private FavouriteDao favouritesDao;

        public InsertFavouriteAsyncTask(FavouriteDao favouritesDao) {
            this.favouritesDao = favouritesDao;
        }

        @Override
        protected Void doInBackground(Favourite... favourites) {
            favouritesDao.insert(favourites[0]);
            return null;
        }
    }
}
