package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Stand-in (see FirebaseDatabase): TIMESTAMP is stored as the current time in milliseconds. */
public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
