/*
 * Room access to the Breed table: a bulk insert, a LiveData of all breeds, and a single lookup by
 * name that ignores case.
 */
package com.mm.dogidentifier.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mm.dogidentifier.database.entities.Breed;

import java.util.List;

@Dao
public interface BreedDao {

    /**
     * A row whose name already exists is overwritten, so inserting the same list twice leaves one
     * row per breed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Breed> breeds);

    @Query("SELECT * FROM Breed")
    LiveData<List<Breed>> getAllBreeds();

    // Labels reach here as listed ("beagle") or capitalised ("Beagle").
    @Query("SELECT * FROM Breed WHERE name = :name COLLATE NOCASE")
    Breed getBreed(String name);
}
