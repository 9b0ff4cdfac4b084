package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.Query (firebase-database): an ordered, filtered view
 * of the children at a path of the in-memory tree. Each call returns a new query; a range set
 * before orderByChild still applies to that index, as in the real client.
 * Members: orderByChild, orderByKey, equalTo, startAt, endAt, limitToLast, keepSynced,
 * addValueEventListener, addListenerForSingleValueEvent, removeEventListener, get, getRef.
 */
public class Query {

    final List<String> path;
    private final String orderChild;
    private final boolean byKey;
    private final Object start;
    private final Object end;
    private final int limitLast;

    Query(List<String> path) {
        this(path, null, false, null, null, 0);
    }

    private Query(List<String> path, String orderChild, boolean byKey, Object start, Object end, int limitLast) {
        this.path = path;
        this.orderChild = orderChild;
        this.byKey = byKey;
        this.start = start;
        this.end = end;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, false, start, end, limitLast);
    }

    public Query orderByKey() {
        return new Query(path, null, true, start, end, limitLast);
    }

    public Query startAt(String value) {
        return new Query(path, orderChild, byKey, value, end, limitLast);
    }

    public Query startAt(double value) {
        return new Query(path, orderChild, byKey, Repo.normalize(value), end, limitLast);
    }

    public Query endAt(String value) {
        return new Query(path, orderChild, byKey, start, value, limitLast);
    }

    public Query endAt(double value) {
        return new Query(path, orderChild, byKey, start, Repo.normalize(value), limitLast);
    }

    public Query equalTo(String value) {
        return new Query(path, orderChild, byKey, value, value, limitLast);
    }

    /**
     * A limit of zero or below means no limit here; the real client throws
     * IllegalArgumentException.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderChild, byKey, start, end, limit);
    }

    /** Everything is in memory already, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.INSTANCE.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.INSTANCE.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.INSTANCE.removeListener(listener);
    }

    /** The current value, as an already completed task, so it can be awaited from any thread. */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(getRef(), evaluate(Repo.INSTANCE.read(path))));
    }

    private boolean isFiltered() {
        return orderChild != null || byKey || start != null || end != null || limitLast > 0;
    }

    /** Applies order, range and limit to the node at this path. */
    Object evaluate(Object node) {
        if (!isFiltered() || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(Repo.castMap(node).entrySet());
        if (orderChild != null) {
            children.sort((a, b) -> {
                int c = compare(childValue(a.getValue()), childValue(b.getValue()));
                return c != 0 ? c : Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (start != null && position(child, start) < 0) continue;
            if (end != null && position(child, end) > 0) continue;
            result.put(child.getKey(), child.getValue());
        }
        if (limitLast > 0) {
            while (result.size() > limitLast) result.remove(result.keySet().iterator().next());
        }
        return result.isEmpty() ? null : result;
    }

    /** Where a child stands against a range end, by the query's index. */
    private int position(Map.Entry<String, Object> child, Object bound) {
        // Without orderByChild, a range compares keys here; the real client then ranges by
        // priority.
        return orderChild != null ? compare(childValue(child.getValue()), bound)
                : Repo.KEY_ORDER.compare(child.getKey(), String.valueOf(bound));
    }

    private Object childValue(Object node) {
        Object value = node;
        for (String key : Repo.split(orderChild)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    /** The database's order of values: null, false, true, numbers, strings, objects. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
