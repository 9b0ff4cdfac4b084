package com.mm.dogidentifier.feed.repositories.managers;

import android.content.Context;

import com.google.firebase.database.ValueEventListener;
import com.mm.dogidentifier.ApplicationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the managers: remembers the database listeners opened for each screen, so the screen can
 * close them all when it goes away.
 */
public class FirebaseListenersManager {

    private Map<Context, List<ValueEventListener>> activeListeners = new HashMap<>();

    protected void addListenerToMap(Context context, ValueEventListener valueEventListener) {
        if (!activeListeners.containsKey(context)) {
            activeListeners.put(context, new ArrayList<>());
        }
        activeListeners.get(context).add(valueEventListener);
    }

    public void closeListeners(Context context) {
        List<ValueEventListener> listeners = activeListeners.remove(context);
        if (listeners != null) {
            for (ValueEventListener listener : listeners) {
                ApplicationHelper.getDatabaseHelper().closeListener(listener);
            }
        }
    }
}
