/*
 * Drives LoginActivity_ against the replacement server: the tests fill the email and password
 * fields, click login, and wait on the main looper for the asynchronous answer. Results are read
 * from Robolectric's shadows (toasts, dialogs, the next started activity) and from a Cache created
 * over the application's preferences.
 */
package com.app.aknekutan.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.LoginActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.utils.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity login;

    @Before
    public void setUp() {
        TestBackend.reset();
        // Built after reset, so the activity starts with an empty server and database. setup()
        // takes it through create, start and resume.
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // This idle runs only what is already posted. Server answers come later from other
        // threads, so tests that need them call idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Cache cache() {
        return new Cache(new Preferences_(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registeredUserLogsInAndReachesMainScreen() {
        // The account, profile and course are made directly on the server so that login has a
        // doctor and a course to fetch. doctor_id 2 is the doctor whose last name the final
        // assertion expects.
        String token = TestBackend.call("POST", "/api/registration", null, "email", "anna@mail.ru",
                "password", "secret").getAsJsonObject().get("access_token").getAsString();
        TestBackend.call("POST", "/api/profile", token, "lastname", "Иванова", "firstname", "Анна",
                "gender_id", "2", "weight", "60", "age", "30", "doctor_id", "2");
        // The expected daily dosage of 32 equals 2 × 8 + 1 × 16 from these two counts.
        TestBackend.call("POST", "/api/course", token, "count_8mg", "2", "count_16mg", "1");

        logIn("anna@mail.ru", "secret");
        // A successful login finishes this activity, so isFinishing marks the end of the requests
        // and the caching.
        TestBackend.idleUntil(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("anna@mail.ru", cache().getUser().getEmail());
        assertEquals("Анна", cache().getProfile().getFirstName());
        assertEquals("Петров", cache().getDoctor().getLastName());
        assertEquals(32f, cache().getCourse().getDailyDosage(), 0.01);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        TestBackend.call("POST", "/api/registration", null, "email", "anna@mail.ru", "password", "secret");

        logIn("anna@mail.ru", "wrong");
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Неверный email или пароль", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // An HTML error page in place of the server's JSON is a failure too.
        TestBackend.server().answer("/api/login", 502, "<html><body>502 Bad Gateway</body></html>");
        logIn("anna@mail.ru", "secret");
        // Waits for the progress dialog to close rather than for a toast, because the first
        // attempt's toast is already present.
        TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Two toasts in all: the wrong-password message and one more for the unreadable HTML
        // answer.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.invalid_account), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyOrMalformedEmailSendsNoRequest() {
        // The server knows this email, so a request would log in.
        TestBackend.call("POST", "/api/registration", null, "email", "anna@mail", "password", "secret");

        // The email checks run within the click itself, so their toast is there without waiting on
        // the server.
        logIn("", "secret");
        assertEquals(login.getString(R.string.type_email), ShadowToast.getTextOfLatestToast());
        logIn("anna@mail", "secret");
        assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        // No progress dialog ever appeared and nothing was cached, which shows that no request
        // went out for either email.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(cache().getUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void cachedUserSkipsLogin() {
        // signIn registers on the server and writes the user and password into the cache, so the
        // new LoginActivity_ finds a cached user while it is set up.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "anna@mail.ru", "secret");
        Activity launched = Robolectric.buildActivity(LoginActivity_.class).setup().get();

        // The activity forwards to the main screen and finishes during setup alone, with no click.
        assertTrue(launched.isFinishing());
        assertEquals(MainActivity_.class.getName(),
                shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
    }
}
