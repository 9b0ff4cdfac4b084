package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database): an immutable copy
 * of the data at a reference (or the result of a query, children in query order).
 * getValue() gives Map / List / Long / Double / Boolean / String; getValue(Class) maps the data
 * onto a class with a no-argument constructor by setters or fields.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return Repo.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return Repo.convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : Repo.split(path)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), child);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
