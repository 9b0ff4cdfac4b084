package com.mm.dogidentifier.retrofit;

/**
 * Image search service on the RapidAPI host (Common.getImagesSearchServices). No endpoint of it is
 * called by the app.
 */
public interface RapidImageSearchServices {
}
