/*
 * Fetches the history LiveData from a new repository once, at construction. The getter hands back
 * that same instance to each observer, including ones attached again after rotation.
 */
package com.mm.dogidentifier.ui.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.mm.dogidentifier.database.entities.History;
import com.mm.dogidentifier.repositories.HistoryRepository;

import java.util.List;

/**
 * Keeps the history list for the History tab across configuration changes.
 */
public class HistoryViewModel extends AndroidViewModel {

    private LiveData<List<History>> allHistory;

    public HistoryViewModel(@NonNull Application application) {
        super(application);
        allHistory = new HistoryRepository(application).getAllHistory();
    }

    public LiveData<List<History>> getAllHistory() {
        return allHistory;
    }
}
