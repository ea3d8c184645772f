package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in, a sign-in service that cannot run here: its screen
 * (SignInHubActivity) lets the person type the Google account's email.
 */
public final class Auth {
    /** The status code of a sign-in that the person cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
            if (email == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            // Accepts any well-formed email without checking an account, unlike Google sign-in,
            // which returns an account the person actually holds, with its own id and token.
            return new GoogleSignInResult(new GoogleSignInAccount(email), Status.RESULT_SUCCESS);
        }
    };
}
