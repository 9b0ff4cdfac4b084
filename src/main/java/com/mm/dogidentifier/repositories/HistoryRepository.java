/*
 * Repository over the history DAO taken from the ApplicationDataBase singleton. The LiveData list
 * is fetched once in the constructor and the same object is returned on every call, so observers
 * see later inserts and deletes through it. Each write builds a fresh AsyncTask, since an
 * AsyncTask can run only once, and hands it a single History.
 */
package com.mm.dogidentifier.repositories;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.mm.dogidentifier.database.ApplicationDataBase;
import com.mm.dogidentifier.database.dao.HistoryDao;
import com.mm.dogidentifier.database.entities.History;

import java.util.List;

/**
 * Wraps HistoryDao so writes run on AsyncTask background threads; the list comes as LiveData,
 * newest first.
 */
public class HistoryRepository {

    private HistoryDao historyDao;
    private LiveData<List<History>> allHistory;

    public HistoryRepository(Application application) {
        historyDao = ApplicationDataBase.getInstance(application).getHistoryDao();
        allHistory = historyDao.getAllHistory();
    }

    public void insert(History history) {
        new InsertHistoryAsyncTask(historyDao).execute(history);
    }

    public void delete(History history) {
        new DeleteHistoryAsyncTask(historyDao).execute(history);
    }

    public LiveData<List<History>> getAllHistory() {
        return allHistory;
    }

    /**
     * Static nested class, so the task holds no reference to the repository, only to the DAO.
     */
    private static class InsertHistoryAsyncTask extends AsyncTask<History, Void, Void> {

        private HistoryDao historyDao;

        public InsertHistoryAsyncTask(HistoryDao historyDao) {
            this.historyDao = historyDao;
        }

        @Override
        protected Void doInBackground(History... histories) {
            // Only the first argument is used; insert and delete each pass exactly one History.
            historyDao.insert(histories[0]);
            return null;
        }
    }

    private static class DeleteHistoryAsyncTask extends AsyncTask<History, Void, Void> {

        private HistoryDao historyDao;

        public DeleteHistoryAsyncTask(HistoryDao historyDao) {
            this.historyDao = historyDao;
        }

        @Override
        protected Void doInBackground(History... histories) {
            historyDao.delete(histories[0]);
            return null;
        }
    }
}
