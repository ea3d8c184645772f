package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database, which is not served here: one in-memory tree per
 * process, whatever URL getInstance is given. It starts empty. Values are kept as the real one
 * keeps them (strings, longs, doubles, booleans, nested maps), keys in its order, and callbacks
 * arrive on the main thread.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** Keys that are 32-bit integers come first, by value; the rest follow as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = integerKey(a), y = integerKey(b);
            if (x != null && y != null) return Long.compare(x, y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Object[]> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public static FirebaseDatabase getInstance(String url) {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private static Long integerKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }

    /** The live value at path, or null. */
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        Object stored = normalize(value);
        synchronized (this) {
            if (Objects.equals(get(path), stored)) return;
            if (path.isEmpty()) {
                root = stored instanceof Map ? (Map<String, Object>) stored : new TreeMap<String, Object>(KEY_ORDER);
            } else {
                List<Map<String, Object>> parents = new ArrayList<>();
                Map<String, Object> node = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    parents.add(node);
                    Object child = node.get(key);
                    if (!(child instanceof Map)) {
                        child = new TreeMap<String, Object>(KEY_ORDER);
                        node.put(key, child);
                    }
                    node = (Map<String, Object>) child;
                }
                if (stored == null) node.remove(path.get(path.size() - 1));
                else node.put(path.get(path.size() - 1), stored);
                // a parent left with no children no longer exists
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            }
        }
        for (Object[] registration : new ArrayList<>(listeners)) {
            Query query = (Query) registration[0];
            if (isPrefix(query.path, path) || isPrefix(path, query.path)) {
                query.deliver((ValueEventListener) registration[1]);
            }
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener) {
        listeners.add(new Object[]{query, listener});
    }

    synchronized void removeListener(ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) listeners.remove(i);
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** What the tree keeps for a written value: null deletes, whole doubles become longs. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // The device clock is used here; Firebase fills in its server's time.
            if ("timestamp".equals(map.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) node.put(String.valueOf(entry.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            boolean whole = number == Math.rint(number) && Math.abs(number) < 9.2e18;
            return whole ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        // Lists and custom objects end up here and throw; Firebase's setValue also accepts them,
        // storing lists under index keys and objects by their properties.
        throw new DatabaseException("Cannot store values of type " + value.getClass().getName());
    }
}
