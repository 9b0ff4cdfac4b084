package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore): one
 * document of the in-memory store. Members: set(Object) (a Map or a POJO, replacing the
 * document), get(), delete(), getId(). Tasks come back already completed.
 */
public class DocumentReference {

    private final FirebaseFirestore store;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // POJOs go through Gson, so Firestore annotations such as @PropertyName or @Exclude are
        // ignored and null fields are dropped, where Firestore stores them as null.
        Map<String, Object> fields = (Map<String, Object>) plain(data instanceof Map ? data : new Gson().toJsonTree(data));
        synchronized (store) {
            store.documents(collection).put(id, fields);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (store) {
            Map<String, Object> fields = store.documents(collection).get(id);
            return Tasks.forResult(new DocumentSnapshot(id, fields == null ? null : new LinkedHashMap<>(fields)));
        }
    }

    public Task<Void> delete() {
        synchronized (store) {
            store.documents(collection).remove(id);
        }
        return Tasks.forResult(null);
    }

    /** Field values as Firestore returns them: whole numbers as Long, maps and lists copied. */
    static Object plain(Object value) {
        if (value instanceof com.google.gson.JsonElement) {
            value = new Gson().fromJson((com.google.gson.JsonElement) value, Object.class);
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new java.util.ArrayList<>();
            for (Object item : (List<?>) value) copy.add(plain(item));
            return copy;
        }
        if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
            return ((Number) value).longValue();
        }
        // A whole Double such as 2.0 comes back as Long 2 here, while Firestore keeps it a Double.
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
