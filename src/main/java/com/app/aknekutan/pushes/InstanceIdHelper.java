/*
 * Links the push token held in CustomApplication.gcmTokenStorage to the signed-in user.
 * sendFcmToken forwards the stored token to the server together with the user's access token.
 * deleteFcmToken removes the Firebase instance ID off the main thread and then clears the stored
 * token. Both deprecated methods have empty bodies.
 */
package com.app.aknekutan.pushes;

import android.content.Context;
import android.os.AsyncTask;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.network.requests.PutGcmTokenRequest;
import com.app.aknekutan.utils.Cache;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import timber.log.Timber;

/**
 * Помощник для работы с токеном push-уведомлений.
 */
public class InstanceIdHelper {

    private final Context context;
    private Preferences_ preferences;

    public InstanceIdHelper(Context context, Preferences_ preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Deprecated
    public void getGcmTokenInBackground(String accessToken) { }

    /**
     * Отправка сохранённого токена на сервер, если пользователь авторизован.
     */
    public void sendFcmToken() {
        Cache cache = new Cache(preferences);
        // Nothing is sent without a cached user. If no token was ever saved, the empty string is
        // sent.
        if (cache.getUser() != null) {
            String token = CustomApplication.gcmTokenStorage.getToken();
            // Because the callback is null, the outcome of the upload is never reported back.
            new PutGcmTokenRequest(context, cache.getUser().getAccessToken(), token, null).execute();
        }
    }

    /**
     * Удаление id девайса для push-уведомлений.
     * В случае успеха очищает сохранённый токен.
     */
    public void deleteFcmToken() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // deleteInstanceId blocks on network I/O, which is why it runs in
                    // doInBackground.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    return true;
                } catch (IOException exception) {
                    Timber.e(exception);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    // onPostExecute runs on the main thread. If the delete failed, the stored
                    // token is kept.
                    CustomApplication.gcmTokenStorage.setToken("");
                }
            }
        }.execute();
    }

    @Deprecated
    public void deleteGcmTokenInBackground(String accessToken) { }

}
