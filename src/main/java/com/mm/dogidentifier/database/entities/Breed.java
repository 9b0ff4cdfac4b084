/*
 * Room entity keyed by breed name, with an optional description text.
 */
package com.mm.dogidentifier.database.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A breed and its description, one per classifier label, read from assets/dogsDetail.json.
 */
@Entity
public class Breed {

    @PrimaryKey
    @NonNull
    private String name = "";
    private String description;

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
