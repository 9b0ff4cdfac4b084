/*
 * Asks a new repository for the favourites LiveData once, in the constructor. Every getter call
 * returns that same instance, so observers attached again after rotation share one source.
 */
package com.mm.dogidentifier.ui.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.mm.dogidentifier.database.entities.Favourite;
import com.mm.dogidentifier.repositories.FavouriteRepository;

import java.util.List;

/**
 * Keeps the favourites list for the Favourites tab across configuration changes.
 */
public class FavouriteViewModel extends AndroidViewModel {

    private LiveData<List<Favourite>> allFavourite;

    public FavouriteViewModel(@NonNull Application application) {
        super(application);
        allFavourite = new FavouriteRepository(application).getAllFavourites();
    }

    public LiveData<List<Favourite>> getAllFavourite() {
        return allFavourite;
    }
}
