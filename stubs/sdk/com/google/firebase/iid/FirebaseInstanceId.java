package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): an id and a push
 * token made on first use and kept per install, in the shared preferences file
 * "com.google.firebase.iid" (keys "id" and "token"). Members: getInstance(), getInstanceId(),
 * getToken(), getId().
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The task has already finished when returned, while the library's may complete later.
     */
    public Task<InstanceIdResult> getInstanceId() {
        String id = getId();
        String token = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    public String getId() {
        return stored("id", UUID.randomUUID().toString().replace("-", "").substring(0, 22));
    }

    public String getToken() {
        // The token is made locally from the id and a random UUID, where the library gets its
        // token from a Google server.
        return stored("token", getId() + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    private synchronized String stored(String key, String fresh) {
        SharedPreferences preferences = preferences();
        String value = preferences.getString(key, null);
        if (value == null) {
            value = fresh;
            preferences.edit().putString(key, value).apply();
        }
        return value;
    }

    private static SharedPreferences preferences() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("com.google.firebase.iid", 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running app", e);
        }
    }
}
