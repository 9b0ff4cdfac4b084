package com.mm.dogidentifier.feed.repositories.managers;

import android.content.Context;

/**
 * Base of the managers. Screens close the listeners a manager opened for them when they go away;
 * the managers here open none that outlive a call, so there is nothing to close.
 */
public class FirebaseListenersManager {

    /**
     * None of the subclasses shown override this, so calling it any number of times has no effect.
     */
    public void closeListeners(Context context) {
    }
}
