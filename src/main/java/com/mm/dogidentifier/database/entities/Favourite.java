package com.mm.dogidentifier.database.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * A breed the user marked as favourite; the label is the key, so marking it again replaces the
 * row.
 */
@Entity
public class Favourite {

    @PrimaryKey
    @NonNull
    private String label;
    private String imageLink;
    private String value;
    /**
     * Room cannot store a List column on its own; it needs a registered converter such as those in
     * BreedDetail.
     */
    private List<String> imageUrls;

    public Favourite(@NonNull String label, String imageLink, String value, List<String> imageUrls) {
        this.label = label;
        this.imageLink = imageLink;
        this.value = value;
        this.imageUrls = imageUrls;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getValue() {
        return value;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
