package com.app.aknekutan.log;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class CrashReportingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // ERROR and DEBUG, and any message without a throwable, go to Crashlytics as breadcrumb
        // text; a throwable t, at any priority, is recorded as an exception.
        if (priority == Log.ERROR || priority == Log.DEBUG || t == null){

            FirebaseCrashlytics.getInstance().log(message);
        }
        if (t != null) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }
}
