/*
 * Robolectric tests for setting up, viewing, changing and stopping an isotretinoin course, and for
 * the survey offered once a course ends. Each test starts from TestBackend reset to a signed-in
 * patient with a 60 kg profile. Courses are either created through the input screen or posted
 * straight to the fake server and put in Cache, so that the course screens open with a course
 * already in place. The helpers drive the screens the way a user does: click, then idle the main
 * looper, then wait with TestBackend.idleUntil until the server's answer shows up in a view.
 * Assertions then read the stored course or profile back from the server to check what was sent.
 */
package com.app.aknekutan.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.CourseInfoActivity_;
import com.app.aknekutan.activities.CourseInputActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.SelectDoctorActivity_;
import com.app.aknekutan.activities.SurveyActivity_;
import com.app.aknekutan.fragments.CourseNotificationsFragment;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * The patient's login; setUp signs this account in before each test.
     */
    private static final String EMAIL = "patient@mail.example";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's cache over its preferences, used to plant courses and profiles and to wait until
     * the screens have loaded a course.
     */
    private final Cache cache = new Cache(new Preferences_(app));
    private String token;

    @Before
    public void setUp() {
        // Clears the fake server so each test starts with only this account and profile.
        TestBackend.reset();
        token = TestBackend.signIn(app, EMAIL, "secret1");
        TestBackend.createProfile(app, token, "lastname", "Смирнов",
                "firstname", "Олег", "weight", "60", "age", "20", "gender_id", "1");
    }

    @Test
    public void setUpCourseAfterChoosingTheDoctor() {
        Activity select = Robolectric.buildActivity(SelectDoctorActivity_.class).setup().get();
        ListView doctors = select.findViewById(R.id.lvDoctors);
        TestBackend.idleUntil(() -> doctors.getCount() > 0);
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        Activity input = next(select, R.id.tvNext, CourseInputActivity_.class);
        // The input screen shows the 60 kg weight set in setUp.
        assertEquals("60 кг", text(input, R.id.tvWeight));

        click(input, R.id.btnEdit);
        ((EditText) input.findViewById(R.id.etWeight)).setText("70");
        // The new weight is saved, then a course of no pills is posted; its answer must be in first.
        TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(70, server("/api/profile").get("weight").getAsInt());
        DateTime start = DateTime.now().minusDays(5).withTimeAtStartOfDay();
        TestBackend.pickDate(input, R.id.layoutStartDate, start);
        assertEquals(DateTimeFormat.forPattern("dd.MM.yy").print(start), text(input, R.id.tvStartDate));
        // One 8 mg tablet gives 8.00 mg; adding two 16 mg tablets gives 8 + 2 × 16 = 40.00 mg per
        // day.
        drag(input, R.id.sbTop, 1, "8.00");
        drag(input, R.id.sbBottom, 2, "40.00");
        assertEquals("2 таблетки", text(input, R.id.tvPillsCountBottom));

        click(input, R.id.tvNext);
        View reminders = reminders(input);
        assertEquals("40.0 мг в день", ((TextView) reminders.findViewById(R.id.tvDailyDosage)).getText().toString());
        JsonObject course = server("/api/course");
        assertEquals(1, course.get("count_8mg").getAsInt());
        assertEquals(2, course.get("count_16mg").getAsInt());
        assertEquals(start.getMillis() / 1000, course.get("date_start_manual").getAsLong());
        // 8400 is the new 70 kg times 120 mg/kg, the same ratio as the 7200 mg whole-course dose
        // for 60 kg used in the finished-course test.
        assertEquals(8400, course.getAsJsonObject("calculated").get("course_dose").getAsInt());
    }

    @Test
    public void setRemindersThenFinish() {
        Activity input = Robolectric.buildActivity(CourseInputActivity_.class,
                CourseInputActivity_.intent(app).get()).setup().get();
        // The screen fetches or creates a course first; seek bars moved before it is cached would
        // have no course to update.
        TestBackend.idleUntil(() -> cache.getCourse() != null);
        ((SeekBar) input.findViewById(R.id.sbTop)).setProgress(2);
        click(input, R.id.tvNext);
        View reminders = reminders(input);

        ((EditText) reminders.findViewById(R.id.etAccumulated)).setText("600");
        // 600 mg accumulated over the 60 kg profile weight gives 600 / 60 = 10.00 mg/kg.
        assertEquals("10.00 мг/кг", ((TextView) reminders.findViewById(R.id.tvAccumulatedResult)).getText().toString());
        pickTime(reminders, R.id.tvFirstNotification, 8, 30, "08:30");
        pickTime(reminders, R.id.tvSecondNotification, 21, 0, "21:00");
        // Ready saves the course with both reminder times and opens the course info screen.
        Activity info = next(input, R.id.tvReady, CourseInfoActivity_.class);
        JsonObject course = server("/api/course");
        assertEquals(600, course.get("accumulated_manual").getAsInt());
        assertEquals("08:30", course.get("notify1").getAsString());
        assertEquals("21:00", course.get("notify2").getAsString());

        click(info, R.id.tvNext);
        assertTrue(info.isFinishing());
        // Hands the info screen's OK back to the input screen, which must then finish with
        // RESULT_OK itself.
        shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
    }

    @Test
    public void viewCourseProgress() {
        // A course that started 10 days ago with 1000 mg accumulated, at two 8 mg and one 16 mg
        // tablets, that is 32 mg a day.
        long start = startCourse(10, 1000);
        Activity info = openCourseScreen();

        assertEquals("День курса: 11, начало: " + DateTimeFormat.forPattern("d MMMM yyyy").print(start * 1000),
                text(info, R.id.tvCureProgress));
        assertEquals("32.00 мг в день", text(info, R.id.tvDailyDosage));
        // 1000 + 10 days × 32 mg = 1320 mg, and 1320 / 60 kg = 22.00 mg/kg.
        assertEquals("Набрано 1,320 мг (22.00 мг/кг)", text(info, R.id.tvSavedDosage));
        // The whole course is 7200 mg for 60 kg, so 7200 − 1320 = 5880 mg remain; 5880 / 32 =
        // 183.75, shown as 183 days.
        assertEquals("Осталось 183 дня", text(info, R.id.tvCureDaysCount));
        // 1320 / 7200 ≈ 18.3%, shown rounded down as 18%.
        assertEquals("18%", title(info));
        assertTrue(info.findViewById(R.id.tvChangeCourse).isShown());
        assertTrue(info.findViewById(R.id.tvStopCourse).isShown());
        assertFalse(info.findViewById(R.id.layoutEmptyCourse).isShown());
    }

    @Test
    public void changeCourse() {
        startCourse(0, 0);
        Activity info = openCourseScreen();
        Activity input = next(info, R.id.tvChangeCourse, CourseInputActivity_.class);
        // The planted course has one 16 mg tablet, which the lower bar shows.
        assertEquals("1 таблетка", text(input, R.id.tvPillsCountBottom));

        // Two 8 mg plus two 16 mg tablets give 2 × 8 + 2 × 16 = 48.00 mg per day.
        drag(input, R.id.sbBottom, 2, "48.00");
        click(input, R.id.tvNext);
        // The first Next only raises the pills alert; the second Next is what moves on to the
        // reminders.
        assertEquals(app.getString(R.string.alert_pills),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        click(input, R.id.tvNext);
        reminders(input).findViewById(R.id.tvReady).performClick();
        TestBackend.idleUntil(input::isFinishing);
        assertEquals(2, server("/api/course").get("count_16mg").getAsInt());

        // Delivering the result makes the info screen reload the changed course; it then shows the
        // Next button instead of Change.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("48.00 мг в день", text(info, R.id.tvDailyDosage));
        assertTrue(info.findViewById(R.id.tvNext).isShown());
        assertFalse(info.findViewById(R.id.tvChangeCourse).isShown());
    }

    @Test
    public void stopCourseOffersTheSurveyForAStoppedCourse() {
        startCourse(0, 0);
        Activity info = openCourseScreen();
        click(info, R.id.tvStopCourse);
        // The stop confirmation is an AndroidX AlertDialog, unlike the framework dialog that
        // offers the survey afterwards.
        press((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestBackend.idleUntil(() -> app.getString(R.string.course_stopped).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info.findViewById(R.id.layoutEmptyCourse).isShown());
        // Once stopped, the server answers course requests with a "not found" message instead of a
        // course.
        assertEquals("Курс не найден", server("/api/course").get("message").getAsString());

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.course_completed), shadowOf(offer).getMessage().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        // The id is 0 because the positive button of the offer has already started the survey.
        Activity survey = next(info, 0, SurveyActivity_.class);
        TestBackend.idleUntil(() -> text(survey, R.id.tvQuestion).equals("Почему вы прервали курс?"));
    }

    @Test
    public void takeTheSurveyAfterAFinishedCourse() {
        // The accumulated dose already equals the 7200 mg for 60 kg, so the course counts as
        // finished as soon as the main screen opens.
        startCourse(0, 7200);    // the whole course dose of 60 kg: the course is finished
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Activity survey = next(main, 0, SurveyActivity_.class);
        TestBackend.idleUntil(() -> survey.findViewById(R.id.layoutQuestion).isShown());
        assertEquals("Вопрос 1 из 3", text(survey, R.id.tvQuestionNumber));

        click(survey, R.id.btnNext);
        // Next with an empty text answer is refused with a toast, and the question stays the same.
        assertEquals("Ответьте на вопрос", ShadowToast.getTextOfLatestToast());
        ((EditText) survey.findViewById(R.id.etAnswer)).setText("Кожа чище");
        click(survey, R.id.btnNext);
        assertEquals("Были ли побочные эффекты?", text(survey, R.id.tvQuestion));
        RadioGroup choices = survey.findViewById(R.id.rgAnswers);
        // The second radio button is chosen; the server receives it as the answer "2".
        choices.getChildAt(1).performClick();
        click(survey, R.id.btnNext);
        assertEquals("Вопрос 3 из 3", text(survey, R.id.tvQuestionNumber));
        ((RatingBar) survey.findViewById(R.id.rbRating)).setRating(4);
        // With the server offline, sending fails with the no-internet toast and the survey stays
        // open so it can be sent again.
        TestBackend.server().setOffline(true);
        click(survey, R.id.btnNext);
        TestBackend.idleUntil(() -> app.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.server().setOffline(false);
        click(survey, R.id.btnNext);
        TestBackend.idleUntil(survey::isFinishing);
        assertEquals(app.getString(R.string.survey_sent_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = TestBackend.server().sentSurveys(EMAIL).get(0);
        assertEquals(1, sent.get("survey_id").getAsInt());
        // The answers are sent in question order: the text, the chosen option and the rating.
        assertEquals("[\"Кожа чище\",\"2\",\"4\"]", sent.get("answers").toString());

        // Remembered: the finished course now shows the block screen instead of the offer.
        Activity again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestBackend.idleUntil(() -> again.findViewById(R.id.layoutBlock).isShown());
    }

    @Test
    public void courseGoneFromTheServerShowsTheEmptyScreen() {
        startCourse(0, 0);
        // The course is removed on the server while it stays in the cache, so the screen must
        // follow the server's answer.
        TestBackend.call("DELETE", "/api/course", token);
        Activity info = Robolectric.buildActivity(CourseInfoActivity_.class,
                CourseInfoActivity_.intent(app).buttonsChangeStopEnabled(true).get()).setup().get();
        TestBackend.idleUntil(() -> info.findViewById(R.id.layoutEmptyCourse).isShown());
        next(info, R.id.btnStartCourse, CourseInputActivity_.class);
    }

    @Test
    public void failedProfileUpdateHidesTheProgress() {
        JsonObject profile = server("/api/profile");
        // Doctor 99 is put only in the cached profile, so the next profile update names a doctor
        // the server rejects.
        profile.addProperty("doctor_id", 99);
        cache.saveProfile(new Gson().fromJson(profile, Profile.class));
        Activity input = Robolectric.buildActivity(CourseInputActivity_.class,
                CourseInputActivity_.intent(app).get()).setup().get();
        TestBackend.idleUntil(() -> cache.getCourse() != null);

        ((EditText) input.findViewById(R.id.etWeight)).setText("70");
        TestBackend.idleUntil(() -> "Врач не найден".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed update, the loading dialog must have been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weightThatFailedToSaveIsSentAgainOnNext() {
        Activity input = Robolectric.buildActivity(CourseInputActivity_.class,
                CourseInputActivity_.intent(app).get()).setup().get();
        TestBackend.idleUntil(() -> cache.getCourse() != null);
        ((SeekBar) input.findViewById(R.id.sbTop)).setProgress(1);
        TestBackend.server().setOffline(true);
        ((EditText) input.findViewById(R.id.etWeight)).setText("70");
        TestBackend.idleUntil(() -> app.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.server().setOffline(false);

        // Next must send the weight again before moving on to the reminders.
        click(input, R.id.tvNext);
        reminders(input);
        assertEquals(70, server("/api/profile").get("weight").getAsInt());
    }

    @Test
    public void nextChecksWeightAndPills() {
        Activity input = Robolectric.buildActivity(CourseInputActivity_.class,
                CourseInputActivity_.intent(app).get()).setup().get();
        EditText weight = input.findViewById(R.id.etWeight);
        // Each row holds a weight input and the name of the string the toast must show: under 10
        // kg, empty, then a valid 60 kg with no tablets set.
        for (String[] c : new String[][]{{"5", "weight_less_10kg"}, {"", "weight_invalid"}, {"60", "alert_nil_pills"}}) {
            weight.setText(c[0]);
            click(input, R.id.tvNext);
            // The expected message is looked up by resource name, so the table can hold names
            // instead of ids.
            assertEquals(app.getString(app.getResources().getIdentifier(c[1], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    private long startCourse(int days, int accumulated) {
        // The start is in seconds; the long multiplier keeps days × 86400 from overflowing int.
        long start = System.currentTimeMillis() / 1000 - days * 86400L;
        JsonElement course = TestBackend.call("POST", "/api/course", token, "count_8mg", "2", "count_16mg", "1",
                "date_start_manual", "" + start, "accumulated_manual", "" + accumulated);
        // The server's answer is cached so that screens opened afterwards find the course without
        // loading it first.
        cache.saveCourse(new Gson().fromJson(course, Course.class));
        return start;
    }

    /** The course screen as the private area's course row opens it. */
    private Activity openCourseScreen() {
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawerList);
        // The drawer's row 1 is clicked with a view from its own adapter, which opens the private
        // area holding the course row.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Activity info = next(main, R.id.layoutCourse, CourseInfoActivity_.class);
        // Waits until the course info's loading dialog has closed, so the views hold the server's
        // numbers.
        TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return info;
    }

    private JsonObject server(String path) {
        return TestBackend.call("GET", path, token).getAsJsonObject();
    }

    /** Clicks the view (unless 0) and starts the screen this opens. */
    private static <T extends Activity> T next(Activity from, int id, Class<T> type) {
        // An id of 0 skips the click, for cases where a dialog button has already started the
        // screen.
        if (id != 0) {
            click(from, id);
        }
        // Peeking leaves the intent queued, so a later receiveResult on the same screen can still
        // find it.
        TestBackend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View reminders(Activity input) {
        // The reminders fragment is added only after Next's requests answer, hence the wait before
        // reading its view.
        TestBackend.idleUntil(() -> ((CourseInputActivity_) input).getSupportFragmentManager()
                .findFragmentByTag(CourseNotificationsFragment.TAG) != null);
        return ((CourseInputActivity_) input).getSupportFragmentManager()
                .findFragmentByTag(CourseNotificationsFragment.TAG).getView();
    }

    /** Ends a drag of the seek bar at the given count and waits for the dosage the server computes. */
    private static void drag(Activity input, int id, int count, String dosage) {
        SeekBar seekBar = input.findViewById(id);
        seekBar.setProgress(count);
        // Setting the progress alone isn't enough; the screen recalculates when a drag ends, so
        // the end of the drag is sent by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The dosage label is the title of the circular progress bar, which holds the daily dose
        // returned by the server.
        TestBackend.idleUntil(() -> dosage.equals(title(input)));
    }

    private static void pickTime(View reminders, int id, int hour, int minute, String shown) {
        reminders.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picked time directly on the picker before confirming, as a user would by
        // scrolling it.
        picker.updateTime(hour, minute);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(shown, ((TextView) reminders.findViewById(id)).getText().toString());
    }

    /**
     * Handles both framework and AndroidX alert dialogs; the time picker is a framework
     * AlertDialog. Any other dialog type fails the cast.
     */
    private static void press(android.app.Dialog dialog, int button) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object title(Activity activity) {
        // The progress bar exposes its title only through a private field, so it is read by
        // reflection.
        return ReflectionHelpers.getField(activity.findViewById(R.id.circularProgressBar), "title");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
