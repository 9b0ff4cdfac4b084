/*
 * Room access to History rows: insert with an id Room assigns, delete of one row, and a LiveData
 * list that Room keeps current.
 */
package com.mm.dogidentifier.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.mm.dogidentifier.database.entities.History;

import java.util.List;

@Dao
public interface HistoryDao {

    @Insert
    void insert(History history);

    @Delete
    void delete(History history);

    // Newest first.
    @Query("SELECT * FROM History ORDER BY id DESC")
    LiveData<List<History>> getAllHistory();
}
