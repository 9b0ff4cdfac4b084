/*
 * Room entity whose only column is an id; Room assigns the id on insert while it is left at 0.
 */
package com.mm.dogidentifier.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A breed characteristic.
 */
@Entity
public class Characteristic {

    @PrimaryKey(autoGenerate = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
