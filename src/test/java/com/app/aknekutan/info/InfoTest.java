/*
 * Checks the drawer's info pages and the feedback form, each reached by clicking its drawer row,
 * and supplies the sign-in and navigation helpers ChatTest also uses. Each test starts from a
 * reset backend and signs in as EMAIL with doctor 1, so all nine drawer rows exist. Started
 * screens are followed by building them from the intent the activity's shadow recorded. Pages are
 * judged by toolbar title and tvText body, and feedback by its toasts and by what the server
 * recorded.
 */
package com.app.aknekutan.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.BaseToolbarActivity;
import com.app.aknekutan.activities.CureContraindicationsActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.TitleDescriptionActivity_;
import com.app.aknekutan.activities.TitleManyDescriptionsActivity_;
import com.app.aknekutan.activities.TitleTextActivity_;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The info pages and the feedback form, each opened from its drawer row.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Shared with ChatTest through a static import, so both sign in as the same patient.
     */
    static final String EMAIL = "anna@example.com";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    /**
     * Signs in as a patient of doctor 1, caches the profile and the doctor as a login does, and
     * starts the main screen.
     */
    static ActivityController<MainActivity_> signInAndStartMain(boolean approved) {
        Application app = RuntimeEnvironment.getApplication();
        // Signing in yields the access token used for the direct API calls below.
        String token = TestBackend.signIn(app, EMAIL, "secret1");
        // doctor_id 1 links the patient to doctor 1. That keeps the chat row in the drawer and
        // makes GET /api/doctor/1 below return a doctor to cache.
        TestBackend.call("POST", "/api/profile", token, "firstname", "Анна", "lastname", "Смирнова", "doctor_id", "1");
        // Approval is set on the server only when asked, before the main screen starts.
        if (approved) {
            TestBackend.server().approvePatient(EMAIL);
        }
        // The profile and doctor are stored through Cache into Preferences_ the way a login stores
        // them, so the main screen finds them without going through the login screen.
        Cache cache = new Cache(new Preferences_(app));
        cache.saveProfile(new Gson().fromJson(TestBackend.call("GET", "/api/profile", token), Profile.class));
        cache.saveDoctor(new Gson().fromJson(TestBackend.call("GET", "/api/doctor/1", token), Doctor.class));
        return Robolectric.buildActivity(MainActivity_.class).setup();
    }

    /**
     * The row index serves as both position and id. Draining the main looper afterwards lets the
     * fragment swap or activity start finish before the caller checks it.
     */
    static void openDrawerRow(Activity main, int row) {
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the given one has just started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the recorded intent off the shadow. Each click that starts
        // a screen therefore needs exactly one follow, in order.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void assertPage(BaseToolbarActivity page, int title, String text) {
        // The toolbar title is compared with the string resource, and the body with the given
        // text.
        assertEquals(app.getString(title), page.getSupportActionBar().getTitle());
        assertEquals(text, ((TextView) page.findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void sideEffectPageAndCureGuide() {
        MainActivity_ main = signInAndStartMain(false).get();
        // With a doctor, row 5 is the side effects section.
        openDrawerRow(main, 5);

        // tvEffect2 opens the plain title-and-text page holding side_effect_details2.
        main.findViewById(R.id.tvEffect2).performClick();
        assertPage(follow(main, TitleTextActivity_.class), R.string.side_effect_2, app.getString(R.string.side_effect_details2));

        main.findViewById(R.id.tvGuide).performClick();
        assertPage(follow(main, CureContraindicationsActivity_.class), R.string.cure_guide, app.getString(R.string.cure_guide_text));
    }

    @Test
    public void aboutCureTopicsWithOneAndWithSeveralTexts() {
        MainActivity_ main = signInAndStartMain(false).get();
        // Row 6 lists the cure topics. Positions count from zero, so position 11 holds the twelfth
        // title.
        openDrawerRow(main, 6);
        ListView topics = main.findViewById(R.id.lvItems);
        assertEquals(app.getString(R.string.about_cure_title12), topics.getItemAtPosition(11));

        topics.performItemClick(null, 0, 0);
        // Topic 0 has one text and opens the single-description page.
        assertPage(follow(main, TitleDescriptionActivity_.class), R.string.about_cure_title1, app.getString(R.string.about_cure_text1));

        topics.performItemClick(null, 2, 2);
        // Topic 2 has two texts. They are shown on the many-descriptions page joined by a blank
        // line.
        assertPage(follow(main, TitleManyDescriptionsActivity_.class), R.string.about_cure_title3,
                app.getString(R.string.about_cure_text3_1) + "\n\n" + app.getString(R.string.about_cure_text3_2));
    }

    @Test
    public void aboutAppShowsTheVersion() {
        MainActivity_ main = signInAndStartMain(false).get();
        openDrawerRow(main, 7);
        // Row 7 is the about screen, showing the app version label.
        assertEquals("Версия 1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void sendFeedbackOnlyWithThemeAndText() {
        MainActivity_ main = signInAndStartMain(false).get();
        // Row 8 is the feedback form.
        openDrawerRow(main, 8);
        TextView theme = main.findViewById(R.id.tvTheme);
        EditText message = main.findViewById(R.id.etMessage);

        // The theme is checked first: with none chosen, send only shows the choose_theme toast.
        shadowOf(main).clickMenuItem(R.id.action_send);
        assertEquals(app.getString(R.string.choose_theme), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.layoutTheme).performClick();
        // The theme dialog's list is awaited before its item is clicked, since the dialog may not
        // be built yet.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 picks the second theme, whose label fills tvTheme.
        assertEquals("Сообщить об ошибке", theme.getText().toString());

        // A message of blanks counts as empty, so send shows type_text instead of sending.
        message.setText("   ");
        shadowOf(main).clickMenuItem(R.id.action_send);
        assertEquals(app.getString(R.string.type_text), ShadowToast.getTextOfLatestToast());

        message.setText("Не приходят напоминания");
        shadowOf(main).clickMenuItem(R.id.action_send);
        // Sending is asynchronous. The success toast marks that the server has answered.
        TestBackend.idleUntil(() -> app.getString(R.string.feedback_message_sent).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> sent = TestBackend.server().sentFeedback(EMAIL);
        assertEquals(1, sent.size());
        // The server got position 1 as theme_id 2, so ids are dialog positions plus one.
        assertEquals(2, sent.get(0).get("theme_id").getAsInt());
        assertEquals("Не приходят напоминания", sent.get(0).get("text").getAsString());
        // After a successful send the form resets: the theme shows its placeholder again and the
        // message is emptied.
        assertEquals(app.getString(R.string.feedback_theme), theme.getText().toString());
        assertEquals("", message.getText().toString());
    }
}
