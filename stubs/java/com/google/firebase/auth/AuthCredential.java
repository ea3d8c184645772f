package com.google.firebase.auth;

/** Stand-in (see FirebaseAuth): the stand-in Google account's token is its email. */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
