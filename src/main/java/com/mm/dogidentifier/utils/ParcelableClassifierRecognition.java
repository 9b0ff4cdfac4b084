/*
 * Writes the title and then the confidence into a parcel. The parcel constructor reads them back
 * in that same order, so the two methods must change together.
 */
package com.mm.dogidentifier.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One classifier answer, a label with its confidence, that can travel in an Intent.
 */
public class ParcelableClassifierRecognition implements Parcelable {

    private String title;
    private float confidence;

    public ParcelableClassifierRecognition(String title, float confidence) {
        this.title = title;
        this.confidence = confidence;
    }

    /**
     * The read order must match writeToParcel; swapping the two reads would misread the data.
     */
    protected ParcelableClassifierRecognition(Parcel in) {
        title = in.readString();
        confidence = in.readFloat();
    }

    /**
     * Android finds this field by its name, so it must stay public, static and called CREATOR.
     */
    public static final Creator<ParcelableClassifierRecognition> CREATOR = new Creator<ParcelableClassifierRecognition>() {
        @Override
        public ParcelableClassifierRecognition createFromParcel(Parcel in) {
            return new ParcelableClassifierRecognition(in);
        }

        @Override
        public ParcelableClassifierRecognition[] newArray(int size) {
            return new ParcelableClassifierRecognition[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeFloat(confidence);
    }
}
