package com.app.aknekutan;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.app.aknekutan.analytics.AnalyticsManager;
import com.app.aknekutan.log.CrashReportingTree;
import com.app.aknekutan.pushes.GcmTokenStorage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import timber.log.Timber;

/**
 * Creates the app-wide push token storage and analytics, initialises the image loader that every
 * displayImage call needs, and plants the log tree.
 */
public class CustomApplication extends Application {

    public static GcmTokenStorage gcmTokenStorage;
    public static AnalyticsManager analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new CrashReportingTree());
        }
        gcmTokenStorage = new GcmTokenStorage(this);
        analytics = new AnalyticsManager(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
