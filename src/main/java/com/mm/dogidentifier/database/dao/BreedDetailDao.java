/*
 * Empty Room DAO; it declares no queries, so it offers no operations.
 */
package com.mm.dogidentifier.database.dao;

import androidx.room.Dao;

@Dao
public interface BreedDetailDao {
}
