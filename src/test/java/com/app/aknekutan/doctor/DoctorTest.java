/*
 * Robolectric tests for choosing a doctor: filtering by city and workplace, search suggestions,
 * adding one's own doctor, and changing the doctor from the doctor card. Most tests reach the
 * doctor picker the way a new patient does, by filling in and saving the worksheet and then
 * waiting for the four doctors on the fake server. Pick lists for cities and workplaces run as
 * separate activities, and their results are handed back to the screen that started them by
 * receiveResult. The stored choice is then checked by reading the profile or doctor back from
 * TestBackend.
 */
package com.app.aknekutan.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.CityListActivity_;
import com.app.aknekutan.activities.CourseInputActivity_;
import com.app.aknekutan.activities.DoctorProfileActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.SelectDoctorActivity_;
import com.app.aknekutan.activities.WorkplaceListActivity_;
import com.app.aknekutan.activities.WorksheetActivity_;
import com.app.aknekutan.fragments.AddDoctorFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void setUp() {
        TestBackend.reset();
        // Only an account is created here; the profile comes from the worksheet or from
        // openDoctorCard.
        token = TestBackend.signIn(app, "patient@example.com", "secret1");
    }

    @Test
    public void choosesDoctorByCityAndWorkplaceThenGoesToCourseSetup() {
        SelectDoctorActivity_ picker = openFromWorksheet();
        picker.findViewById(R.id.tvCity).performClick();
        pick(picker, CityListActivity_.class, "Москва");
        ListView doctors = picker.findViewById(R.id.lvDoctors);
        // Two of the four doctors work in Moscow.
        assertEquals(2, doctors.getAdapter().getCount());

        picker.findViewById(R.id.tvWorkplace).performClick();
        pick(picker, WorkplaceListActivity_.class, "Клиника кожных болезней");
        assertEquals(1, doctors.getAdapter().getCount());

        // A second tap on the chosen doctor unchooses him, and Next then does nothing.
        doctors.performItemClick(null, 0, 0);
        doctors.performItemClick(null, 0, 0);
        picker.findViewById(R.id.tvNext).performClick();
        idle();
        assertNull(shadowOf(picker).getNextStartedActivity());

        doctors.performItemClick(null, 0, 0);
        picker.findViewById(R.id.tvNext).performClick();
        // The remaining doctor is doctor 2, and the choice is saved to the profile before the
        // course setup screen opens.
        assertEquals(CourseInputActivity_.class.getName(), next(picker).getComponent().getClassName());
        assertEquals(2, profile().get("doctor_id").getAsInt());
    }

    @Test
    public void doctorsWithoutWorkplacesAreListedWithTheirCity() {
        // City fields shared by both doctors; one doctor has no works key at all and the other has
        // works set to null.
        String city = "\"city_id\":1,\"city\":{\"id\":1,\"title\":\"Москва\"}";
        // Overrides the server's doctor list for this path with the two hand-made doctors.
        TestBackend.server().answer("/api/doctor", 200, "[{\"id\":1,\"lastname\":\"Иванова\"," + city
                + "},{\"id\":2,\"lastname\":\"Петров\"," + city + ",\"works\":null}]");
        SelectDoctorActivity_ picker = start(SelectDoctorActivity_.class,
                SelectDoctorActivity_.intent(app).shouldReturnResult(true).get());
        ListView doctors = picker.findViewById(R.id.lvDoctors);
        TestBackend.idleUntil(() -> doctors.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = doctors.getAdapter().getView(i, null, doctors);
            // Without a workplace, each row shows the city in the workplace field instead.
            assertEquals("Москва", ((TextView) row.findViewById(R.id.tvWorkplace)).getText().toString());
        }
    }

    @Test
    public void cityListPagesAndSearchesAndWorkplaceListFilters() {
        SelectDoctorActivity_ picker = openFromWorksheet();
        picker.findViewById(R.id.tvCity).performClick();
        Intent request = next(picker);
        Activity cities = start(CityListActivity_.class, request);
        ListView rows = cities.findViewById(R.id.lvItems);
        // The first page holds 20 cities; selecting the last row loads the next page, which brings
        // the total to 25.
        TestBackend.idleUntil(() -> rows.getAdapter().getCount() == 20);
        rows.setSelection(19);
        TestBackend.idleUntil(() -> rows.getAdapter().getCount() == 25);
        // The tap on the last row asks for a third page, which comes back empty; the wait keeps
        // that answer from landing after the search starts.
        rows.setSelection(24);
        // The last row asks for page 3; its empty answer must land before the search starts.
        TestBackend.idleUntil(() -> !cities.findViewById(R.id.progressBar).isShown());
        assertEquals(25, rows.getAdapter().getCount());

        // Opening the search reloads the first page; its answer must not land after the search's.
        SearchView search = searchView(cities);
        TestBackend.idleUntil(() -> !cities.findViewById(R.id.progressBar).isShown());
        search.setQuery("ццц", false);
        TestBackend.idleUntil(() -> cities.findViewById(R.id.tvEmptyListMessage).isShown());
        // With no matches, the empty message is shown and the list is hidden rather than removed.
        assertEquals(View.INVISIBLE, rows.getVisibility());
        search.setQuery("моск", false);
        TestBackend.idleUntil(() -> rows.isShown() && rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // Hands the list's result to the picker under the original request, as the system would.
        shadowOf(picker).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("Москва", text(picker, R.id.tvCity));

        picker.findViewById(R.id.tvWorkplace).performClick();
        Activity workplaces = start(WorkplaceListActivity_.class, next(picker));
        ListView workplaceRows = workplaces.findViewById(R.id.lvItems);
        TestBackend.idleUntil(() -> workplaceRows.getAdapter().getCount() == 3);
        searchView(workplaces).setQuery("КОЖН", false);
        // Counted without waiting, so the workplace filter works on rows already loaded and
        // ignores letter case.
        assertEquals(1, workplaceRows.getAdapter().getCount());
    }

    @Test
    public void findsDoctorBySearchSuggestion() {
        SelectDoctorActivity_ picker = openFromWorksheet();
        searchView(picker).setQuery("смирн", false);
        idle();
        // Suggestions appear in a popup window, and its list is the latest popup the application
        // shows.
        ListView suggestions = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(1, suggestions.getAdapter().getCount());
        suggestions.performItemClick(null, 0, 0);

        picker.findViewById(R.id.tvNext).performClick();
        next(picker);
        // The only suggestion for this query is doctor 3, which is then saved to the profile.
        assertEquals(3, profile().get("doctor_id").getAsInt());
    }

    @Test
    public void addsOwnDoctorAndChoosesIt() {
        SelectDoctorActivity_ picker = openFromWorksheet();
        picker.findViewById(R.id.btnAdd).performClick();
        idle();
        View form = picker.getSupportFragmentManager().findFragmentByTag(AddDoctorFragment.TAG).getView();
        ((EditText) form.findViewById(R.id.etName)).setText("Лебедев Павел");
        form.findViewById(R.id.btnSave).performClick();
        // A two-word name is rejected, because the form asks for all three names.
        assertEquals(app.getString(R.string.fill_names2), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etName)).setText("Мамедов Рашид Ахмед оглы");
        form.findViewById(R.id.btnSave).performClick();
        // A four-word name passes the name check and stops at the missing workplace, as the full
        // three-word name does next.
        assertEquals(app.getString(R.string.choose_workplace), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etName)).setText("Лебедев Павел Андреевич");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.choose_workplace), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.etWorkplace)).setText("Клиника «Кожа»");
        ((EditText) form.findViewById(R.id.etPhone)).setText("+79005556677");
        form.findViewById(R.id.tvCity).performClick();
        pick(picker, CityListActivity_.class, "Казань");
        form.findViewById(R.id.btnSave).performClick();
        // Save posts the new doctor and removes the form fragment, which is waited for before
        // Next.
        TestBackend.idleUntil(() -> picker.getSupportFragmentManager().findFragmentByTag(AddDoctorFragment.TAG) == null);
        picker.findViewById(R.id.tvNext).performClick();
        next(picker);

        JsonObject doctor = TestBackend.call("GET", "/api/doctor/" + profile().get("doctor_id").getAsInt(), token).getAsJsonObject();
        // The saved name is split into last, first and middle names in that order.
        assertEquals("Лебедев Павел Андреевич", doctor.get("lastname").getAsString() + " "
                + doctor.get("firstname").getAsString() + " " + doctor.get("middlename").getAsString());
        assertEquals("Казань", doctor.getAsJsonObject("city").get("title").getAsString());
        assertEquals("Клиника «Кожа»", doctor.getAsJsonArray("works").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("+79005556677", doctor.get("phone").getAsString());
    }

    @Test
    public void changesDoctorFromTheCard() {
        Activity card = openDoctorCard();
        // The card shows doctor 1, the doctor set in the profile by openDoctorCard.
        assertEquals("Иванова Мария Петровна", text(card, R.id.tvName));

        card.findViewById(R.id.tvChangeDoctor).performClick();
        Intent request = next(card);
        SelectDoctorActivity_ picker = start(SelectDoctorActivity_.class, request);
        // Opened from the card, the picker labels its button Ready, because it returns a result
        // instead of moving on.
        assertEquals(app.getString(R.string.ready), text(picker, R.id.tvNext));
        ListView doctors = picker.findViewById(R.id.lvDoctors);
        TestBackend.idleUntil(() -> doctors.getAdapter().getCount() == 4);
        doctors.performItemClick(null, 3, 3);
        picker.findViewById(R.id.tvNext).performClick();
        TestBackend.idleUntil(picker::isFinishing);
        // The card reloads the doctor from the result and must then show the one picked in row 3.
        shadowOf(card).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestBackend.idleUntil(() -> text(card, R.id.tvName).equals("Кузнецов Андрей Игоревич"));
    }

    @Test
    public void retryAfterNoInternetKeepsTheReturnPathAndRefusedUpdateIsReported() {
        SelectDoctorActivity_ picker = openFromWorksheet();
        // Opened from the doctor card, the no-internet dialog's retry returns the choice to it.
        SelectDoctorActivity_ returning = start(SelectDoctorActivity_.class,
                SelectDoctorActivity_.intent(app).shouldReturnResult(true).get());
        ListView doctors = returning.findViewById(R.id.lvDoctors);
        TestBackend.idleUntil(() -> doctors.getAdapter().getCount() == 4);
        doctors.performItemClick(null, 0, 0);
        TestBackend.server().setOffline(true);
        returning.findViewById(R.id.tvNext).performClick();
        TestBackend.idleUntil(() -> app.getString(R.string.no_internet)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The progress bar is hidden again once the no-internet dialog appears.
        assertEquals(View.INVISIBLE, returning.findViewById(R.id.progressBar).getVisibility());
        TestBackend.server().setOffline(false);
        // The retry runs after the server is back, so the save succeeds and the picker finishes
        // with a result instead of starting a new screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(returning::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(returning).getResultCode());
        assertNull(shadowOf(returning).getNextStartedActivity());

        // The cached profile keeps an email that another account has taken meanwhile.
        TestBackend.call("PUT", "/api/profile", token, "email", "moved@example.com");
        TestBackend.call("POST", "/api/registration", null, "email", "patient@example.com", "password", "secret2");
        ((ListView) picker.findViewById(R.id.lvDoctors)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.tvNext).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The update the picker sends is refused, and it reports a server error with the progress
        // hidden and no screen started.
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    private SelectDoctorActivity_ openFromWorksheet() {
        Activity worksheet = Robolectric.buildActivity(WorksheetActivity_.class).setup().get();
        ((EditText) worksheet.findViewById(R.id.etLastFirstMiddleNames)).setText("Орлов Олег Олегович");
        ((EditText) worksheet.findViewById(R.id.etWeight)).setText("70");
        ((EditText) worksheet.findViewById(R.id.etAge)).setText("30");
        worksheet.findViewById(R.id.tvMale).performClick();
        // Saving the worksheet creates the profile and opens the doctor picker.
        worksheet.findViewById(R.id.btnSave).performClick();
        SelectDoctorActivity_ picker = start(SelectDoctorActivity_.class, next(worksheet));
        // The add-doctor tutorial covers the first visit until tapped.
        View tutorial = picker.findViewById(R.id.layoutTutorial);
        // The tutorial is shown on the first visit and hidden after one tap.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        ListView doctors = picker.findViewById(R.id.lvDoctors);
        // The picker is returned only once all four doctors on the fake server are listed.
        TestBackend.idleUntil(() -> doctors.getAdapter().getCount() == 4);
        return picker;
    }

    /** With a profile whose doctor is the first one, opens the doctor card from the personal area. */
    private Activity openDoctorCard() {
        TestBackend.createProfile(app, token, "lastname", "Орлов", "firstname", "Олег",
                "middlename", "Олегович", "gender_id", "1", "weight", "70", "age", "30", "doctor_id", "1");
        FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 1, 1);
        idle();
        main.findViewById(R.id.layoutDoctor).performClick();
        Activity card = start(DoctorProfileActivity_.class, next(main));
        // The name is empty until the doctor's data arrives, so the wait marks that the card has
        // loaded.
        TestBackend.idleUntil(() -> !text(card, R.id.tvName).isEmpty());
        return card;
    }

    /** Opens the list screen the picker started, taps the row showing the text and hands the result back. */
    private void pick(Activity picker, Class<? extends Activity> listClass, String text) {
        Intent request = next(picker);
        Activity list = start(listClass, request);
        ListView rows = list.findViewById(R.id.lvItems);
        // Waits for rows to be laid out, since only visible child views are searched for the text.
        TestBackend.idleUntil(() -> rows.getChildCount() > 0);
        // Every laid-out row is checked; any row whose text matches is clicked, and the list must
        // then be finishing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(text)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        assertTrue(list.isFinishing());
        shadowOf(picker).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    private static SearchView searchView(Activity activity) {
        // The search field lives in the toolbar menu and exists only once its action view is
        // expanded.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    private static String text(Activity activity, int id) {
        // Trimmed, since some labels carry surrounding spaces.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // Idles after setup so that work posted during creation has run before the caller checks
        // anything.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // A one-element array lets the lambda store the intent it found; getNextStartedActivity
        // removes the intent from the queue, so it cannot be read a second time.
        Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject profile() {
        // The profile as the server holds it, read with this test's token.
        return TestBackend.call("GET", "/api/profile", token).getAsJsonObject();
    }
}
