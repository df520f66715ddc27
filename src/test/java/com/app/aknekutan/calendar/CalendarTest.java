/*
 * Exercises the calendar screen opened from the drawer, with a fixed clock and a patient who
 * already has a profile. Events are seeded through the backend API or added by tapping a day and
 * then an event type. The helpers read what is drawn: list rows from the events adapter, day marks
 * from grid cell backgrounds, and reminders from the shadow alarm manager. Each test resets the
 * backend and signs in again, and tearDown releases the fixed clock.
 */
package com.app.aknekutan.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.EventFiltersActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.adapters.CalendarFragmentAdapter;
import com.app.aknekutan.adapters.EventListAdapter2;
import com.app.aknekutan.models.Event;
import com.google.gson.JsonArray;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar as the drawer opens it, on 10 December 2026 10:00: the grid starts on Monday 30
 * November, so grid position N is the N-th of December.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * This is local time; event dates below come from withDayOfMonth, so they keep its 10:00 time
     * of day.
     */
    static final DateTime NOW = new DateTime(2026, 12, 10, 10, 0);
    static final String EMAIL = "anna@example.com";

    private String token;

    @Before
    public void setUp() {
        token = signInWithProfile();
    }

    @After
    public void tearDown() {
        // The Joda clock is process-wide static state; without this a fixed time would leak into
        // later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** A signed-in patient with a profile on a fixed date; returns the access token. */
    static String signInWithProfile() {
        TestBackend.reset();
        // Fixed before signing in, so everything the app derives from now, including the month it
        // opens, sees 10 December 2026.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, EMAIL, "secret1");
        // Creating the profile up front keeps the main screen from sending the user to the
        // worksheet, as it does when none exists.
        TestBackend.createProfile(app, token,
                "lastname", "Иванова", "firstname", "Анна", "gender_id", "2", "weight", "60", "age", "30");
        new Preferences_(app).isBannerShowFirstTime().put(true);
        return token;
    }

    static MainActivity_ openCalendar() {
        // setup runs the whole lifecycle; the drawer item at position 2 then opens the calendar.
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, 2, 2);
        awaitCalendar(activity);
        return activity;
    }

    static void awaitCalendar(Activity activity) {
        // Waiting for the adapter as well as the view means grid can reach the current month's
        // fragment afterwards.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.viewPager) != null
                && ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
    }

    /** The rows of the events list as shown: "name date". */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.lvEvents);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so the text follows
            // the adapter's data whether or not the ListView has laid out; a type 1 event on 15
            // December reads "Визит к врачу 15.12.2026".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvEventName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvEventDate)).getText());
        }
        return rows;
    }

    private static GridView grid(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Uses the pager's current item, so after btnNext or btnPrevious it returns the grid of
        // the month now shown.
        return ((CalendarFragmentAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView().findViewById(R.id.gridView);
    }

    /** The background of a day cell as drawn: a drawable id, or 0 for the plain white one. */
    private static int mark(Activity activity, int day) {
        GridView grid = grid(activity);
        View cell = grid.getAdapter().getView(day, null, grid).findViewById(R.id.tvDay);
        // The ColorDrawable check comes first because only resource-inflated backgrounds carry an
        // id to report.
        return cell.getBackground() instanceof ColorDrawable ? 0 : shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    private static void tapDay(Activity activity, int day) {
        // The position doubles as the id; with the December grid starting on 30 November, position
        // 15 is the 15th.
        grid(activity).performItemClick(null, day, day);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String addEvent(String type, int day) {
        return TestBackend.call("POST", "/api/event", token, "type_id", type,
                "date", String.valueOf(NOW.withDayOfMonth(day).getMillis() / 1000)).toString();
    }

    private JsonArray serverEvents() {
        return TestBackend.call("GET", "/api/event", token).getAsJsonArray();
    }

    /** Taps a day, waits for the event types, picks the one at this position and waits for its row. */
    static void addThroughCalendar(Activity activity, int day, int typePosition, String row) {
        tapDay(activity, day);
        GridView types = activity.findViewById(R.id.gvEventTypes);
        TestBackend.idleUntil(() -> types.getAdapter() != null);
        types.performItemClick(null, typePosition, typePosition);
        // Waiting on the expected row covers both the request and the list refresh that follows
        // it.
        TestBackend.idleUntil(() -> rows(activity).contains(row));
    }

    /** Opens the filters from the calendar, turns one type off and comes back. */
    private static void turnOffFilter(MainActivity_ activity, int checkBox) {
        activity.findViewById(R.id.tvFilter).performClick();
        // The filters screen is opened for a result, and its intent is reused to deliver that
        // result back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        EventFiltersActivity_ filters = Robolectric.buildActivity(EventFiltersActivity_.class, intent).setup().get();
        ((CheckBox) filters.findViewById(checkBox)).setChecked(false);
        filters.finish();
        // The result comes back canceled with no data, as after a back press; the tests that
        // follow still expect the unchecked type to be hidden.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        Context context = RuntimeEnvironment.getApplication();
        // Alarms are read from the application's alarm manager, so every reminder scheduled in
        // this test is counted.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void monthShowsItsEventsOnTheirDaysAndPagesToTheNextYearWhereTheFirstTapListsTheDay() {
        // Two December events plus two in January 2027, posted at noon; only the December ones
        // belong to the month that opens.
        addEvent("1", 15);
        addEvent("2", 20);
        TestBackend.call("POST", "/api/event", token, "type_id", "3",
                "date", String.valueOf(new DateTime(2027, 1, 20, 12, 0).getMillis() / 1000));
        TestBackend.call("POST", "/api/event", token, "type_id", "1",
                "date", String.valueOf(new DateTime(2027, 1, 5, 12, 0).getMillis() / 1000));
        MainActivity_ activity = openCalendar();

        assertEquals(Arrays.asList("Визит к врачу 15.12.2026", "Покупка препарата 20.12.2026"), rows(activity));
        assertEquals(R.drawable.shape_event_visit, mark(activity, 15));
        assertEquals(R.drawable.shape_event_purchase, mark(activity, 20));
        // The 16th has no event and keeps the plain background.
        assertEquals(0, mark(activity, 16));

        // Tapping a day narrows the list to that day's events.
        tapDay(activity, 15);
        assertEquals(Arrays.asList("Визит к врачу 15.12.2026"), rows(activity));

        // Paging forward from December reaches January of the next year.
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Январь", ((TextView) activity.findViewById(R.id.tvMonth)).getText().toString());
        // The January events were posted 20th first, so this order shows that the list is sorted
        // by date.
        assertEquals(Arrays.asList("Визит к врачу 05.01.2027", "Сдать анализы 20.01.2027"), rows(activity));

        // The grid of January 2027 starts on Monday 28 December: position 23 is the 20th.
        tapDay(activity, 23);
        assertEquals(Arrays.asList("Сдать анализы 20.01.2027"), rows(activity));
    }

    @Test
    public void monthIsShownAndMarkedAgainAfterSettingsAndBack() {
        MainActivity_ activity = openCalendar();
        activity.findViewById(R.id.btnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        awaitCalendar(activity);
        assertTrue(grid(activity).isShown());
        // Adding after coming back from settings checks that the restored month still takes taps.
        addThroughCalendar(activity, 20, 0, "Визит к врачу 20.12.2026");
        // Selects another day so the 20th is drawn with its event mark and not as the selected
        // cell.
        tapDay(activity, 21);
        assertEquals(R.drawable.shape_event_visit, mark(activity, 20));
    }

    @Test
    public void addedVisitIsOnTheServerTheDayAndTheListWithThreeReminders() {
        MainActivity_ activity = openCalendar();
        // Type position 0 is the visit, as the row text confirms.
        addThroughCalendar(activity, 15, 0, "Визит к врачу 15.12.2026");

        assertEquals(1, serverEvents().size());
        assertEquals(1, serverEvents().get(0).getAsJsonObject().get("type_id").getAsInt());
        assertEquals(Arrays.asList("Визит к врачу 15.12.2026"), rows(activity));
        // For a visit on 15 December the reminders are expected three, two and one days before, at
        // 10:00, 13:30 and 19:00.
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // Every scheduled alarm must carry the visit action, so a stray alarm of another kind
            // fails here.
            assertEquals("com.app.aknekutan.DOCTOR_VISIT", shadowOf(alarm.operation).getSavedIntent().getAction());
            times.add(alarm.getTriggerAtMs());
        }
        assertEquals(Arrays.asList(new DateTime(2026, 12, 12, 10, 0).getMillis(),
                new DateTime(2026, 12, 13, 13, 30).getMillis(), new DateTime(2026, 12, 14, 19, 0).getMillis()), times);

        // A holiday gets no reminders; the visit stays marked once another day is selected
        addThroughCalendar(activity, 20, 3, "Праздник 20.12.2026");
        // Still three: the holiday at type position 3 scheduled nothing.
        assertEquals(3, alarms().size());
        assertEquals(R.drawable.shape_event_visit, mark(activity, 15));
    }

    @Test
    public void monthChangedWhileAddingKeepsTheAddedEvent() {
        MainActivity_ activity = openCalendar();
        tapDay(activity, 15);
        GridView types = activity.findViewById(R.id.gvEventTypes);
        TestBackend.idleUntil(() -> types.getAdapter() != null);
        // Picking the type sends the request; its answer is only handled when the looper next
        // runs.
        types.performItemClick(null, 0, 0);
        // The next month is opened before the server's answer is handled.
        activity.findViewById(R.id.btnNext).performClick();
        // Three alarms signal that the visit's answer was processed while January was on screen.
        TestBackend.idleUntil(() -> alarms().size() == 3);

        activity.findViewById(R.id.btnPrevious).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back in December, the event added during the switch is still listed.
        assertEquals(Arrays.asList("Визит к врачу 15.12.2026"), rows(activity));
    }

    @Test
    public void swipeDeleteRemovesTheEventAndCancelsItsReminders() {
        MainActivity_ activity = openCalendar();
        addThroughCalendar(activity, 15, 1, "Покупка препарата 15.12.2026");
        // A purchase also schedules three reminders.
        assertEquals(3, alarms().size());

        ListView list = activity.findViewById(R.id.lvEvents);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvRemove).performClick();
        // Both the server list and the adapter have to empty; checking only one could pass before
        // the other catches up.
        TestBackend.idleUntil(() -> serverEvents().size() == 0 && list.getAdapter().getCount() == 0);
        // Deleting the event cancels every reminder it had.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void reusedRowDeletesItsOwnEvent() {
        List<Event> deleted = new ArrayList<>();
        // Built outside any activity; the delete callback records each event it is handed.
        EventListAdapter2 adapter = new EventListAdapter2(RuntimeEnvironment.getApplication(),
                new Preferences_(RuntimeEnvironment.getApplication()), deleted::add);
        ArrayList<Event> events = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            Event event = new Event();
            event.setType(type);
            events.add(event);
        }
        adapter.setEvents(events);
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
        // Row 0 is passed back as the convert view for position 1, as a ListView does when
        // recycling, so the row must now act for the second event.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        row.findViewById(R.id.tvRemove).performClick();
        // Only the second event is reported, not the one the row was first built for.
        assertEquals(Arrays.asList(events.get(1)), deleted);
    }

    @Test
    public void rowLeftOverFromAShorterListDeletesNothing() {
        addEvent("1", 15);
        // Type 4 is the holiday that the holiday filter below hides.
        addEvent("4", 20);
        MainActivity_ activity = openCalendar();
        ListView list = activity.findViewById(R.id.lvEvents);
        // Row 1 is the holiday row, taken while the list still holds both events.
        View holidayRow = list.getAdapter().getView(1, null, list);
        turnOffFilter(activity, R.id.chbHolidays);

        // Tapped before the shorter list is drawn.
        holidayRow.findViewById(R.id.tvRemove).performClick();
        // Once the latest dialog has closed, the server still holding both events shows the stale
        // row deleted nothing.
        TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, serverEvents().size());
    }

    @Test
    public void filtersHideTypesFromTheGridAndTheList() {
        addEvent("1", 15);
        // Two visits share the 15th.
        addEvent("1", 15);
        addEvent("4", 20);
        MainActivity_ activity = openCalendar();
        // getChildAt reads the laid-out cell, while mark builds a fresh view from the adapter;
        // both are checked after filtering.
        assertEquals(View.VISIBLE, grid(activity).getChildAt(15).findViewById(R.id.dot).getVisibility());

        turnOffFilter(activity, R.id.chbVisit);

        assertEquals(Arrays.asList("Праздник 20.12.2026"), rows(activity));
        assertEquals(0, mark(activity, 15));
        // With visits filtered out, neither the mark nor the dot of the 15th remains, although
        // both events are still on the server.
        assertEquals(View.INVISIBLE, grid(activity).getChildAt(15).findViewById(R.id.dot).getVisibility());
        assertEquals(R.drawable.shape_event_holiday, mark(activity, 20));
    }

    @Test
    public void tutorialShowsOnFirstOpenOnly() {
        // Each openCalendar builds a new main activity, so only state kept outside the activity
        // can hide the tutorial the second time.
        View tutorial = openCalendar().findViewById(R.id.layoutTutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.INVISIBLE, tutorial.getVisibility());

        assertEquals(View.INVISIBLE, openCalendar().findViewById(R.id.layoutTutorial).getVisibility());
    }

    @Test
    public void offlineShowsTheEventsStoredOnThisDevice() {
        addThroughCalendar(openCalendar(), 15, 0, "Визит к врачу 15.12.2026");
        // Offline from here, so the next activity cannot fetch events and has to list them from
        // the device's own store.
        TestBackend.server().setOffline(true);

        // A new activity is opened so nothing held by the first one can supply the row.
        assertEquals(Arrays.asList("Визит к врачу 15.12.2026"), rows(openCalendar()));
    }
}
