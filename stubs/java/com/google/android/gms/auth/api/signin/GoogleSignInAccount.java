package com.google.android.gms.auth.api.signin;

/** Stand-in (see com.google.android.gms.auth.api.Auth): the account's id and token are its email. */
public class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    /**
     * Both getters give the email, unlike Google sign-in, where the id is a separate account id
     * and the token a signed ID token.
     */
    public String getId() {
        return email;
    }

    public String getIdToken() {
        return email;
    }
}
