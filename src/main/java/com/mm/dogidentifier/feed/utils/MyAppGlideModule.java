package com.mm.dogidentifier.feed.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * The app's Glide setup, from which Glide generates GlideApp and GlideRequests in this package.
 * It lets Glide load an image straight from a StorageReference.
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds this loader after Glide's own, so StorageReference models are read through
        // FirebaseImageLoader as an InputStream; without it Glide cannot load them.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
