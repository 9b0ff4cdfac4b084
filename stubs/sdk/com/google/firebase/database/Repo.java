/*
 * Holds the single in-memory JSON tree behind FirebaseDatabase. Reads return deep copies taken
 * under the lock. Writes, updates and transactions change nodes under the lock, then post a
 * delivery to the main looper for each registration whose query path lies on, above or below the
 * written path. A delivery re-reads and re-evaluates the query and calls the listener only when
 * the result differs from the last one it saw, except single-event registrations, which are always
 * called and detach after their first call. normalize, toPlain and convert translate between app
 * values and tree nodes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Firebase Realtime Database client's local store (part of the stand-in for
 * com.google.firebase:firebase-database): one in-memory JSON tree per process. Objects are
 * TreeMaps sorted by key as the database sorts them, leaves are Long, Double, Boolean or String.
 * Writes may come from any thread; value listeners under a changed path are then called on the
 * main looper, and only when what they see has changed.
 */
final class Repo {

    static final Repo INSTANCE = new Repo();

    /** Integer-like keys first in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    /**
     * A listener attached to a query; single ones detach after their first call. It belongs to the
     * running application: once another one runs (a new app start under the same JVM), it is gone.
     */
    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        final Object app = currentApplication();
        Object lastSeen = Registration.class;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Replaces the value at path (null removes it) and tells the listeners it concerns. */
    void write(List<String> path, Object value) {
        synchronized (this) {
            put(path, normalize(value));
        }
        changed(path);
    }

    /** Several writes, each at its own path under base, applied as one change. */
    void update(List<String> base, Map<String, Object> values) {
        synchronized (this) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                List<String> path = new ArrayList<>(base);
                path.addAll(split(entry.getKey()));
                put(path, normalize(entry.getValue()));
            }
        }
        changed(base);
    }

    /** Runs the handler on the current value and writes its result back while holding the lock. */
    void transaction(List<String> path, Transaction.Handler handler, DatabaseReference ref) {
        MutableData data;
        Transaction.Result result;
        synchronized (this) {
            // The handler runs exactly once, under the lock, and its result is stored directly;
            // the real client may call doTransaction several times, and this stub always passes a
            // null error to onComplete.
            data = new MutableData(read(path));
            result = handler.doTransaction(data);
            if (result.isSuccess()) put(path, data.node);
        }
        if (result.isSuccess()) changed(path);
        boolean committed = result.isSuccess();
        DataSnapshot snapshot = new DataSnapshot(ref, read(path));
        post(() -> handler.onComplete(null, committed, snapshot));
    }

    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            // Writing a leaf at the root leaves an empty tree here, while the real database keeps
            // that leaf as the root value.
            root = value instanceof TreeMap ? tree(value) : new TreeMap<>(KEY_ORDER);
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path.get(i), next);
            }
            node = tree(next);
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last); else node.put(last, value);
        // objects left empty disappear, as in the database
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    void addListener(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener, single);
        registrations.add(registration);
        post(() -> deliver(registration));
    }

    void removeListener(ValueEventListener listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener) registrations.remove(registration);
        }
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void changed(List<String> path) {
        for (Registration registration : registrations) {
            List<String> at = registration.query.path;
            int n = Math.min(at.size(), path.size());
            if (at.subList(0, n).equals(path.subList(0, n))) {
                post(() -> deliver(registration));
            }
        }
    }

    private void deliver(Registration registration) {
        if (!registrations.contains(registration)) return;
        if (registration.app != currentApplication()) {
            registrations.remove(registration);
            return;
        }
        Object value = registration.query.evaluate(read(registration.query.path));
        if (registration.single) {
            registrations.remove(registration);
        } else if (Objects.equals(value, registration.lastSeen)) {
            return;
        }
        registration.lastSeen = value;
        registration.listener.onDataChange(new DataSnapshot(registration.query.getRef(), value));
    }

    // ---- values ------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> tree(Object value) {
        return (TreeMap<String, Object>) value;
    }

    static Long asIndex(String key) {
        if (key.isEmpty() || key.length() > 10 || !key.matches("-?[0-9]+")) return null;
        long index = Long.parseLong(key);
        return index >= Integer.MIN_VALUE && index <= Integer.MAX_VALUE ? index : null;
    }

    static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : castMap(node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** Turns what the app writes (maps, lists, numbers, POJOs) into tree nodes. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) return value.toString();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) putChild(map, String.valueOf(i++), item);
        } else {
            for (Method getter : value.getClass().getMethods()) {
                String name = property(getter);
                if (name == null) continue;
                try {
                    putChild(map, name, getter.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Could not read " + name + ": " + e);
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) continue;
                try {
                    putChild(map, field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Could not read " + field.getName());
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        Object node = normalize(value);
        if (node != null) map.put(key, node);
    }

    /** The property a public getter stands for ("getTitle", "isValid"), or null. */
    private static String property(Method method) {
        String name = method.getName();
        if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class) return null;
        String rest;
        if (name.startsWith("get") && name.length() > 3) rest = name.substring(3);
        else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) rest = name.substring(2);
        else return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** What the database client hands out: objects as maps, array-like objects as lists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = castMap(node);
        long max = -1;
        boolean array = true;
        for (String key : map.keySet()) {
            Long index = asIndex(key);
            if (index == null || index < 0) { array = false; break; }
            max = Math.max(max, index);
        }
        if (array && max < 2L * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> plain = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /** Maps a node onto a class the way the database client does: by setters, then public fields. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Type type) {
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (node == null) return null;
        if (raw == Object.class) return (T) toPlain(node);
        // A number or boolean asked for as a String becomes its text here; the real client throws
        // a DatabaseException instead.
        if (raw == String.class) return (T) String.valueOf(node);
        if (raw == Boolean.class || raw == boolean.class) return (T) node;
        if (node instanceof Number) {
            Number n = (Number) node;
            if (raw == Long.class || raw == long.class) return (T) Long.valueOf(n.longValue());
            if (raw == Integer.class || raw == int.class) return (T) Integer.valueOf(n.intValue());
            if (raw == Double.class || raw == double.class) return (T) Double.valueOf(n.doubleValue());
            if (raw == Float.class || raw == float.class) return (T) Float.valueOf(n.floatValue());
            if (raw == Short.class || raw == short.class) return (T) Short.valueOf(n.shortValue());
        }
        if (raw.isEnum() && node instanceof String) return (T) Enum.valueOf((Class) raw, (String) node);
        if (!(node instanceof Map)) {
            throw new DatabaseException("Can't convert " + node.getClass().getSimpleName() + " to " + raw.getSimpleName());
        }
        Object plain = toPlain(node);
        if (Map.class.isAssignableFrom(raw) || List.class.isAssignableFrom(raw)) {
            Type item = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[Map.class.isAssignableFrom(raw) ? 1 : 0] : Object.class;
            // An object that is not array-like, asked for as a List, gives its values in key order
            // here; the real client throws a DatabaseException for it.
            if (plain instanceof Map && List.class.isAssignableFrom(raw)) plain = new ArrayList<>(((Map<?, ?>) plain).values());
            if (plain instanceof List && Map.class.isAssignableFrom(raw)) {
                throw new DatabaseException("Can't convert a list to " + raw.getSimpleName());
            }
            if (item == Object.class) return (T) plain;
            if (plain instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object child : (List<?>) plain) list.add(convert(normalize(child), item));
                return (T) list;
            }
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : castMap(node).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), item));
            }
            return (T) map;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : castMap(node).entrySet()) {
                setProperty(bean, entry.getKey(), entry.getValue());
            }
            return (T) bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(raw.getName() + " does not define a no-argument constructor");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + raw.getName() + ": " + e);
        }
    }

    private static void setProperty(Object bean, String name, Object node) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                method.invoke(bean, (Object) convert(node, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (Modifier.isStatic(field.getModifiers())) return;
                field.setAccessible(true);
                field.set(bean, convert(node, field.getGenericType()));
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass; unknown properties are skipped
            }
        }
    }
}
