package com.mm.dogidentifier.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * One identification the user made: the top label, its score, the photo and the breed's image
 * files. Ids grow with each save, so the newest row has the largest id.
 */
@Entity
public class History {

    /**
     * The constructor leaves this at 0, so Room assigns the next id on insert. getAllHistory sorts
     * by it, newest first.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String label;
    private String value;
    private String uri;
    /**
     * Stored as JSON text through a List converter.
     */
    private List<String> allImageUrl;

    public History(String label, String value, String uri, List<String> allImageUrl) {
        this.label = label;
        this.value = value;
        this.uri = uri;
        this.allImageUrl = allImageUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getUri() {
        return uri;
    }

    public List<String> getAllImageUrl() {
        return allImageUrl;
    }
}
