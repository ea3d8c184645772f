package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (see FirebaseDatabase): a node of the in-memory tree, ordered by key, optionally kept
 * to one key or to its last children.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String equalKey;
    final int lastCount;

    Query(FirebaseDatabase database, List<String> path, String equalKey, int lastCount) {
        this.database = database;
        this.path = path;
        this.equalKey = equalKey;
        this.lastCount = lastCount;
    }

    public Query orderByKey() {
        return new Query(database, path, equalKey, lastCount);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, equalKey, limit);
    }

    /**
     * The key is always matched here, whatever ordering was asked for; in Firebase, equalTo
     * compares against the query's order, which is priority unless orderByKey was called.
     */
    public Query equalTo(String key) {
        return new Query(database, path, key, lastCount);
    }

    /** Calls back now and after each later change under this node, on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        deliver(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // This drops the listener from every query in the tree, not just from this location as
        // Firebase does.
        database.removeListener(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    /**
     * onCancelled is never called here; Firebase calls it when a read is refused, for example by
     * security rules.
     */
    void deliver(final ValueEventListener listener) {
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = DataSnapshot.copy(database.get(path));
        if (equalKey != null || lastCount > 0) {
            if (value instanceof Map) {
                TreeMap<String, Object> children = (TreeMap<String, Object>) value;
                if (equalKey != null) children.keySet().retainAll(java.util.Collections.singleton(equalKey));
                while (lastCount > 0 && children.size() > lastCount) children.pollFirstEntry();
                if (children.isEmpty()) value = null;
            } else {
                value = null;
            }
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }
}
