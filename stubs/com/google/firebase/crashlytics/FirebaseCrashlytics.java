package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Google's Firebase Crashlytics, which needs Google Play services and Google's
 * servers: breadcrumbs and exceptions are written to the local log and sent nowhere.
 */
public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, "recorded exception", throwable);
        }
    }
}
