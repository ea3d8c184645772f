package com.google.firebase.database;

/** Stand-in (see FirebaseDatabase): the in-memory tree reports no errors of its own. */
public class DatabaseError {
    private final String message;

    /**
     * Only toException is present; Firebase's class also exposes an error code and message.
     */
    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
