/*
 * Stores dog profiles under "dogs" in the Firebase Realtime Database and their images in storage,
 * both through the shared DatabaseHelper. To save with an image, the code first makes sure the
 * profile has an id, uploads the image under a title derived from that id, and only on upload
 * success sets imageTitle and the signed-in user as author before writing the record. Reads come
 * in three forms: a live list of one author's dogs, parsed field by field from the raw map, and a
 * live or one-shot single record. The single-record forms deliver a profile only when the required
 * keys are present. Live listeners are registered with the helper so they can be detached later.
 */
package com.mm.dogidentifier.feed.repositories.interactors;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.feed.models.DogProfile;
import com.mm.dogidentifier.feed.repositories.managers.helpers.DatabaseHelper;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDogProfileChangedListener;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DogProfileInteractor {

    private static final String TAG = DogProfileInteractor.class.getSimpleName();

    /**
     * Cached by getInstance, but the constructor is public, so code that calls it directly gets a
     * separate instance.
     */
    private static DogProfileInteractor instance;

    private Context context;
    private DatabaseHelper databaseHelper;

    public static DogProfileInteractor getInstance(Context context) {
        if (instance == null) {
            instance = new DogProfileInteractor(context);
        }
        return instance;
    }

    public DogProfileInteractor(Context context) {
        this.context = context;

        databaseHelper = ApplicationHelper.getDatabaseHelper();
    }

    public String generateDogProfileId() {
        // push() creates a unique, time-ordered key on the client without writing anything to the
        // database.
        return databaseHelper.getDatabaseReference().child("dogs").push().getKey();
    }

    /**
     * The multi-path update replaces the whole record at /dogs/<id> with toMap's values. The id
     * must already be set, and the result of the write is not observed.
     */
    public void createOrUpdateDogProfile(DogProfile dogProfile) {
        try {
            Map<String, Object> postValues = dogProfile.toMap();
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("/dogs/" + dogProfile.getId(), postValues);
            databaseHelper.getDatabaseReference().updateChildren(childUpdates);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void createOrUpdateDogProfileWithImage(Uri imageUri, DogProfile dogProfile, PostUploadListener listener) {
        DatabaseHelper databaseHelper = ApplicationHelper.getDatabaseHelper();

        // The id is assigned before the upload so that the image title and the record path both
        // derive from the same id.
        if (dogProfile.getId() == null) {
            String id = generateDogProfileId();
            dogProfile.setId(id);
        }

        String imageTitle = ImageUtil.generateDogProfileImageTitle(dogProfile.getId());
        UploadTask uploadTask = databaseHelper.uploadImage(imageUri, imageTitle);

        // When the helper returns no upload task, nothing is uploaded or written and neither
        // listener method is called.
        if (uploadTask != null) {
            uploadTask.addOnFailureListener(exception -> listener.onFailed(exception.getMessage()));
            uploadTask.addOnSuccessListener(taskSnapshot -> {
                        dogProfile.setImageTitle(imageTitle);
                        // requireNonNull throws if no user is signed in, and it does so before the
                        // record is written and before onUploaded runs.
                        dogProfile.setAuthorId(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());

                        createOrUpdateDogProfile(dogProfile);
                        // Runs right after the database write is issued, without waiting for it to
                        // complete; the value passed is the image title.
                        listener.onUploaded(imageTitle);
                    });
        }
    }

    public interface PostUploadListener {

        /**
         * Receives the image title that was stored on the profile.
         */
        void onUploaded(String postUrl);

        void onFailed(String errMsg);
    }

    public StorageReference getStorageReference(String storageRef) {
        // Resolves a stored imageTitle to its storage reference through the helper.
        return databaseHelper.getOriginImageStorageRef(storageRef);
    }

    /**
     * Live query for the dogs whose authorId equals filter; keepSynced keeps this data cached and
     * fresh while offline. The listener is registered with the helper so it can be detached later.
     */
    public ValueEventListener getDogsList(OnDataChangedListener<DogProfile> listener, String filter) {
        Query databaseQuery = databaseHelper.getDatabaseReference().child("dogs")
                .orderByChild("authorId")
                .equalTo(filter);
        databaseQuery.keepSynced(true);

        ValueEventListener valueEventListener = databaseQuery.addValueEventListener(new ValueEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The raw value is a map from dog id to that dog's field map, or null when no dog
                // matches; null parses to an empty list, so the listener still gets called.
                Map<String, Objects> data = (Map<String, Objects>) dataSnapshot.getValue();
                List<DogProfile> dogList = parseDogList(data);
                listener.onListChanged(dogList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation is only logged; the listener is not called.
                LogUtil.logError(TAG, "getDogsList, onCancelled", new Exception(databaseError.getMessage()));
            }
        });
        databaseHelper.addActiveListener(valueEventListener, databaseQuery);
        return valueEventListener;
    }

    /**
     * Builds each profile by hand from the raw map; entries whose value is not a map are skipped,
     * and missing fields become null. Each field must have the stored type its cast expects: age
     * must be whole, and name, breed and similar fields must be strings.
     */
    public List<DogProfile> parseDogList(Map<String, Objects> firebaseData) {
        List<DogProfile> dogList = new ArrayList<>();

        if (firebaseData != null) {
            Iterator<String> keys = firebaseData.keySet().iterator();

            // Loop through the keys and create DogProfile objects for each
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = firebaseData.get(key);

                if (value instanceof Map) {
                    Map<String, Object> dogData = (Map<String, Object>) value;

                    DogProfile dogProfile = new DogProfile();
                    // The map key is the push id, which is not a field inside the record, so it is
                    // copied onto the profile here.
                    dogProfile.setId(key);
                    dogProfile.setName((String) dogData.get("name"));
                    // Numeric values come back as Long, fractional ones as Double; lat and lon
                    // take either.
                    dogProfile.setAge((Long) dogData.get("age"));
                    dogProfile.setAuthorId((String) dogData.get("authorId"));
                    dogProfile.setBreed((String) dogData.get("breed"));
                    dogProfile.setGender((String) dogData.get("gender"));
                    dogProfile.setLat(toDouble(dogData.get("lat")));
                    dogProfile.setLon(toDouble(dogData.get("lon")));
                    dogProfile.setLocation((String) dogData.get("location"));
                    dogProfile.setSecondaryBreed((String) dogData.get("secondaryBreed"));
                    dogProfile.setImageTitle((String) dogData.get("imageTitle"));

                    dogList.add(dogProfile);
                }
            }
        }
        return dogList;
    }

    /** A stored coordinate, whole (Long) or fractional (Double), as a Double; null when absent. */
    private static Double toDouble(Object value) {
        // For example, a stored lat of 12 arrives as Long 12 and becomes 12.0, and 51.5 stays
        // 51.5. A non-numeric value throws ClassCastException.
        return value == null ? null : ((Number) value).doubleValue();
    }

    /**
     * Stays attached and calls the listener again on every change; records missing a required key
     * are silently ignored. The listener is registered with the helper so it can be detached later.
     */
    public ValueEventListener getDog(String id, final OnDogProfileChangedListener changedListener) {
        DatabaseReference globalDogsRef = databaseHelper.getDatabaseReference().child("dogs").child(id);
        ValueEventListener valueEventListener = globalDogsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The getValue() check alone rules out a missing node; exists() adds nothing
                // further.
                if (dataSnapshot.getValue() != null && dataSnapshot.exists()) {
                    // The cast assumes the node is an object; a record without all required keys
                    // produces no callback at all, so the listener stays silent.
                    if (isDogValid((Map<String, Object>) dataSnapshot.getValue())) {
                        // Unlike parseDogList, this uses the database's bean mapping, so field
                        // names must match DogProfile's properties.
                        DogProfile dogProfile = dataSnapshot.getValue(DogProfile.class);
                        changedListener.onObjectChanged(dogProfile);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation is passed to the listener as an error message rather than only
                // logged.
                changedListener.onError(databaseError.getMessage());
            }
        });
        databaseHelper.addActiveListener(valueEventListener, globalDogsRef);
        return valueEventListener;
    }

    /**
     * One-shot read; on cancel the listener gets the error.
     */
    public void getDogSingleValue(String id, final OnDogProfileChangedListener changedListener) {
        DatabaseReference globalDogsRef = databaseHelper.getDatabaseReference().child("dogs").child(id);
        globalDogsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing or invalid record produces no callback, so the listener may never hear
                // back from this read.
                if (dataSnapshot.getValue() != null && isDogValid((Map<String, Object>) dataSnapshot.getValue())) {
                    DogProfile dogProfile = dataSnapshot.getValue(DogProfile.class);
                    changedListener.onObjectChanged(dogProfile);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                changedListener.onError(databaseError.getMessage());
            }
        });
    }

    /**
     * Only five keys are required; age, lat, lon, location and imageTitle may be absent. For
     * example, a record with every other key but no "gender" is rejected.
     */
    private boolean isDogValid(Map<String, Object> dogValues) {
        return dogValues.containsKey("authorId") && dogValues.containsKey("name") && dogValues.containsKey("breed") && dogValues.containsKey("secondaryBreed") && dogValues.containsKey("gender");
    }
}
