package com.firebase.ui.auth;

import android.content.Intent;

import com.firebase.ui.auth.data.model.User;

/** Stand-in (see AuthUI): what the phone sign-in screen gave back. */
public class IdpResponse {
    static final String EXTRA_PHONE = "phone";
    static final String EXTRA_ERROR = "error";
    private final User user;
    private final int errorCode;

    private IdpResponse(User user, int errorCode) {
        this.user = user;
        this.errorCode = errorCode;
    }

    /** Null when the person left the screen without signing in. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) return null;
        if (data.hasExtra(EXTRA_PHONE)) return new IdpResponse(new User(data.getStringExtra(EXTRA_PHONE)), 0);
        if (data.hasExtra(EXTRA_ERROR)) return new IdpResponse(null, data.getIntExtra(EXTRA_ERROR, 0));
        return null;
    }

    public User getUser() {
        return user;
    }

    public String getProviderType() {
        // Always phone here, unlike FirebaseUI, which reports the provider the person actually
        // signed in with.
        return "phone";
    }

    public int getErrorCode() {
        return errorCode;
    }
}
