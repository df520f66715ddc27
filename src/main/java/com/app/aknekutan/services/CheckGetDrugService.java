/*
 * A service that stops itself when the receive-drug notification toggle is off and otherwise
 * returns the default start result. It cannot be bound, since onBind returns null.
 */
package com.app.aknekutan.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.aknekutan.Preferences_;

public class CheckGetDrugService extends Service {

    Preferences_ preferences;

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        if (!preferences.notificationReceiveDrugEnabled().get()) {
            stopSelf();
        }

        return super.onStartCommand(i, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


}
