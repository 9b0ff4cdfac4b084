package com.mm.dogidentifier.feed.models;

/**
 * A post category (filter chip): its name and the address of its image.
 */
public class Species {

    private String name;
    /**
     * Null when the node has no such key.
     */
    private String url;

    /**
     * Reads from the database use this constructor and the setters.
     */
    public Species() {
        // Default constructor required for calls to DataSnapshot.getValue(Species.class)
    }

    /**
     * For building chips in code.
     */
    public Species(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
