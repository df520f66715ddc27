/*
 * Drives sign-up end to end against the test backend. The login screen opens registration for a
 * result, the registration screen posts the form and shows an agreement, and accepting it hands
 * RESULT_OK back to login, which then starts the main screen. setUp resets the backend and builds
 * both activities fresh for each test, and register fills and submits the form. The first test
 * also logs in through the API to confirm the account exists.
 */
package com.app.aknekutan.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.LoginActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.RegistrationActivity_;
import com.app.aknekutan.activities.WorksheetActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Activity login;
    private Activity registration;
    private Intent registrationIntent;

    @Before
    public void setUp() {
        // Clears backend accounts so an email registered in one test cannot affect another.
        TestBackend.reset();
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.tvDoRegistration).performClick();
        // Registration is started for a result; the captured intent is kept so the result can
        // later be delivered to login against the same request.
        registrationIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationActivity_.class.getName(), registrationIntent.getComponent().getClassName());
        registration = Robolectric.buildActivity(RegistrationActivity_.class, registrationIntent).setup().get();
    }

    private void register(String email, String password, String repeat) {
        ((EditText) registration.findViewById(R.id.etEmail)).setText(email);
        ((EditText) registration.findViewById(R.id.etPassword)).setText(password);
        ((EditText) registration.findViewById(R.id.etRepeatPassword)).setText(repeat);
        registration.findViewById(R.id.btnRegister).performClick();
        // Idling runs posted main-thread work, so local validation toasts are visible on return;
        // answers from the backend still need idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerAcceptAgreementAndGoOnToWorksheet() {
        register("new@mail.ru", "secret", "secret");
        // The agreement only appears after the backend accepts the registration, hence the wait
        // for its accept button.
        TestBackend.idleUntil(() -> registration.findViewById(R.id.btnAccept) != null);

        registration.findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        // Robolectric does not pass results between activities by itself, so the test hands
        // RESULT_OK to login directly.
        shadowOf(login).receiveResult(registrationIntent, Activity.RESULT_OK, null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // Main finishes in onCreate without a profile, so the framework goes no further than create.
        Activity mainActivity = Robolectric.buildActivity(MainActivity_.class, main).create().get();
        assertEquals(WorksheetActivity_.class.getName(),
                shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
        // The server holds the new account: its password logs in.
        assertTrue(TestBackend.call("POST", "/api/login", null, "email", "new@mail.ru", "password", "secret")
                .getAsJsonObject().has("access_token"));
    }

    @Test
    public void differentPasswordsAndKnownEmailAreRefused() {
        // Mismatched passwords are refused before any request, so the toast is already there after
        // the helper's idle.
        register("new@mail.ru", "secret", "secret2");
        assertEquals(registration.getString(R.string.passwords_not_equals), ShadowToast.getTextOfLatestToast());

        // Registers the email through the API first so the form's attempt meets an existing
        // account.
        TestBackend.call("POST", "/api/registration", null, "email", "known@mail.ru", "password", "x");
        register("known@mail.ru", "secret", "secret");
        // The toast carries the server's own message text, not a string resource, so it is
        // compared literally.
        TestBackend.idleUntil(() -> "Этот email уже зарегистрирован".equals(ShadowToast.getTextOfLatestToast()));

        // No agreement and an unfinished activity show the refusal kept the user on the form.
        assertNull(registration.findViewById(R.id.btnAccept));
        assertFalse(registration.isFinishing());
    }
}
