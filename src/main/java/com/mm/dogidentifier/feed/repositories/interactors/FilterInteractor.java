/*
 * Reads the top-level filter categories from "filter" and each category's sub-filters from
 * "species/<filter>" in the Firebase Realtime Database, keeping both cached and synced for offline
 * use. Each getter attaches a live listener that parses the raw snapshot and passes the list to
 * OnDataChangedListener, registers that listener with DatabaseHelper, and returns it for later
 * removal. Cancellations are ignored in both getters. When a category has no sub-filters, a toast
 * is shown instead of calling the listener.
 */
package com.mm.dogidentifier.feed.repositories.interactors;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Species;
import com.mm.dogidentifier.feed.repositories.managers.helpers.DatabaseHelper;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FilterInteractor {

    private static final String TAG = FilterInteractor.class.getSimpleName();

    /**
     * Created on the first getInstance call; that first context is the one later used to show
     * toasts in getSubFilters.
     */
    private static FilterInteractor instance;

    private Context context;
    private DatabaseHelper databaseHelper;

    public static FilterInteractor getInstance(Context context) {
        if (instance == null) {
            instance = new FilterInteractor(context);
        }
        return instance;
    }

    public FilterInteractor(Context context) {
        this.context = context;

        databaseHelper = ApplicationHelper.getDatabaseHelper();
    }

    /**
     * The listener gets the whole filter list on every change. Snapshot map order is not
     * guaranteed, so orderByChild("name") may not reach the parsed list. The listener is
     * registered with the helper so it can be detached later.
     */
    public ValueEventListener getAllFilters(OnDataChangedListener<Species> listener) {
        Query databaseQuery;
        databaseQuery = databaseHelper.getDatabaseReference().child("filter")
                .orderByChild("name");
        databaseQuery.keepSynced(true);

        ValueEventListener valueEventListener = databaseQuery.addValueEventListener(new ValueEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A map from each filter key to its field map, or null when the node is empty;
                // null yields an empty list, which is still delivered.
                Map<String, Objects> data = (Map<String, Objects>) dataSnapshot.getValue();
                List<Species> list = parseFilterList(data);
                listener.onListChanged(list);
            }

            // Cancellation is ignored: the listener receives nothing and nothing is logged.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        databaseHelper.addActiveListener(valueEventListener, databaseQuery);
        return valueEventListener;
    }

    /**
     * The filter keys are dropped; only name and url are read. Non-map entries are skipped and
     * missing fields become null.
     */
    private List<Species> parseFilterList(Map<String, Objects> firebaseData) {
        List<Species> filterList = new ArrayList<>();

        if (firebaseData != null) {
            Iterator<String> keys = firebaseData.keySet().iterator();

            // Loop through the keys and create Species objects for each
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = firebaseData.get(key);

                if (value instanceof Map) {
                    Map<String, Object> speciesData = (Map<String, Object>) value;

                    Species species = new Species();
                    species.setName((String) speciesData.get("name"));
                    species.setUrl((String) speciesData.get("url"));

                    filterList.add(species);
                }
            }
        }
        return filterList;
    }

    public StorageReference getStorageReference(String storageRef) {
        // Resolves a stored image name to its storage reference through the helper.
        return databaseHelper.getOriginImageStorageRef(storageRef);
    }

    /**
     * Expects species/<filter> to be stored as an array, which the database returns as a list.
     * The listener is registered with the helper so it can be detached later.
     */
    public ValueEventListener getSubFilters(OnDataChangedListener<String> listener, String filter) {
        Query databaseQuery;
        databaseQuery = databaseHelper.getDatabaseReference().child("species").child(filter)
                .orderByKey();
        databaseQuery.keepSynced(true);

        ValueEventListener valueEventListener = databaseQuery.addValueEventListener(new ValueEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The database returns an integer-keyed node as a list, with null where an index
                // is missing. A node with other keys comes back as a map, and this cast throws
                // ClassCastException.
                ArrayList<String> data = (ArrayList<String>) dataSnapshot.getValue();

                if(data != null) {
                    List<String> list = parseSubFilterList(data);
                    listener.onListChanged(list);
                }
                else{
                    // With no data the listener is not called, and a toast is shown using the
                    // context kept from the first getInstance call.
                    Toast.makeText(context, context.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            // Cancellation is ignored, as in getAllFilters.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        databaseHelper.addActiveListener(valueEventListener, databaseQuery);
        return valueEventListener;
    }

    private List<String> parseSubFilterList(ArrayList<String> firebaseData) {
        List<String> filterList = new ArrayList<String>();

        if (firebaseData != null) {
            for( String object : firebaseData) {

                // Drops the nulls the database inserts for missing indices: keys 0, 1 and 3 arrive
                // as [a, b, null, d] and leave [a, b, d].
                if (object != null) {
                    filterList.add(object);
                }
            }
        }
        return filterList;
    }
}
