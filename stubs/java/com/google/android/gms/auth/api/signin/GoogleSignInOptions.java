package com.google.android.gms.auth.api.signin;

/** Stand-in (see com.google.android.gms.auth.api.Auth): the stand-in screen always asks for the email. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            // Ignores the client id, unlike Google sign-in, which then issues an ID token for that
            // server.
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
