package com.google.android.gms.common.api;

/** Stand-in for the Google API handle (play-services-base), only named by the sign-in stand-in. */
public final class Api<O> {
}
