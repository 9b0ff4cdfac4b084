package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for com.google.firebase.firestore.Query (firebase-firestore): documents of one
 * collection with a field equal to a value, optionally ordered by a field (documents lacking it
 * are left out, as in Firestore). Each call returns a new query.
 * Members: whereEqualTo, orderBy(field, Direction), get().
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore store;
    final String collection;
    private final String whereField;
    private final Object whereValue;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore store, String collection, String whereField, Object whereValue,
          String orderField, Direction direction) {
        this.store = store;
        this.collection = collection;
        this.whereField = whereField;
        this.whereValue = whereValue;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query whereEqualTo(String field, Object value) {
        // A second whereEqualTo replaces the first, while the library ANDs chained filters.
        return new Query(store, collection, field, DocumentReference.plain(value), orderField, direction);
    }

    public Query orderBy(String field, Direction direction) {
        // A second orderBy likewise replaces the first rather than adding another order.
        return new Query(store, collection, whereField, whereValue, field, direction);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, Map<String, Object>> doc : store.documents(collection).entrySet()) {
                Map<String, Object> data = doc.getValue();
                if (whereField != null && !Objects.equals(data.get(whereField), whereValue)) continue;
                if (orderField != null && data.get(orderField) == null) continue;
                found.add(new DocumentSnapshot(doc.getKey(), new java.util.LinkedHashMap<>(data)));
            }
        }
        if (orderField != null) {
            // Mixed value types, such as Long and String, throw ClassCastException here, while
            // Firestore orders them.
            Comparator<DocumentSnapshot> order = Comparator.comparing(d -> (Comparable) d.get(orderField));
            found.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
