package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the phone sign-in screens of FirebaseUI, a sign-in service that cannot run here:
 * its screen (KickoffActivity) lets the person type the phone number to sign in with.
 */
public class AuthUI {
    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {
        IdpConfig() {
        }

        public static final class Builder {
            public Builder(String providerId) {
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public final class SignInIntentBuilder {
        /**
         * Ignores the providers, unlike FirebaseUI, which offers sign-in only with the ones
         * listed.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
