package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth, a sign-in service that cannot run here. It keeps the signed-in user
 * in memory: an anonymous one, or the Google account whose email the stand-in sign-in screen gave.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task here is already complete when returned, and every call makes a new user with a
     * fresh random uid; Firebase keeps an anonymous user that is already signed in.
     */
    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), null, null);
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    /** The same email always gives the same uid. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.idToken == null) {
            return Tasks.forException(new IllegalArgumentException("No credential to sign in with"));
        }
        String email = credential.idToken;
        // The uid comes from the email here; Firebase assigns it on the server.
        String uid = UUID.nameUUIDFromBytes(email.getBytes()).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, email.split("@")[0], email);
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
