/*
 * Room access to Favourite rows keyed by label: an insert that replaces, delete by key, clear all,
 * a live list and a lookup by exact label.
 */
package com.mm.dogidentifier.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mm.dogidentifier.database.entities.Favourite;

import java.util.List;

@Dao
public interface FavouriteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Favourite favourite);

    @Delete
    void delete(Favourite favourite);

    @Query("DELETE FROM Favourite")
    void deleteAllFavourites();

    @Query("SELECT * FROM Favourite")
    LiveData<List<Favourite>> getAllFavourites();

    /**
     * Matches case-sensitively, unlike the breed lookup, and returns null when no row has that
     * label.
     */
    @Query("SELECT * FROM Favourite WHERE label = :label")
    Favourite getFavourite(String label);
}
