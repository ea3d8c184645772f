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

    /**
     * Returns nothing here; Firebase's setValue returns a Task for the write.
     */
    public void setValue(Object value) {
        database.set(path, value);
    }

    /**
     * Runs the handler on a copy of the node's data on the main thread, stores the copy it returns
     * in place of the node, then calls onComplete with the stored data.
     */
    public void runTransaction(final Transaction.Handler handler) {
        // doTransaction runs exactly once, and onComplete always reports committed as true with no
        // error; Firebase may call doTransaction more than once.
        database.post(new Runnable() {
            @Override
            public void run() {
                Transaction.Result result = handler.doTransaction(new MutableData(DataSnapshot.copy(database.get(path))));
                database.set(path, result.data.root[0]);
                handler.onComplete(null, true, snapshot());
            }
        });
    }
}
