/*
 * Loads typefaces from the app's assets and caches them by asset path in a static map. Each font
 * file is therefore read at most once per process unless loading fails.
 */
package com.app.aknekutan.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import timber.log.Timber;

public class MyFont {

    private static final String DEBUG_TAG = "My";

    public final static String ROBOTO_REGULAR = "fonts/roboto_regular.ttf";
    public final static String ROBOTO_LIGHT = "fonts/roboto_light.ttf";
    public final static String ROBOTO_MEDIUM = "fonts/roboto_medium.ttf";
    public final static String ROBOTO_BOLD = "fonts/roboto_bold.ttf";
    public final static String ROBOTO_MEDIUM_ITALIC = "fonts/roboto_medium_italic.ttf";


    /**
     * Static and shared by all callers; get reads and fills it only inside its synchronized block.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, String assetPath) {
        // Holding the lock across the check and the put stops two threads from both loading the
        // same font.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    Timber.e(e, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
