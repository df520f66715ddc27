/*
 * Tests the profile worksheet that the main screen opens for a signed-in user without a profile.
 * The name, weight, age, phone and severity fields are filled through the views, and saving posts
 * the profile to the test backend. The tests then read the profile back through the API with the
 * saved token and check each field. A female gender adds an agreement step before the doctor
 * choice, which is remembered in preferences once accepted, and local validation stops a save
 * before any request is sent.
 */
package com.app.aknekutan.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.SelectDoctorActivity_;
import com.app.aknekutan.activities.WorksheetActivity_;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorksheetTest {

    private String token;
    private AppCompatActivity worksheet;

    /**
     * A signed-in user without a profile: the main screen sends them to the worksheet.
     */
    @Before
    public void setUp() {
        TestBackend.reset();
        // signIn is given the application so the app sees a signed-in user; the returned token is
        // kept to query the profile directly.
        token = TestBackend.signIn(RuntimeEnvironment.getApplication(), "anna@mail.ru", "secret");
        // Only create is run: main is expected to start the worksheet from onCreate because no
        // profile exists yet.
        Activity main = Robolectric.buildActivity(MainActivity_.class).create().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WorksheetActivity_.class.getName(), intent.getComponent().getClassName());
        // setup runs the full lifecycle so the form's views exist and can be typed into.
        worksheet = Robolectric.buildActivity(WorksheetActivity_.class, intent).setup().get();
    }

    private void fill(String names, String weight, String age) {
        ((EditText) worksheet.findViewById(R.id.etLastFirstMiddleNames)).setText(names);
        ((EditText) worksheet.findViewById(R.id.etWeight)).setText(weight);
        ((EditText) worksheet.findViewById(R.id.etAge)).setText(age);
    }

    private void click(int id) {
        worksheet.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started activity, so each call consumes it; returns null when nothing was
     * started.
     */
    private String nextScreen() {
        Intent next = shadowOf(worksheet).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void fillWorksheetPostsProfileAndOpensDoctorChoice() {
        // The single name field is expected to be split into words: first the lastname, third the
        // middlename, as the assertions below check.
        fill("Иванов Иван Иванович", "70", "30");
        ((Spinner) worksheet.findViewById(R.id.spnPhonePrefixes)).setSelection(1);
        ((EditText) worksheet.findViewById(R.id.etPhone)).setText("1234567890");
        click(R.id.layoutDiseaseSeverity);
        // The severity chooser is a dialog fragment added under the tag "tag"; waiting covers any
        // loading before it is shown.
        TestBackend.idleUntil(() -> worksheet.getSupportFragmentManager().findFragmentByTag("tag") != null);
        DialogFragment severities = (DialogFragment) worksheet.getSupportFragmentManager().findFragmentByTag("tag");
        shadowOf((AlertDialog) severities.getDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.btnSave);
        // Uses peek rather than get, so the started intent is still there for nextScreen to read.
        TestBackend.idleUntil(() -> worksheet.isFinishing() || shadowOf(worksheet).peekNextStartedActivity() != null);

        assertEquals(SelectDoctorActivity_.class.getName(), nextScreen());
        JsonObject profile = TestBackend.call("GET", "/api/profile", token).getAsJsonObject();
        assertEquals("Иванов", profile.get("lastname").getAsString());
        assertEquals("Иванович", profile.get("middlename").getAsString());
        // No gender was tapped, so 1 is the form's default; tapping tvFemale in the next test
        // gives 2.
        assertEquals(1, profile.get("gender_id").getAsInt());
        assertEquals(70, profile.get("weight").getAsInt());
        assertEquals(30, profile.get("age").getAsInt());
        // Spinner position 1 is expected to put the "+375 " prefix before the typed digits.
        assertTrue(profile.get("phone").getAsString().startsWith("+375 "));
        assertEquals("средняя", profile.getAsJsonObject("severity").get("title").getAsString());
    }

    @Test
    public void femaleGenderShowsAgreementFirstAndRemembersIt() {
        fill("Иванова Анна", "60", "30");
        click(R.id.tvFemale);
        click(R.id.btnSave);
        TestBackend.idleUntil(() -> worksheet.findViewById(R.id.btnAccept) != null);
        // The agreement is shown in place of opening the next screen.
        assertNull(nextScreen());

        // Back closes only the agreement; saving again shows it again.
        worksheet.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(worksheet.findViewById(R.id.btnAccept));
        assertFalse(worksheet.isFinishing());
        // The title returning to the worksheet string shows that the agreement closed, not the
        // activity.
        assertEquals(worksheet.getString(R.string.worksheet), worksheet.getSupportActionBar().getTitle());
        click(R.id.btnSave);
        TestBackend.idleUntil(() -> worksheet.findViewById(R.id.btnAccept) != null);

        click(R.id.btnAccept);
        assertEquals(SelectDoctorActivity_.class.getName(), nextScreen());
        // The acceptance is written to preferences as well as letting the save go through.
        assertTrue(new Preferences_(worksheet).femaleAgreementAccepted().get());
        assertEquals(2, TestBackend.call("GET", "/api/profile", token).getAsJsonObject().get("gender_id").getAsInt());
    }

    @Test
    public void emptyNameAndAgeRuleStopTheSave() {
        fill("", "70", "30");
        click(R.id.btnSave);
        // Empty names are caught locally and reported with a toast, without any request.
        assertEquals(worksheet.getString(R.string.fill_names), ShadowToast.getTextOfLatestToast());

        fill("Иванов Иван", "70", "11");
        click(R.id.btnSave);
        // An age of 11 is expected to raise an alert dialog instead of saving.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertNull(nextScreen());
        // The stored profile still has no lastname, so neither attempt reached the backend.
        assertFalse(TestBackend.call("GET", "/api/profile", token).getAsJsonObject().has("lastname"));
    }
}
