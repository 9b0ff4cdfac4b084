/*
 * Carries four fields through a parcel in the fixed order label, link, value, image list. Only the
 * label and the image list have getters, which is what GalleryFragment reads.
 */
package com.mm.dogidentifier.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One identification result (label, score and the breed's image files) passed to the detail
 * screen in an Intent.
 */
public class ParcelableResult implements Parcelable {

    private String label;
    private String link;
    private String value;
    private List<String> imageUrls;

    public ParcelableResult(String label, String link, String value, List<String> imageUrls) {
        this.label = label;
        this.link = link;
        this.value = value;
        this.imageUrls = imageUrls;
    }

    /**
     * These reads must follow the same order as writeToParcel below.
     */
    protected ParcelableResult(Parcel in) {
        label = in.readString();
        link = in.readString();
        value = in.readString();
        // A null list written by writeStringList comes back as null here, and GalleryAdapter then
        // shows an empty grid.
        imageUrls = in.createStringArrayList();
    }

    public static final Creator<ParcelableResult> CREATOR = new Creator<ParcelableResult>() {
        @Override
        public ParcelableResult createFromParcel(Parcel in) {
            return new ParcelableResult(in);
        }

        @Override
        public ParcelableResult[] newArray(int size) {
            return new ParcelableResult[size];
        }
    };

    public String getLabel() {
        return label;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(link);
        dest.writeString(value);
        dest.writeStringList(imageUrls);
    }
}
