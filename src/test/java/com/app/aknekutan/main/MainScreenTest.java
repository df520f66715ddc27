/*
 * Exercises the main screen end to end under Robolectric: timeline paging, the drawer and its
 * sections, starting a course, the survey prompt, the first-launch banner and loading from cache
 * when offline. Each test registers a fresh patient in setUp and seeds data straight through the
 * API with that token. It then reaches the main screen through openMain, which passes through the
 * login screen as a launch does. Rows are read through the adapter and loads are awaited with
 * TestBackend.idleUntil. Offline cases turn the backend off and reopen the screen to see what the
 * cache alone gives.
 */
package com.app.aknekutan.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.ChatActivity_;
import com.app.aknekutan.activities.CourseInputActivity_;
import com.app.aknekutan.activities.LoginActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.SurveyActivity_;
import com.app.aknekutan.dialogs.BannerDialog;
import com.app.aknekutan.fragments.AboutAppFragment_;
import com.app.aknekutan.fragments.CalendarFragment_;
import com.app.aknekutan.fragments.CureInstructionFragment_;
import com.app.aknekutan.fragments.FeedbackFragment_;
import com.app.aknekutan.fragments.PhotoGalleryFragment_;
import com.app.aknekutan.fragments.PrivateAreaFragment_;
import com.app.aknekutan.fragments.SettingsFragment_;
import com.app.aknekutan.fragments.SideEffectsFragment_;
import com.app.aknekutan.fragments.TimelineFragment_;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostPhotoRequest;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * setUp registers with these, and openMain types them into the login form, so both must match.
     */
    private static final String EMAIL = "patient@example.ru";
    private static final String PASSWORD = "secret1";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The token from registration seeds data directly. The app itself logs in separately through
     * openMain.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.reset();
        // Registering before each test gives every test a new patient with no profile, course or
        // history.
        token = TestBackend.call("POST", "/api/registration", null, "email", EMAIL, "password", PASSWORD)
                .getAsJsonObject().get("access_token").getAsString();
    }

    @Test
    public void timelineShowsTheLogAndLoadsTheNextPage() throws Exception {
        profile("1");
        // The course goes in first, then the photo, then twenty analyses. The timeline lists
        // newest first, so page one is all analyses and the photo and course start fall to page
        // two.
        TestBackend.call("POST", "/api/course", token, "count_8mg", "2");
        addPhoto();
        for (int i = 0; i < 20; i++) {
            TestBackend.call("POST", "/api/analysis", token, "title", "Анализ", "date", "1700000000");
        }

        MainActivity_ main = openMain();
        ListView list = main.findViewById(R.id.lvTimeline);
        // The first page holds 20 rows.
        TestBackend.idleUntil(() -> list.getCount() == 20);
        assertEquals("Внесены анализы", rowTitle(list, 0));
        // A course posted today shows as day 1.
        assertEquals("День курса: 1", text(main, R.id.tvCourseProgress));
        assertTrue(text(main, R.id.tvDate).startsWith("Сегодня "));

        // Selecting the last row of the first page asks for the next one. 22 rows is 20 analyses
        // plus the photo plus the course start.
        list.setSelection(19);
        TestBackend.idleUntil(() -> list.getCount() == 22);
        assertEquals("Фото", rowTitle(list, 20));
        assertEquals("Начало курса", rowTitle(list, 21));
    }

    @Test
    public void drawerOpensEachSectionAndShowsUnreadMessages() {
        profile("1");
        // One unread doctor message should show as a count badge on the chat row.
        TestBackend.server().writeMessage(EMAIL, "Здравствуйте");
        MainActivity_ main = openMain();
        assertEquals("Иван Иванов", text(main, R.id.tvName));

        ListView drawer = main.findViewById(R.id.drawerList);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // The unread count loads asynchronously, so the wait is for the badge to become visible.
        TestBackend.idleUntil(() -> drawer.getChildCount() > 4
                && drawer.getChildAt(4).findViewById(R.id.tvCount).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) drawer.getChildAt(4).findViewById(R.id.tvCount)).getText().toString());

        // The nine rows a patient with a doctor sees, in drawer order. Only row 4, the chat,
        // starts an activity.
        Class<?>[] screens = {TimelineFragment_.class, PrivateAreaFragment_.class, CalendarFragment_.class,
                PhotoGalleryFragment_.class, ChatActivity_.class, SideEffectsFragment_.class,
                CureInstructionFragment_.class, AboutAppFragment_.class, FeedbackFragment_.class};
        assertEquals(screens.length, drawer.getCount());
        for (int row = 0; row < screens.length; row++) {
            drawer.performItemClick(null, row, row);
            shadowOf(Looper.getMainLooper()).idle();
            // For row 4 the started intent's class name is compared, as a string. Every other row
            // is compared by the class of the fragment now in frameContent.
            Object screen = row == 4 ? shadowOf(main).getNextStartedActivity().getComponent().getClassName() : content(main).getClass();
            assertEquals(row == 4 ? screens[row].getName() : screens[row], screen);
            // The checked row follows every click, including the chat row that leaves the content
            // in place.
            assertEquals(row, drawer.getCheckedItemPosition());
        }
        // The settings button sits outside the drawer list but also swaps the content fragment.
        main.findViewById(R.id.btnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsFragment_.class, content(main).getClass());
    }

    @Test
    public void withoutADoctorTheChatRowIsHidden() {
        // doctor_id "0" yields an 8-row drawer with no chat row, so every row after it moves up by
        // one.
        profile("0");
        MainActivity_ main = openMain();
        ListView drawer = main.findViewById(R.id.drawerList);
        assertEquals(8, drawer.getCount());

        // Position 4 now opens side effects, which held position 5 with a doctor.
        drawer.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SideEffectsFragment_.class, content(main).getClass());
        assertEquals("Побочные эффекты", main.getSupportActionBar().getTitle().toString());
        assertEquals(4, drawer.getCheckedItemPosition());
    }

    @Test
    public void courseStartedFromTheBlockScreenShowsItsStartDateOnTheTimeline() {
        profile("1");
        // There is one analysis and no course, so the block layout with its start button shows and
        // the course progress does not.
        TestBackend.call("POST", "/api/analysis", token, "title", "Анализ", "date", "1700000000");
        MainActivity_ main = openMain();
        ListView list = main.findViewById(R.id.lvTimeline);
        TestBackend.idleUntil(() -> list.getCount() == 1);
        assertTrue(main.findViewById(R.id.layoutBlock).isShown());
        assertFalse(main.findViewById(R.id.tvCourseProgress).isShown());

        main.findViewById(R.id.btnStartCourse).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CourseInputActivity_.class.getName(), setup.intent.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(CourseInputActivity_.class, setup.intent).setup().get();
        // The start is set to midnight three days ago and picked in the course input screen's date
        // field.
        DateTime start = DateTime.now().minusDays(3).withTimeAtStartOfDay();
        TestBackend.pickDate(input, R.id.layoutStartDate, start);
        ((SeekBar) input.findViewById(R.id.sbTop)).setProgress(2);
        input.findViewById(R.id.tvNext).performClick();
        // This waits until the input screen itself has saved the course. The server keeps
        // date_start_manual in seconds, hence millis divided by 1000.
        TestBackend.idleUntil(() -> TestBackend.call("GET", "/api/course", token).getAsJsonObject()
                .get("date_start_manual").getAsLong() == start.getMillis() / 1000);
        // Answering the main screen's pending request with RESULT_OK is what makes it reload; no
        // result data is needed.
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_OK, null);

        // The course start row is added above the analysis and dated with the chosen day in
        // dd.MM.yy.
        TestBackend.idleUntil(() -> list.getCount() == 2);
        assertEquals("Начало курса", rowTitle(list, 0));
        assertEquals(DateTimeFormat.forPattern("dd.MM.yy").print(start),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDate)).getText().toString());
        assertFalse(main.findViewById(R.id.layoutBlock).isShown());
        assertTrue(main.findViewById(R.id.tvCourseProgress).isShown());
        // Three days back gives day 4, so the count starts at 1 on the start day.
        assertEquals("День курса: 4", text(main, R.id.tvCourseProgress));
    }

    @Test
    public void connectionLostAfterTheStartedCourseLoadsShowsTheCachedTimelineWithoutLoading() {
        profile("1");
        // A full first page, so no next page is asked for before the course starts.
        for (int i = 0; i < 20; i++) {
            TestBackend.call("POST", "/api/analysis", token, "title", "Анализ", "date", "1700000000");
        }
        MainActivity_ main = openMain();
        ListView list = main.findViewById(R.id.lvTimeline);
        TestBackend.idleUntil(() -> list.getCount() == 20);
        // The course input screen is left unrun; the course is posted directly below instead.
        main.findViewById(R.id.btnStartCourse).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        TestBackend.call("POST", "/api/course", token, "count_8mg", "2");

        // setOfflineAfter is given the course request, so the timeline reload that comes after it
        // finds no connection.
        TestBackend.server().setOfflineAfter("GET /api/course");
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_OK, null);
        // The latest dialog just after the result arrives is the loading dialog. It must close
        // even though the reload fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBackend.idleUntil(() -> !loading.isShowing());
        // Progress comes from the course that did load, and the list keeps its 20 earlier rows.
        assertEquals("День курса: 1", text(main, R.id.tvCourseProgress));
        assertEquals(20, list.getCount());
    }

    @Test
    public void finishedCourseOffersTheSurvey() {
        profile("1");
        // The test expects this accumulated_manual value to make the course count as finished on
        // open.
        TestBackend.call("POST", "/api/course", token, "count_8mg", "2", "accumulated_manual", "8400");
        MainActivity_ main = openMain();

        AlertDialog[] dialog = new AlertDialog[1];
        // A one-slot array lets the lambda hand the dialog back. Matching on the message text
        // keeps any other alert dialog from ending the wait.
        TestBackend.idleUntil(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && "Курс завершён. Пожалуйста, заполните анкету.".equals(String.valueOf(shadowOf(dialog[0]).getMessage())));
        // The positive button is expected to start the survey screen.
        dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SurveyActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsOnlyOnTheFirstLaunch() {
        profile("1");
        MainActivity_ main = openMain();
        DialogFragment banner = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(BannerDialog.TAG);
        assertTrue(banner.getDialog().isShowing());
        // Closing the banner removes its fragment, not only its dialog.
        banner.getDialog().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(BannerDialog.TAG));

        // The second openMain finds the cached user, so the login screen finishes at once and the
        // main screen starts without a banner.
        main.finish();
        MainActivity_ again = openMain();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(BannerDialog.TAG));
    }

    @Test
    public void offlineTimelineShowsTheCachedFirstPage() {
        profile("1");
        // The course alone gives the timeline a single course start row.
        TestBackend.call("POST", "/api/course", token, "count_8mg", "2");
        MainActivity_ main = openMain();
        ListView list = main.findViewById(R.id.lvTimeline);
        TestBackend.idleUntil(() -> list.getCount() == 1);
        main.finish();

        // With the backend offline, the reopened screen can only show the first page and progress
        // cached by the earlier run.
        TestBackend.server().setOffline(true);
        MainActivity_ offline = openMain();
        ListView cached = offline.findViewById(R.id.lvTimeline);
        TestBackend.idleUntil(() -> cached.getCount() == 1);
        assertEquals("Начало курса", rowTitle(cached, 0));
        assertEquals("День курса: 1", text(offline, R.id.tvCourseProgress));
    }

    /**
     * "1" links the patient to doctor 1 and keeps the chat row; "0" gives the drawer without it.
     */
    private void profile(String doctorId) {
        TestBackend.call("POST", "/api/profile", token, "lastname", "Иванов", "firstname", "Иван", "weight", "70",
                "age", "30", "gender_id", "1", "doctor_id", doctorId);
    }

    private void addPhoto() throws Exception {
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        // Only three bytes are written; the upload just needs a file for the timeline to get a
        // photo entry.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A one-slot array lets the anonymous callback set the flag.
        boolean[] sent = {false};
        // The title "Фото" is what the timeline row shows later.
        new PostPhotoRequest(context, token, file, "Фото", 0, new ResponseCallback<Photo>() {
            @Override
            public void onSuccess(Photo photo) {
                sent[0] = true;
            }

            @Override
            public void onFailure(int status, String message) {
            }

            @Override
            public void onFailure(int status) {
            }
        }).execute();
        // Only onSuccess sets the flag, so a failed upload leaves this wait unmet.
        TestBackend.idleUntil(() -> sent[0]);
    }

    /** Starts the launcher; without a cached user logs in through its form. Returns the main screen it opens. */
    private MainActivity_ openMain() {
        // When a user is already cached the login screen finishes on its own, and the form is
        // skipped.
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        if (!login.isFinishing()) {
            ((TextView) login.findViewById(R.id.etEmail)).setText(EMAIL);
            ((TextView) login.findViewById(R.id.etPassword)).setText(PASSWORD);
            login.findViewById(R.id.btnLogin).performClick();
            // Login finishes only after the server answers, so the test waits for that.
            TestBackend.idleUntil(login::isFinishing);
        }
        // The main screen is built from the intent the login screen started, as the system would.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The looper is drained so work posted during setup, such as the banner, is done before
        // the test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The fragment in frameContent is the section the drawer currently shows.
     */
    private static Fragment content(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowTitle(ListView list, int position) {
        // A fresh row from the adapter, whether or not that position is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }
}
