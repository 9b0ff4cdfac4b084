package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers): custom events are
 * written to the log (tag "Answers") instead of being sent to the analytics service.
 * Members: getInstance(), logCustom(CustomEvent).
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event: " + event.getEventName());
    }
}
