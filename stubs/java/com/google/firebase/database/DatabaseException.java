package com.google.firebase.database;

/** Stand-in (see FirebaseDatabase). */
public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
