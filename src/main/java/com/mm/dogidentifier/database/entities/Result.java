/*
 * Holds one result entry: a link, label, value, family and a list of image URLs, all set together
 * in the constructor. Afterwards only the image list can be replaced; the other fields can only be
 * read through getters.
 */
package com.mm.dogidentifier.database.entities;

import java.util.List;

public class Result {
    private String link;
    private String label;
    private String value;
    private String family;
    private List<String> imageUrlsList;

    /**
     * Stores each argument as given, with no null checks.
     */
    public Result(String link, String label, String value, String family, List<String> imageUrlsList) {
        this.link = link;
        this.label = label;
        this.value = value;
        this.family = family;
        this.imageUrlsList = imageUrlsList;
    }


    public List<String> getImageUrlsList() {
        return imageUrlsList;
    }

    public void setImageUrlsList(List<String> imageUrlsList) {
        this.imageUrlsList = imageUrlsList;
    }

    public String getLink() {
        return link;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getFamily() {
        return family;
    }
}
