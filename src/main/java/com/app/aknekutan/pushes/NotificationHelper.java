/*
 * Schedules reminder broadcasts through AlarmManager. Each alarm is identified by an intent action
 * plus a request code, and a later cancel must reproduce both. The two daily dosage reminders use
 * the fixed codes 101 and 102. Event reminders get a fresh code that scheduleNotification returns,
 * and removeNotification needs that code and the event type, read from a LocalNotification, to
 * find the alarm again. The five-minute alarm and the monthly analysis alarm take their codes from
 * the clock and do not return them, so this class cannot cancel them.
 */
package com.app.aknekutan.pushes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.models.LocalNotification;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * Помощник для работы с разными типами уведомлений
 */
public class NotificationHelper {

    private Context context;
    private AlarmManager alarmManager;

    public NotificationHelper(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleFirstGetDrug(long initialTime) {
        Intent intent = new Intent("com.app.aknekutan.FIRST_DOSAGE");
        // Calling again with the same action, code and FLAG_UPDATE_CURRENT reuses the
        // PendingIntent, so AlarmManager replaces the existing alarm instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
        Timber.i("first notification scheduled on - %s", formatter.print(initialTime));
        // Inexact repeating lets the system shift each delivery. The first fires near initialTime,
        // then roughly every 24 hours.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, initialTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void cancelFirstGetDrug() {
        Intent intent = new Intent("com.app.aknekutan.FIRST_DOSAGE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public void scheduleSecondGetDrug(long initialTime) {
        Intent intent = new Intent("com.app.aknekutan.SECOND_DOSAGE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
        Timber.i("second notification scheduled on - %s", formatter.print(initialTime));
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, initialTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void cancelSecondGetDrug() {
        Intent intent = new Intent("com.app.aknekutan.SECOND_DOSAGE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public void scheduleOneTimeGetDrugWith5Minutes(String intentAction) {
        DateTime fireTime = DateTime.now().plusMinutes(5);
        Intent intent = new Intent(intentAction);
        // The cast keeps only the low 32 bits of the millisecond clock, so separate calls normally
        // get different codes and do not replace one another.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime.getMillis(), pendingIntent);
    }

    /**
     * Запланировать получение анализов каждый месяц.
     */
    public void scheduleAnalysisEveryMonth() {
        // The first analysis reminder fires five minutes from now, not a month from now.
        DateTime fireTime = DateTime.now().plusMinutes(5);
        Intent intent = new Intent("com.app.aknekutan.ANALYSIS");
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, 0);
        // Length of one calendar month counted from now, computed once. Started mid-month in a
        // 30-day month it is 2,592,000,000 ms, and every repeat keeps that fixed interval.
        Duration monthDuration = new Duration(DateTime.now(), DateTime.now().plusMonths(1));
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, fireTime.getMillis(),
                monthDuration.getMillis(), pendingIntent);
    }

    public int scheduleNotification(Event event, DateTime fireTime) {
        Intent intent = null;

        // Types 1, 2 and 3 map to the doctor visit, purchase and analysis actions. Any other type
        // leaves intent null, and the method returns -1 without scheduling.
        switch (event.getType()) {
            case 1:
                intent = new Intent("com.app.aknekutan.DOCTOR_VISIT");
                break;
            case 2:
                intent = new Intent("com.app.aknekutan.PURCHASE");
                break;
            case 3:
                intent = new Intent("com.app.aknekutan.ANALYSIS");
                break;
        }
        if (intent != null) {
            // Extras are ignored when PendingIntents are matched, so the date plays no part in
            // later cancellation. The dialog reads the date in seconds and the days left as text,
            // the same extras a push gives it.
            int days = Days.daysBetween(fireTime.toLocalDate(), new DateTime(event.getDate()).toLocalDate()).getDays();
            // getDate() is in milliseconds, so dividing by 1000 gives seconds.
            intent.putExtra("com.app.aknekutan.EVENT_DATE", String.valueOf(event.getDate() / 1000));
            intent.putExtra("com.app.aknekutan.TEXT", context.getString(days == 1 ? R.string.days_count_1 : R.string.days_count_2_4, days));
            // Positive, and distinct for the reminders of one event set one after another.
            int id = (int) (System.nanoTime() & Integer.MAX_VALUE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime.getMillis(), pendingIntent);
            Timber.i("Scheduled notification: id - " + id
                    +", eventType: " + event.getType()
                    + ", time: " + DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").print(fireTime));
            // Never negative, so a real code can't be confused with -1.
            return id;
        }
        return -1;
    }

    public void removeNotification(LocalNotification notification) {
        Intent intent = null;

        // This must map types to actions exactly as scheduleNotification does, or the rebuilt
        // PendingIntent will not match.
        switch (notification.getEventType()) {
            case 1:
                intent = new Intent("com.app.aknekutan.DOCTOR_VISIT");
                break;
            case 2:
                intent = new Intent("com.app.aknekutan.PURCHASE");
                break;
            case 3:
                intent = new Intent("com.app.aknekutan.ANALYSIS");
                break;
        }

        if (intent != null) {
            // Rebuilt from the action and the stored request code alone. Flags 0 returns the
            // matching PendingIntent if one exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification.getRequestCode(), intent, 0);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                // Besides the alarm, the PendingIntent itself is cancelled so it can no longer be
                // sent.
                pendingIntent.cancel();
                Timber.i("Notification removed via pendingIntent: requestCode - %s", notification.getRequestCode());
            }
        }
    }
}
