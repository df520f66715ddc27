/*
 * Drives the patient's personal area end to end under Robolectric against a test backend. setUp
 * signs a patient in, creates a profile and a course that started three days ago on the server,
 * and stores the course in the app's cache. Each test then opens screens through real clicks and
 * checks both the UI and the server's state. Robolectric only records started activities, so the
 * helpers read the intent from the starting activity's shadow and build the next activity from it.
 * Asynchronous work is awaited with TestBackend.idleUntil or by idling the main looper.
 */
package com.app.aknekutan.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.ChangePasswordActivity_;
import com.app.aknekutan.activities.LoginActivity_;
import com.app.aknekutan.activities.MainActivity;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.ProfileActivity_;
import com.app.aknekutan.activities.ProfileEditActivity_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.fragments.FemaleAgreementFragment;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalAreaTest {

    /**
     * The Robolectric application: Cache and every Preferences_ here are built on it, so they read
     * the same stores the running app writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Cache cache = new Cache(new Preferences_(context));
    /**
     * Session token from setUp, used for calls made straight to the server around the app, as in
     * serverProfile.
     */
    private String token;
    /**
     * Set by openPrivateArea; later helpers read started activities from its shadow, and tests
     * wait on its isFinishing.
     */
    private MainActivity main;
    /**
     * Set by openEdit and needed later to hand the edit screen's result back to the profile,
     * because receiveResult matches a result to the intent that was started.
     */
    private Intent editIntent;

    /**
     * A signed-in patient whose profile and course the server holds and the cache keeps, as after
     * a login; the course started three days ago.
     */
    @Before
    public void setUp() {
        TestBackend.reset();
        token = TestBackend.signIn(context, "anna@mail.ru", "secret");
        // gender_id 2 is the value the female option saves, as
        // switchingToFemaleIsSavedOnlyAfterTheAgreement expects. The phone with its +375 prefix is
        // what the edit screen later splits into the spinner and the field.
        TestBackend.createProfile(context, token, "lastname", "Иванова",
                "firstname", "Анна", "gender_id", "2", "weight", "60", "age", "30", "phone", "+375 (123) 456-78-90");
        // date_start_manual is in seconds since the epoch, hence the millis divided by 1000.
        long start = DateTime.now().minusDays(3).getMillis() / 1000;
        cache.saveCourse(new Gson().fromJson(TestBackend.call("POST", "/api/course", token, "count_8mg", "2",
                "count_16mg", "0", "date_start_manual", String.valueOf(start)), Course.class));
    }

    /** Opens the personal area from the drawer of the main screen. */
    private Fragment openPrivateArea() {
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawerList);
        // Position 1 with id 1 opens the personal area, which the fragment manager then holds
        // under tag "1".
        drawer.performItemClick(null, 1, 1);
        // The fragment transaction is posted to the main looper, so it has to run before
        // findFragmentByTag can see the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("1");
    }

    private static String text(Fragment fragment, int id) {
        // requireView throws while the fragment has no view, so callers must already have idled
        // until the fragment is shown.
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void personalAreaShowsNameAndCourse() {
        Fragment area = openPrivateArea();
        // The progress line is filled in only after the course loads; while it is still empty, the
        // course has not arrived.
        TestBackend.idleUntil(() -> !text(area, R.id.tvCourseProgress).isEmpty());

        assertEquals("Иванова Анна", text(area, R.id.tvName));
        assertEquals("Начало курса: " + DateTime.now().minusDays(3).toString("dd.MM.yyyy"), text(area, R.id.tvStartDate));
        // Three days back from today counts as day 4, because the start day itself is day 1: 3
        // elapsed days plus 1.
        assertEquals(DateTime.now().toString("dd.MM.yyyy") + ", день курса 4", text(area, R.id.tvCourseProgress));
    }

    /** Opens the profile from the personal area's row, as the fragment starts it for a result. */
    private Activity openProfile() {
        openPrivateArea().requireView().findViewById(R.id.layoutProfile).performClick();
        // The fragment starts the profile for a result through its host activity, so the intent is
        // recorded on main's shadow and the activity is built by hand next.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
    }

    /** Taps the avatar, chooses the gallery and hands a picture back as the gallery's result. */
    private void pickFromGallery(Activity profile, int avatar) throws IOException {
        // Both storage permissions are granted before the tap, because nothing in the test answers
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(avatar).performClick();
        // Item 1 of the source dialog is the gallery entry; choosing it makes the app start the
        // picker for a result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // A real 40×30 JPEG in the activity's cache directory, so the app can decode the file Uri
        // that comes back.
        File picture = File.createTempFile("picture", ".jpg", profile.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The result must be delivered against the exact intent that was started, or Robolectric
        // cannot route it to the request.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private String serverProfile(String field) {
        // Reads the field straight from GET /api/profile, bypassing the app and its cache;
        // getAsString fails if the field is missing or JSON null.
        return TestBackend.call("GET", "/api/profile", token).getAsJsonObject().get(field).getAsString();
    }

    @Test
    public void newAvatarIsUploadedAndShown() throws IOException {
        Activity profile = openProfile();
        assertEquals("Иванова Анна", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("60 кг", ((TextView) profile.findViewById(R.id.tvWeight)).getText().toString());

        pickFromGallery(profile, R.id.ivAvatar);
        // The upload runs in the background, and the cached avatar URL turns non-empty only once
        // the server has answered.
        TestBackend.idleUntil(() -> !cache.getProfile().getAvatarUrl().isEmpty());

        // The avatar shows the picked file, no longer the default picture.
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.ivAvatar)).getDrawable()).getBitmap();
        // Robolectric's bitmap shadow records the path a bitmap was decoded from, so a non-null
        // path shows the image came from a file and not from the default drawable.
        assertNotNull(shadowOf(shown).getCreatedFromPath());
        assertEquals(serverProfile("avatarUrl"), cache.getProfile().getAvatarUrl());
    }

    @Test
    public void refusedAvatarUploadEndsTheLoading() throws IOException {
        Activity edit = openEdit(openProfile());
        pickFromGallery(edit, R.id.ivPhoto);
        // A 2xx body with a message, an HTML error page and a JSON array body each refuse it.
        String[][] answers = {{"200", "{\"message\":\"Файл слишком большой\"}"},
                {"502", "<html><body>502 Bad Gateway</body></html>"}, {"500", "[]"}};
        // Each answer replaces the previous fixed reply for the avatar path. Every press must both
        // show the loading dialog and close it again, whatever shape the failure takes.
        for (String[] answer : answers) {
            TestBackend.server().answer("/api/avatar", Integer.parseInt(answer[0]), answer[1]);
            edit.findViewById(R.id.btnSave).performClick();
            // Captured right after the click, while the loading dialog is still the latest one, so
            // the wait below watches that same dialog.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            TestBackend.idleUntil(() -> !loading.isShowing());
        }
        // After all three refusals the edit screen stays open and the cached avatar stays empty,
        // so no refusal was taken as a success.
        assertFalse(edit.isFinishing());
        assertEquals("", cache.getProfile().getAvatarUrl());
    }

    /** Opens the edit screen from the profile's edit button. */
    private Activity openEdit(Activity profile) {
        profile.findViewById(R.id.btnEdit).performClick();
        editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ProfileEditActivity_.class, editIntent).setup().get();
    }

    /**
     * Sets the text directly, with no key events or focus change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void editedProfileIsSavedAndCourseRecalculated() {
        Activity profile = openProfile();
        Activity edit = openEdit(profile);
        // The single field holds last and first name, and the check below expects the second word
        // as firstname on the server.
        type(edit, R.id.etLastFirstMiddleNames, "Иванова Мария");
        // Changing the weight is what brings the recalculation warning and the new course dose.
        type(edit, R.id.etWeight, "65");

        // The first press only warns that the course will be recalculated.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.profile_weight_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The second press goes past the warning and saves; the edit screen finishes once the save
        // completes.
        edit.findViewById(R.id.btnSave).performClick();
        TestBackend.idleUntil(edit::isFinishing);

        assertEquals("Мария", serverProfile("firstname"));
        assertEquals("65", serverProfile("weight"));
        // The recalculated course arrives separately: 120 × 65 = 7800 mg, up from 7200 for the old
        // 60 kg.
        assertEquals(65, cache.getProfile().getWeight());
        // 120 mg per kg of the new weight
        TestBackend.idleUntil(() -> cache.getCourse().getCourseDose() == 7800);

        // Hands the edit screen's OK result to the profile, which then shows the new name; a null
        // data intent is enough.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("Иванова Мария", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void invalidEmailIsNotSaved() {
        Activity edit = openEdit(openProfile());
        type(edit, R.id.etEmail, "anna@");
        edit.findViewById(R.id.btnSave).performClick();
        // Idles the looper so the toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Неверный email", ShadowToast.getTextOfLatestToast());
        // The server still holds the old email, so the invalid address never reached it.
        assertEquals("anna@mail.ru", serverProfile("email"));
    }

    @Test
    public void removedAvatarIsGoneOnServerAndInCache() throws IOException {
        Activity profile = openProfile();
        // An avatar is uploaded first so that there is one to remove.
        pickFromGallery(profile, R.id.ivAvatar);
        TestBackend.idleUntil(() -> !cache.getProfile().getAvatarUrl().isEmpty());

        // The remove link acts at once, without the Save button.
        openEdit(profile).findViewById(R.id.tvRemoveAvatar).performClick();
        TestBackend.idleUntil(() -> cache.getProfile().getAvatarUrl().isEmpty());

        assertEquals("", serverProfile("avatarUrl"));
    }

    /** Opens Settings from the personal area's row. */
    private Fragment openSettings() {
        openPrivateArea().requireView().findViewById(R.id.layoutSettings).performClick();
        // Settings are another fragment, under tag "1000", and they appear only after the posted
        // transaction runs.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("1000");
    }

    @Test
    public void eachNotificationKindTurnsOffAndOn() {
        View settings = openSettings().requireView();
        Preferences_ preferences = new Preferences_(context);
        // boxes and flags are parallel arrays: index i of each names the same notification kind,
        // so their order must match.
        int[] boxes = {R.id.chbReceiveDrug, R.id.chbBuyDrug, R.id.chbVisit, R.id.chbAnalysis, R.id.chbHints, R.id.chbHolidays};
        BooleanPrefField[] flags = {preferences.notificationReceiveDrugEnabled(), preferences.notificationBuyDrugEnabled(),
                preferences.notificationVisitEnabled(), preferences.notificationAnalysisEnabled(),
                preferences.notificationHintsEnabled(), preferences.notificationHolidaysEnabled()};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = settings.findViewById(boxes[i]);
            // Every kind starts enabled, and each click writes the preference at once, with no
            // save step.
            assertTrue(box.isChecked());
            box.performClick();
            assertFalse(flags[i].get());
            box.performClick();
            assertTrue(flags[i].get());
        }
    }

    @Test
    public void logoutClearsEverythingAndOpensLogin() throws SQLException {
        // Seeds an analysis row and turns a preference off, so the test can see that logout
        // empties the database and restores default preferences.
        DatabaseHelper.getInstance(context).getAnalysisDao().create(new Analysis());
        new Preferences_(context).edit().notificationHintsEnabled().put(false).apply();

        openSettings().requireView().findViewById(R.id.btnLogout).performClick();
        TestBackend.idleUntil(main::isFinishing);

        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The old token is refused with the authorisation message, so logout also ended the
        // session on the server.
        assertEquals("Требуется авторизация", TestBackend.call("GET", "/api/profile", token).getAsJsonObject().get("message").getAsString());
        assertNull(cache.getUser());
        assertNull(cache.getProfile());
        // This true is the restored default, not the false that was set before logout.
        assertTrue(new Preferences_(context).notificationHintsEnabled().get());
        assertEquals(0, DatabaseHelper.getInstance(context).getAnalysisDao().countOf());
    }

    /** Opens the password screen from the personal area's row and types the two new entries. */
    private Activity changePassword(String password1, String password2) {
        openPrivateArea().requireView().findViewById(R.id.layoutChangePassword).performClick();
        // The password screen is started without a result, hence getNextStartedActivity rather
        // than the result variant.
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        type(screen, R.id.etNewPassword1, password1);
        type(screen, R.id.etNewPassword2, password2);
        screen.findViewById(R.id.btnSave).performClick();
        return screen;
    }

    private static boolean logsIn(String email, String password) {
        // No token is sent; a successful login carries access_token, and a refused one carries
        // only a message.
        return TestBackend.call("POST", "/api/login", null, "email", email, "password", password)
                .getAsJsonObject().has("access_token");
    }

    @Test
    public void changedPasswordWorksForTheNextLogin() {
        Activity screen = changePassword("newSecret", "newSecret");
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals("Пароль изменён", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("anna@mail.ru", "newSecret"));
        assertFalse(logsIn("anna@mail.ru", "secret"));
    }

    @Test
    public void differingPasswordEntriesChangeNothing() {
        // The second entry is one character short of the first.
        changePassword("newSecret", "newSecre");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Новые пароли не совпадают", ShadowToast.getTextOfLatestToast());
        // The old password still logs in, so nothing reached the server.
        assertTrue(logsIn("anna@mail.ru", "secret"));
    }

    @Test
    public void accountIsDeletedAfterTheConfirmationIsTicked() {
        openPrivateArea().requireView().findViewById(R.id.layoutAccountDelete).performClick();
        // An appcompat dialog, not android.app.AlertDialog, so the cast is to the androidx class.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button delete = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Delete stays disabled until the agreement checkbox is ticked.
        assertFalse(delete.isEnabled());
        dialog.findViewById(R.id.cbAgree).performClick();
        assertTrue(delete.isEnabled());

        delete.performClick();
        TestBackend.idleUntil(main::isFinishing);

        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(logsIn("anna@mail.ru", "secret"));
        assertNull(cache.getUser());
    }

    @Test
    public void editKeepsThePhonePrefixSetsSeverityAndAsksBeforeChangingTheLoginEmail() {
        Activity edit = openEdit(openProfile());
        // Position 1 of the prefix spinner matches the stored +375, and the phone field keeps only
        // the rest of the number.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spnPhonePrefixes)).getSelectedItemPosition());
        assertEquals("(123) 456-78-90", ((EditText) edit.findViewById(R.id.etPhone)).getText().toString());

        edit.findViewById(R.id.layoutDiseaseSeverity).performClick();
        FragmentManager fragments = ((FragmentActivity) edit).getSupportFragmentManager();
        // The severity picker is a DialogFragment shown under tag "tag"; its commit is posted, so
        // the test waits for it to appear.
        TestBackend.idleUntil(() -> fragments.findFragmentByTag("tag") != null);
        ((AlertDialog) ((DialogFragment) fragments.findFragmentByTag("tag")).getDialog()).getListView().performItemClick(null, 1, 1);
        type(edit, R.id.etEmail, "maria@mail.ru");

        // As with the weight, the new email brings a confirmation first, and the second press
        // confirms and saves.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.profile_email_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        edit.findViewById(R.id.btnSave).performClick();
        TestBackend.idleUntil(edit::isFinishing);

        assertEquals("+375 (123) 456-78-90", serverProfile("phone"));
        // Item 1 of the severity list is the one the server titles "средняя".
        assertEquals("средняя", TestBackend.call("GET", "/api/profile", token).getAsJsonObject()
                .getAsJsonObject("severity").get("title").getAsString());
        assertEquals("maria@mail.ru", cache.getUser().getEmail());
        // The login email changed too, and the old password still works with it.
        assertTrue(logsIn("maria@mail.ru", "secret"));
    }

    @Test
    public void switchingToFemaleIsSavedOnlyAfterTheAgreement() {
        // Sets gender 1 on the server and copies the answer into the cache, so the edit screen
        // opens with the other gender selected.
        cache.saveProfile(new Gson().fromJson(TestBackend.call("PUT", "/api/profile", token, "gender_id", "1"), Profile.class));
        Activity edit = openEdit(openProfile());
        edit.findViewById(R.id.tvFemale).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        // After idling, the agreement is shown but nothing has been saved yet, so the server still
        // holds 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", serverProfile("gender_id"));

        ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag(FemaleAgreementFragment.TAG)
                .requireView().findViewById(R.id.btnAccept).performClick();
        TestBackend.idleUntil(edit::isFinishing);

        assertEquals("2", serverProfile("gender_id"));
        // The acceptance is also remembered in preferences.
        assertTrue(new Preferences_(context).femaleAgreementAccepted().get());
    }
}
