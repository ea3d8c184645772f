package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (see FirebaseDatabase): a transaction's own copy of a node's data. What is set here
 * is stored only when the transaction returns it.
 */
public class MutableData {
    final Object[] root;
    final List<String> path;

    MutableData(Object value) {
        this(new Object[]{value}, new ArrayList<String>());
    }

    private MutableData(Object[] root, List<String> path) {
        this.root = root;
        this.path = path;
    }

    public MutableData child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new MutableData(root, childPath);
    }

    /**
     * Only this typed getter exists here; Firebase's MutableData also has an untyped getValue and
     * ways to list children.
     */
    public <T> T getValue(Class<T> type) {
        Object node = root[0];
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return DataSnapshot.convert(node, type);
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object stored = FirebaseDatabase.normalize(value);
        if (path.isEmpty()) {
            root[0] = stored;
            return;
        }
        if (!(root[0] instanceof Map)) root[0] = new TreeMap<String, Object>(FirebaseDatabase.KEY_ORDER);
        Map<String, Object> node = (Map<String, Object>) root[0];
        for (String key : path.subList(0, path.size() - 1)) {
            if (!(node.get(key) instanceof Map)) node.put(key, new TreeMap<String, Object>(FirebaseDatabase.KEY_ORDER));
            node = (Map<String, Object>) node.get(key);
        }
        if (stored == null) node.remove(path.get(path.size() - 1));
        else node.put(path.get(path.size() - 1), stored);
    }
}
