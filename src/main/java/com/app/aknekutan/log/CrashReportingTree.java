package com.app.aknekutan.log;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class CrashReportingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // ERROR and DEBUG go to Crashlytics as breadcrumb text only; every other priority is
        // recorded as the throwable t.
        if (priority == Log.ERROR || priority == Log.DEBUG){

            FirebaseCrashlytics.getInstance().log(message);
        }else {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }
}
