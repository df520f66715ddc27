/*
 * Robolectric tests for event reminders in the calendar and for Firebase pushes. Most tests sign
 * in with a profile, schedule a reminder through NotificationHelper and fire it with the shadow
 * alarm manager, or feed a message to AknekutanFirebaseMessagingService. They then check the
 * dialog that appears on the open screen, or the system notification when no screen is open. Some
 * tests follow a button on that dialog to the calendar, or to a call on TestBackend's fake server.
 * Every helper that triggers app code idles the main looper afterwards, so receivers, fragment
 * transactions and posted callbacks have run before anything is asserted.
 */
package com.app.aknekutan.calendar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.CalendarActivity_;
import com.app.aknekutan.activities.EventFiltersActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.dialogs.AcceptPurchaseNotificationDialog;
import com.app.aknekutan.dialogs.AdviseNotificationDialog;
import com.app.aknekutan.dialogs.AnalysisNotificationDialog;
import com.app.aknekutan.dialogs.HolidayNotificationDialog;
import com.app.aknekutan.dialogs.PurchaseNotificationDialog;
import com.app.aknekutan.dialogs.SimpleDrugNotificationDialog;
import com.app.aknekutan.dialogs.VisitNotificationDialog;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.pushes.NotificationHelper;
import com.app.aknekutan.receivers.NotificationsReceiver;
import com.app.aknekutan.services.AknekutanFirebaseMessagingService;
import com.app.aknekutan.utils.Cache;
import com.google.firebase.messaging.RemoteMessage;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import static com.app.aknekutan.calendar.CalendarTest.EMAIL;
import static com.app.aknekutan.calendar.CalendarTest.NOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calendar reminders as the alarm manager fires them and pushes as the messaging service gets
 * them; the reminders are for an event on 15 December, 3 days ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The Robolectric application is used as the context for system services, preferences and the
     * notification helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Session token of the signed-in patient, used for direct calls to the fake server.
     */
    private String token;

    @Before
    public void setUp() {
        // Signs in through the shared calendar helper, which also creates the profile that
        // reminders and pushes need.
        token = CalendarTest.signInWithProfile();
    }

    @After
    public void tearDown() {
        // Puts Joda's clock back on the system clock, so a clock fixed during a test does not
        // carry over into the next one.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Schedules the reminder of an event of this type as the calendar does, 3 days before it. */
    private void schedule(int type) {
        // The event is dated NOW + 5 days and the reminder is scheduled for NOW + 2 days, so the
        // alarm fires with 5 − 2 = 3 days left. That is why the dialogs show "Осталось 3 дня".
        Event event = new Event();
        event.setType(type);
        event.setDate(NOW.plusDays(5).getMillis());
        new NotificationHelper(app).scheduleNotification(event, NOW.plusDays(2));
    }

    /**
     * Shadow of the real AlarmManager service, so tests can list the alarms the app set and fire
     * them by hand.
     */
    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireAlarms() {
        // Iterates over a copy of the list, because firing an alarm runs app code that may
        // schedule or cancel alarms while the loop is still going.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarmManager().getScheduledAlarms())) {
            alarmManager().fireAlarm(alarm);
        }
        // A fired alarm only delivers its broadcast; idling runs the receiver and any dialog it
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the push data as the service reads it: the type under "customProperty", plus "title"
     * and "text". Any extra arguments are key/value pairs, so "course_id", "7", "pos", "1" adds
     * course_id=7 and pos=1. An odd number of extras throws on the last key.
     */
    private void push(String type, String title, String body, String... data) {
        Map<String, String> map = new HashMap<>(Map.of("customProperty", type, "title", title, "text", body));
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        // The service is created fresh for each push, and the message also carries the title and
        // body alongside the data map.
        Robolectric.setupService(AknekutanFirebaseMessagingService.class).onMessageReceived(RemoteMessage.of(map, title, body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment with the tag is attached, which lets tests assert that a
     * dialog has been closed.
     */
    private static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The date shown must begin with day 15 and the counter must read 3 days, matching the offsets
     * set in schedule.
     */
    private static void assertVisitDialog(FragmentActivity activity) {
        Dialog visit = dialog(activity, VisitNotificationDialog.TAG);
        assertTrue(text(visit, R.id.tvDate).startsWith("15 "));
        assertEquals("Осталось 3 дня", text(visit, R.id.tvDays));
    }

    @Test
    public void visitReminderInTheAppShowsItsDialogWhoseButtonOpensTheCalendar() {
        // The event is added through the calendar screen, so the reminder is scheduled by the
        // app's own path rather than by schedule.
        MainActivity_ activity = CalendarTest.openCalendar();
        CalendarTest.addThroughCalendar(activity, 15, 0, "Визит к врачу 15.12.2026");
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first scheduled alarm is fired; it belongs to the visit just added.
        alarmManager().fireAlarm(alarmManager().getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertVisitDialog(activity);
        // The calendar button must both show the calendar view on this screen and dismiss the
        // dialog fragment.
        click(dialog(activity, VisitNotificationDialog.TAG), R.id.btnCalendar);
        assertTrue(activity.findViewById(R.id.calendarView).isShown());
        assertNull(dialog(activity, VisitNotificationDialog.TAG));
    }

    @Test
    public void visitReminderWithNoScreenPostsANotificationThatOpensTheDialog() {
        // No activity is open here, so the fired reminder can only be posted as a notification
        // under the visit id.
        schedule(1);
        fireAlarms();

        Notification notification = shadowOf(notifications()).getNotification(NotificationsReceiver.NOTIFICATION_ID_VISIT);
        assertEquals("Скоро визит к врачу", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent is launched as a new main screen, which must then show
        // the same visit dialog.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertVisitDialog(Robolectric.buildActivity(MainActivity_.class, tap).setup().get());
    }

    @Test
    public void purchaseAndAnalysisRemindersFollowTheirSettings() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // With default settings, both reminders show a dialog and each also posts a notification,
        // giving two.
        fire(activity, PurchaseNotificationDialog.TAG, AnalysisNotificationDialog.TAG);
        assertEquals(2, shadowOf(notifications()).size());

        activity.findViewById(R.id.btnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.chbAnalysis)).setChecked(false);
        // Clears earlier notifications so that the next count measures only the round that
        // follows.
        notifications().cancelAll();
        fire(activity, PurchaseNotificationDialog.TAG);
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Не забудьте купить новую упаковку", shadowOf(notifications()).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TEXT));

        ((CheckBox) activity.findViewById(R.id.chbBuyDrug)).setChecked(false);
        notifications().cancelAll();
        // With both reminder types turned off, no dialog appears and nothing is posted.
        fire(activity);
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** Fires a purchase and an analysis reminder; the dialogs shown must be these ones, and are closed. */
    private void fire(FragmentActivity activity, String... shown) {
        // Types 2 and 3 are the purchase and analysis events whose dialogs are checked below.
        schedule(2);
        schedule(3);
        fireAlarms();
        for (String tag : new String[]{PurchaseNotificationDialog.TAG, AnalysisNotificationDialog.TAG}) {
            Dialog dialog = dialog(activity, tag);
            // For each tag, the dialog must be present exactly when that tag is in shown; the tag
            // is the failure message.
            assertEquals(tag, Arrays.asList(shown).contains(tag), dialog != null);
            if (dialog != null) {
                assertEquals("Осталось 3 дня", text(dialog, R.id.tvText));
                // Closing each dialog leaves no fragment behind, so a later round starts with no
                // dialogs attached.
                click(dialog, R.id.btnClose);
            }
        }
    }

    @Test
    public void pushesShowTheirDialogsAndReachTheServer() {
        // A chat message on a screen other than the main one counts as unread
        ActivityController<EventFiltersActivity_> filters = Robolectric.buildActivity(EventFiltersActivity_.class).setup();
        // The unread counter is read from shared preferences after each push: 1 after the
        // notification push, 2 after the data-only one.
        push("messages", "Врач", "Здравствуйте");
        assertEquals(1, new Preferences_(app).newMessagesCount().get().intValue());
        // A data-only push, without a notification block, counts as well.
        Robolectric.setupService(AknekutanFirebaseMessagingService.class).onMessageReceived(RemoteMessage.of(Map.of("customProperty", "messages")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new Preferences_(app).newMessagesCount().get().intValue());
        // Pausing the filters screen leaves the main screen as the resumed one when the pill and
        // other pushes arrive.
        filters.pause();

        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The extras name course 7 and position 1; the remind button must record the postponement
        // "7/1" on the server.
        push("pill_notify", "Приём", "Пора принять препарат", "course_id", "7", "pos", "1");
        click(dialog(activity, SimpleDrugNotificationDialog.TAG), R.id.btnRemind);
        // Waits for both the server record and the dialog's removal, since the dialog closes only
        // after the request answers.
        TestBackend.idleUntil(() -> TestBackend.server().postponed(EMAIL).contains("7/1")
                && dialog(activity, SimpleDrugNotificationDialog.TAG) == null);

        push("pack", "Покупка", "Вы купили упаковку?");
        click(dialog(activity, AcceptPurchaseNotificationDialog.TAG), R.id.btnAccept);
        // Accepting the purchase must write a "pack_buy" entry to the server log, read back with
        // the sign-in token.
        TestBackend.idleUntil(() -> TestBackend.call("GET", "/api/log", token).toString().contains("pack_buy"));

        push("tip", "Совет дня", "Пейте воду");
        Dialog tip = dialog(activity, AdviseNotificationDialog.TAG);
        assertEquals("Совет дня", text(tip, R.id.tvTitle));
        assertEquals("Пейте воду", text(tip, R.id.tvDescription));

        push("holyday", "С праздником", "Поздравляем");
        assertEquals("Поздравляем", text(dialog(activity, HolidayNotificationDialog.TAG), R.id.tvDescription));

        // The approval is made on the server first, so the profile reload that the push triggers
        // already sees doctor status 1.
        TestBackend.server().approvePatient(EMAIL);
        push("approve", "Врач", "Врач подтвердил вашу заявку");
        Cache cache = new Cache(new Preferences_(app));
        TestBackend.idleUntil(() -> cache.getProfile().getDoctorStatus() == 1);
    }

    @Test
    public void screenClosedWhileRemindIsSentLeavesNoLoadingBehind() {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        push("pill_notify", "Приём", "Пора принять препарат", "course_id", "7", "pos", "1");
        // The click is not followed by idling, so the request is still pending and the loading
        // dialog it opened is the latest dialog.
        dialog(main.get(), SimpleDrugNotificationDialog.TAG).findViewById(R.id.btnRemind).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Destroying the screen before the answer arrives must also close its loading dialog.
        main.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // The answer arrives after the screen is gone; the request logs it before calling back.
        TestBackend.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).startsWith("post remind")));
        assertTrue(TestBackend.server().postponed(EMAIL).contains("7/1"));
    }

    @Test
    public void newPushTokenIsStoredAndSent() {
        // A new token must be both sent to the server and kept in the application's token storage.
        Robolectric.setupService(AknekutanFirebaseMessagingService.class).onNewToken("fcm-token-1");
        TestBackend.idleUntil(() -> "fcm-token-1".equals(TestBackend.server().pushToken(EMAIL)));
        assertEquals("fcm-token-1", CustomApplication.gcmTokenStorage.getToken());

        // The main screen registers the token with the zone's offset now, daylight saving included.
        TimeZone before = TimeZone.getDefault();
        // Berlin observes summer time from late March to late October and Sydney from early
        // October to early April, so this choice always picks a zone that is in daylight saving
        // now. The offset therefore includes the extra hour.
        TimeZone zone = TimeZone.getTimeZone(TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(new Date()) ? "Europe/Berlin" : "Australia/Sydney");
        TimeZone.setDefault(zone);
        try {
            Robolectric.buildActivity(MainActivity_.class).setup();
            // The offset is sent in minutes. In Berlin during summer time it is 7 200 000 ms / 60
            // 000 = "120".
            String offset = String.valueOf(zone.getOffset(System.currentTimeMillis()) / 60000);
            TestBackend.idleUntil(() -> offset.equals(TestBackend.server().timeZone(EMAIL)));
        } finally {
            // Restores the default zone even when the wait fails, so other tests keep the original
            // zone.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void reminderDialogOutsideTheMainScreenOpensTheStandaloneCalendar() {
        // The server gets the event in seconds, so that the standalone calendar opened below has
        // exactly one row to list.
        TestBackend.call("POST", "/api/event", token, "type_id", "1", "date", String.valueOf(NOW.plusDays(5).getMillis() / 1000));
        EventFiltersActivity_ filters = Robolectric.buildActivity(EventFiltersActivity_.class).setup().get();
        schedule(1);
        fireAlarms();

        // The filters screen has no calendar view of its own, so the button must start the
        // calendar activity instead.
        click(dialog(filters, VisitNotificationDialog.TAG), R.id.btnCalendar);
        Intent intent = shadowOf(filters).getNextStartedActivity();
        assertEquals(CalendarActivity_.class.getName(), intent.getComponent().getClassName());
        CalendarActivity_ calendar = Robolectric.buildActivity(CalendarActivity_.class, intent).setup().get();
        CalendarTest.awaitCalendar(calendar);
        // The calendar must load its events before the title and rows are checked.
        assertEquals("Календарь", calendar.getSupportActionBar().getTitle().toString());
        assertEquals(1, CalendarTest.rows(calendar).size());
    }
}
