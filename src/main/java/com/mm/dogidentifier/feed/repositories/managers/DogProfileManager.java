/*
 * Forwards dog-profile operations to a shared DogProfileInteractor. It saves a profile together
 * with its image, turns image paths into Firebase Storage references for Glide to load, and reads
 * either one profile or a user's list of profiles. The list read and the live single-dog read
 * return their ValueEventListener so the caller can keep it and detach it later. getDogSingleValue
 * returns nothing.
 */
package com.mm.dogidentifier.feed.repositories.managers;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.mm.dogidentifier.feed.models.DogProfile;
import com.mm.dogidentifier.feed.repositories.interactors.DogProfileInteractor;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDogProfileChangedListener;
import com.mm.dogidentifier.feed.utils.GlideRequests;
import com.mm.dogidentifier.feed.utils.ImageUtil;

public class DogProfileManager extends FirebaseListenersManager {

    private static final String TAG = DogProfileManager.class.getSimpleName();

    private Context context;

    private DogProfileInteractor interactor;

    private static DogProfileManager instance;

    /**
     * Lazily creates one shared instance. The context from the first call is the one kept, and
     * later calls ignore their argument.
     */
    public static DogProfileManager getInstance(Context context) {
        if(instance == null)
            instance = new DogProfileManager(context);

        return instance;
    }

    public DogProfileManager(Context context) {
        this.context = context;
        this.interactor = DogProfileInteractor.getInstance(context);
    }



    public void CreateOrUpdateDogProfileWithImage(Uri imageUri, DogProfile dogProfile, DogProfileInteractor.PostUploadListener uploadListener) {
        interactor.createOrUpdateDogProfileWithImage(imageUri,dogProfile,uploadListener);
    }

    /**
     * The path is first turned into a storage reference by getImageStorageRef, then ImageUtil
     * loads that reference into the view through the given Glide request manager.
     */
    public void loadImage(GlideRequests imageRequests, final String imagePath, ImageView imageView){
        ImageUtil.loadImageOfDogProfile(imageRequests, getImageStorageRef(imagePath), imageView);
    }

    public StorageReference getImageStorageRef(String imagePath){
        return interactor.getStorageReference(imagePath);
    }


    public ValueEventListener getDogsList(OnDataChangedListener<DogProfile> listener,String userId) {
        return interactor.getDogsList(listener,userId);
    }

    public ValueEventListener getDog(String dogId,OnDogProfileChangedListener listener) {
        return interactor.getDog(dogId,listener);
    }

    public void getDogSingleValue(String dogId,OnDogProfileChangedListener onDataChangedListener) {
        interactor.getDogSingleValue(dogId,onDataChangedListener);
    }


}
