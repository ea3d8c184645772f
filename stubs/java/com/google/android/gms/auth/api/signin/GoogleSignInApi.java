/*
 * Only the two sign-in calls; the real interface also has silentSignIn, signOut and revokeAccess.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in (see com.google.android.gms.auth.api.Auth). */
public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
