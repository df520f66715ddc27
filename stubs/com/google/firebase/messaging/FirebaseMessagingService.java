package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google's push service base class (Firebase Cloud Messaging needs Google Play
 * services and Google's servers). Whoever delivers a push calls onMessageReceived with a
 * RemoteMessage built by RemoteMessage.of, as Google's push service would.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
