package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): the topics
 * this install is subscribed to, kept in the shared preferences file
 * "com.google.firebase.messaging" under "topics". No message is ever received here.
 * Members: getInstance(), subscribeToTopic, unsubscribeFromTopic.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return change(topic, false);
    }

    /**
     * Only the local topic set changes and the task has already finished, while the library's task
     * completes after the messaging service registers the change.
     */
    private synchronized Task<Void> change(String topic, boolean subscribe) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        SharedPreferences preferences;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            preferences = app.getSharedPreferences("com.google.firebase.messaging", 0);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        Set<String> topics = new HashSet<>(preferences.getStringSet("topics", new HashSet<>()));
        if (subscribe) topics.add(topic); else topics.remove(topic);
        preferences.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }
}
