package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (see FirebaseDatabase): a transaction's view of a node's current data. */
public class MutableData {
    final FirebaseDatabase database;
    final List<String> path;

    MutableData(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public MutableData child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new MutableData(database, childPath);
    }

    public <T> T getValue(Class<T> type) {
        return DataSnapshot.convert(database.get(path), type);
    }
}
