package com.mm.dogidentifier.crossPromotion;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Loads the promoted apps (the "cross-promotion" node of the database, one NodeModel per child) and
 * tells the screen showing the banner when they are there.
 */
public class CrossPromotionAds {

    private static final String TAG = "CrossPromotionAds";
    public static final String CROSS_PROMOTION_NODE = "cross-promotion";

    private final LoadImageListener loadImageListener;
    private final ArrayList<NodeModel> fbNodeModel = new ArrayList<>();

    public interface LoadImageListener {
        void imageLoaded(boolean isLoaded);
    }

    public CrossPromotionAds(Context context, LoadImageListener loadImageListener) {
        this.loadImageListener = loadImageListener;
    }

    /**
     * Reads the node once; the listener hears true when it was read (the list may be empty), and
     * false when the read failed.
     */
    public void getApplicationAd() {
        // Reads the node once; later changes to it are not seen until this is called again.
        FirebaseDatabase.getInstance().getReference(CROSS_PROMOTION_NODE).addListenerForSingleValueEvent(new ValueEventListener() {
            // Firebase calls both callbacks on the main thread, so the listener may update views.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared first so a repeated call replaces the list instead of adding to it.
                fbNodeModel.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Each child is mapped by field name; a child with no value adds null.
                    fbNodeModel.add(snapshot.getValue(NodeModel.class));
                }
                loadImageListener.imageLoaded(true);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "getApplicationAd: " + databaseError.getMessage());
                loadImageListener.imageLoaded(false);
            }
        });
    }

    /**
     * Returns the live list, which the next successful read clears and refills.
     */
    public ArrayList<NodeModel> getFbNodeModel() {
        return fbNodeModel;
    }
}
