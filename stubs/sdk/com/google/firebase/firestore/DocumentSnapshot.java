package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore): a copy of a
 * document's fields, or a missing document. Members: exists(), getId(), getData(), get(String),
 * getString(String), toObject(Class).
 */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(data), valueType);
    }
}
