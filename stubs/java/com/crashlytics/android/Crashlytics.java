package com.crashlytics.android;

import android.util.Log;

/** Plain stand-in for the crash reporter, which is not served: its keys go to the log. */
public class Crashlytics {
    public static void setString(String key, String value) {
        // Only logs the pair, unlike Crashlytics, which attaches the key to later crash reports.
        Log.d("Crashlytics", key + " = " + value);
    }
}
