/*
 * Turns incoming broadcasts into system notifications in two stages. First the broadcast action
 * picks a local reminder (purchase, dosage, analysis or visit). Each reminder is gated by its own
 * user preference and opens MainActivity with the event date and text. Then, if the broadcast also
 * carries a push type extra, a second intent is built and the type picks a push notification,
 * which opens MainActivity or, for chat, ChatActivity. Both stages post through the
 * notificationManager field, which the subclass NotificationsReceiver_ assigns before delegating
 * to onReceive.
 */
package com.app.aknekutan.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.ChatActivity_;
import com.app.aknekutan.activities.MainActivity_;

public class NotificationsReceiver extends BroadcastReceiver {

  /**
   * Actions of local reminder broadcasts; handleLocalNotifications matches the incoming action
   * against five of them to choose a reminder.
   */
  public static final String ACTION_PURCHASE = "com.app.aknekutan.PURCHASE";

  public static final String ACTION_ANALYSIS = "com.app.aknekutan.ANALYSIS";

  public static final String ACTION_DOCTOR_VISIT = "com.app.aknekutan.DOCTOR_VISIT";

  public static final String ACTION_FIRST_DOSAGE = "com.app.aknekutan.FIRST_DOSAGE";

  public static final String ACTION_CHECK_DOSAGE_RECEIVED = "com.app.aknekutan.CHECK_DOSAGE_RECEIVED";

  public static final String ACTION_SECOND_DOSAGE = "com.app.aknekutan.SECOND_DOSAGE";

  public static final String ACTION_ACCEPT_PURCHASE = "com.app.aknekutan.ACCEPT_PURCHASE";

  public static final String ACTION_TIP = "com.app.aknekutan.TIP";

  public static final String ACTION_HOLIDAY = "com.app.aknekutan.HOLIDAY";

  public static final String ACTION_CHAT_MESSAGE = "com.app.aknekutan.CHAT_MESSAGE";

  public static final String ACTION_ACCEPT_BY_DOCTOR = "com.app.aknekutan.ACCEPT_BY_DOCTOR";

  public static final String ACTION_PILL_NOTIFY = "com.app.aknekutan.PILL_NOTIFY";

  /**
   * Package-private so that NotificationsReceiver_.init_ can assign it before every onReceive;
   * both send methods post through it.
   */
  NotificationManager notificationManager;

  /**
   * Values of the push type extra that the second stage switches on; the Firebase service turns a
   * missing type into "messages", the chat value.
   */
  public static final String GCM_TYPE_HOLIDAY = "holyday";
  public static final String GCM_TYPE_PURCHASE_ACCEPT = "pack";
  public static final String GCM_TYPE_TIP = "tip";
  public static final String GCM_TYPE_PACK_BUY = "pack_buy";
  public static final String GCM_TYPE_DOCTOR_VISIT = "doctor_visit";
  public static final String GCM_TYPE_LAB_TEST = "lab_test";
  public static final String GCM_TYPE_CHAT_MESSAGE = "messages";
  public static final String GCM_TYPE_ACCEPTED_BY_DOCTOR = "approve";
  public static final String GCM_TYPE_PILL_NOTIFY = "pill_notify";

  private Preferences_ preferences;

  /**
   * These ids are also used as PendingIntent request codes. Posting again with the same id
   * replaces the earlier notification of that type, so a second chat message overwrites the first
   * under 110.
   */
  public static final int NOTIFICATION_ID_FIRST_DOSAGE = 101;
  public static final int NOTIFICATION_ID_SECOND_DOSAGE = 102;
  public static final int NOTIFICATION_ID_PURCHASE = 105;
  public static final int NOTIFICATION_ID_VISIT = 104;
  public static final int NOTIFICATION_ID_HOLIDAY = 108;
  public static final int NOTIFICATION_ID_TIP = 107;
  public static final int NOTIFICATION_ID_ANALYSIS = 106;
  public static final int NOTIFICATION_ID_ACCEPT_PURCHASE = 109;
  public static final int NOTIFICATION_ID_CHAT_MESSAGE = 110;
  public static final int NOTIFICATION_ID_ACCEPTED_BY_DOCTOR = 111;


  @Override
  public void onReceive(Context context, Intent intent) {

    // Rebuilt from the given context on each broadcast; the preference checks in both stages read
    // it.
    preferences = new Preferences_(context);

    // Both stages switch on or forward the action. A broadcast without one is therefore ignored
    // entirely, including any push type it carries, and the string switch below never sees null.
    if (intent.getAction() != null) {
      handleLocalNotifications(context, intent);
    }
  }


  private void handleLocalNotifications(Context context, Intent intent) {

    Intent notifitacionIntent;
    PendingIntent pendingIntent;

    // The activity intent takes over the broadcast's action. SINGLE_TOP reuses a MainActivity
    // already on top, and NEW_TASK is required to start an activity from a receiver's non-activity
    // context.
    notifitacionIntent = MainActivity_.intent(context)
            .action(intent.getAction())
            .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
            .get();

    // Forwarded to MainActivity, whose dialog reads the event date and text.
    notifitacionIntent.putExtra("com.app.aknekutan.EVENT_DATE", intent.getStringExtra("com.app.aknekutan.EVENT_DATE"));
    notifitacionIntent.putExtra("com.app.aknekutan.TEXT", intent.getStringExtra("com.app.aknekutan.TEXT"));

    // Only five actions post here; any other action falls through silently and control goes on to
    // the push stage.
    switch (intent.getAction()) {

      case ACTION_PURCHASE:
        // Each case checks its own toggle before building anything, so a disabled reminder posts
        // nothing and creates no PendingIntent.
        if (preferences.notificationBuyDrugEnabled().get()) {
          // Using the notification id as the request code gives each reminder type its own
          // PendingIntent. FLAG_UPDATE_CURRENT rewrites the extras of one that is already pending,
          // so a tap shows the latest date and text.
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_PURCHASE,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendNotification(context, NOTIFICATION_ID_PURCHASE, pendingIntent, context.getString(R.string.dont_forget_buy_new_box));
        }
        break;

      // Both dosage reminders share the receive-drug toggle and the same text but use ids 102 and
      // 101, so both can be shown at once. They go through the big-text builder so the longer text
      // can expand.
      case ACTION_SECOND_DOSAGE:
        if (preferences.notificationReceiveDrugEnabled().get()) {
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_SECOND_DOSAGE,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendGetDrugNotification(context, NOTIFICATION_ID_SECOND_DOSAGE, pendingIntent,
                  context.getString(R.string.get_drug_notification_text));
        }
        break;

      case ACTION_ANALYSIS:
        if (preferences.notificationAnalysisEnabled().get()) {
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_ANALYSIS,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendNotification(context, NOTIFICATION_ID_ANALYSIS, pendingIntent, context.getString(R.string.need_analysis));
        }
        break;

      case ACTION_FIRST_DOSAGE:
        if (preferences.notificationReceiveDrugEnabled().get()) {
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_FIRST_DOSAGE,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendGetDrugNotification(context, NOTIFICATION_ID_FIRST_DOSAGE, pendingIntent,
                  context.getString(R.string.get_drug_notification_text));
        }
        break;

      case ACTION_DOCTOR_VISIT:
        if (preferences.notificationVisitEnabled().get()) {
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_VISIT,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendNotification(context, NOTIFICATION_ID_VISIT, pendingIntent, context.getString(R.string.visit_notification));
        }
        break;

    }

    // Second stage: a broadcast that carries a push type extra can post a further notification
    // after any local one.
    String gcmMessageType = intent.getStringExtra("com.app.aknekutan.GCM_MESSAGE_TYPE");

    // Without a type there is no push notification; the early return also keeps the string switch
    // below from receiving null.
    if (gcmMessageType == null) return;

    String gcmMessageTitle = intent.getStringExtra("com.app.aknekutan.TITLE");
    String gcmMessageText = intent.getStringExtra("com.app.aknekutan.TEXT");

    // Built fresh, so the event date from the first stage is not carried into push notifications.
    notifitacionIntent = MainActivity_.intent(context)
            .action(intent.getAction())
            .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
            .get();

    notifitacionIntent.putExtra("com.app.aknekutan.GCM_MESSAGE_TYPE", gcmMessageType);
    notifitacionIntent.putExtra("com.app.aknekutan.TITLE", gcmMessageTitle);
    notifitacionIntent.putExtra("com.app.aknekutan.TEXT", gcmMessageText);

    // Unlike the first stage, the notification shows the push title, not the body; the body only
    // travels on as an extra.
    switch (gcmMessageType) {

      case GCM_TYPE_HOLIDAY:
        if (preferences.notificationHolidaysEnabled().get()) {
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_HOLIDAY,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendNotification(context, NOTIFICATION_ID_HOLIDAY, pendingIntent, gcmMessageTitle);
        }
        break;

      case GCM_TYPE_TIP:
        if (preferences.notificationHintsEnabled().get()) {
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_TIP,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendNotification(context, NOTIFICATION_ID_TIP, pendingIntent, gcmMessageTitle);
        }
        break;

      // Purchase-accept pushes reuse the buy-drug toggle that also gates the local purchase
      // reminder.
      case GCM_TYPE_PURCHASE_ACCEPT:
        if (preferences.notificationBuyDrugEnabled().get()) {
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_ACCEPT_PURCHASE,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          sendNotification(context, NOTIFICATION_ID_ACCEPT_PURCHASE, pendingIntent, gcmMessageTitle);
        }
        break;

      // Chat pushes skip every preference check and open ChatActivity instead of MainActivity,
      // carrying the same three extras.
      case GCM_TYPE_CHAT_MESSAGE:
        Intent notifitacionIntentChat = ChatActivity_.intent(context)
                .action(intent.getAction())
                .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .get();

        notifitacionIntentChat.putExtra("com.app.aknekutan.GCM_MESSAGE_TYPE", gcmMessageType);
        notifitacionIntentChat.putExtra("com.app.aknekutan.TITLE", gcmMessageTitle);
        notifitacionIntentChat.putExtra("com.app.aknekutan.TEXT", gcmMessageText);

        pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_CHAT_MESSAGE,
                notifitacionIntentChat, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(context, NOTIFICATION_ID_CHAT_MESSAGE, pendingIntent, gcmMessageTitle);
        break;

      // Also posted without any preference check, opening MainActivity.
      case GCM_TYPE_ACCEPTED_BY_DOCTOR:
          pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_ACCEPTED_BY_DOCTOR,
                  notifitacionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(context, NOTIFICATION_ID_ACCEPTED_BY_DOCTOR, pendingIntent, gcmMessageTitle);
        break;

    }
  }


  /**
   * Posts a one-line notification titled with the app name. It plays the default notification
   * sound, is stamped with the current time, and auto-cancel removes it once tapped.
   */
  private void sendNotification(Context context, int notificationId, PendingIntent pendingIntent, String contentText) {

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);

    notificationManager.notify(notificationId, notificationBuilder.build());
  }


  /**
   * Works like sendNotification but adds BigTextStyle, so the full text shows when the
   * notification is expanded instead of being cut to one line.
   */
  private void sendGetDrugNotification(Context context, int notificationId, PendingIntent pendingIntent, CharSequence contentText) {

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);

    notificationManager.notify(notificationId, notificationBuilder.build());
  }


}
