/*
 * Receives Firebase pushes and new registration tokens. Each push is reduced to a type, an
 * optional title and body, an optional course id and position, and an event time. PushUtils turns
 * these into an intent, which is sent as an ordered broadcast. A new token is stored in the
 * application's token storage and then handed to InstanceIdHelper on the main thread.
 */
package com.app.aknekutan.services;

import android.content.Intent;
import android.os.Handler;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.pushes.InstanceIdHelper;
import com.app.aknekutan.utils.PushUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import timber.log.Timber;

public class AknekutanFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        Timber.d("PUSH NOTIFICATION: %s", data.toString());

        String customProperty = data.get("customProperty");
        // Pushes without a type are treated as chat messages
        String gcmMessageType = customProperty != null ? customProperty : "messages";
        String sourceEventTime = data.get("event_time");

        String eventId = null;
        String eventPosition = null;
        // Only pill_notify pushes read a course id and position; for every other type both stay
        // null.
        if(gcmMessageType.equals("pill_notify")) {
            eventId = data.get("course_id");
            eventPosition = data.get("pos");
        }
        // A data-only push has no notification block, and then no title or body.
        Intent actionIntent = PushUtils.createActionIntent(gcmMessageType, notification != null ? notification.getTitle() : null,
            notification != null ? notification.getBody() : null, eventId, eventPosition, sourceEventTime);
        // Sent with a null receiver permission, so no permission is required to receive it.
        sendOrderedBroadcast(actionIntent, null);
    }

    @Override
    public void onNewToken(String s) {
        Timber.d("onTokenRefresh. Obtained new token.");
        Preferences_ preferences = new Preferences_(this);
        CustomApplication.gcmTokenStorage.setToken(s);

        InstanceIdHelper instanceIdHelper = new InstanceIdHelper(this, preferences);
        // The token is already stored when this runs. Posting to the main looper makes
        // sendFcmToken run on the main thread after onNewToken returns.
        new Handler(getMainLooper()).post(instanceIdHelper::sendFcmToken);
    }

}
