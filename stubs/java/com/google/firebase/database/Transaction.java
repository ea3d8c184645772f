package com.google.firebase.database;

/** Stand-in (see FirebaseDatabase): a read-modify-write of one node. */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    /**
     * There is no abort here; success is the only way to build a Result.
     */
    public static Result success(MutableData data) {
        return new Result(data);
    }
}
