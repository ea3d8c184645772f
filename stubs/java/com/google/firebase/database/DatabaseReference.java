package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (see FirebaseDatabase): a place in the in-memory tree. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    /**
     * Runs the handler on the node's data on the main thread, stores what it returns, then calls
     * onComplete with the stored data.
     */
    public void runTransaction(final Transaction.Handler handler) {
        database.post(new Runnable() {
            @Override
            public void run() {
                Transaction.Result result = handler.doTransaction(new MutableData(database, path));
                database.set(path, database.get(result.data.path));
                handler.onComplete(null, true, snapshot());
            }
        });
    }
}
