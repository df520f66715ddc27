/*
 * Keeps one push token string under a single key in the app's private "Preferences"
 * SharedPreferences.
 */
package com.app.aknekutan.pushes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Хранилище токена устройства для push-уведомлений
 */
public class GcmTokenStorage {

    private static final String TOKEN_KEY = "gcmToken";

    private SharedPreferences preferences;

    public GcmTokenStorage(Context context) {
        preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    public String getToken() {
        // Returns an empty string when no token has been stored.
        return preferences.getString(TOKEN_KEY, "");
    }

    public void setToken(String token) {
        // apply() writes to disk asynchronously.
        preferences.edit().putString(TOKEN_KEY, token).apply();
    }
}
