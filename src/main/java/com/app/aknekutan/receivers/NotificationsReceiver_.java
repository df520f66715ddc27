/*
 * Assigns the notification manager from the system service on every broadcast, then hands the
 * broadcast to NotificationsReceiver, whose posting code relies on that field.
 */
package com.app.aknekutan.receivers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public final class NotificationsReceiver_ extends NotificationsReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        notificationManager = ((NotificationManager) context.getSystemService("notification"));
    }

}
