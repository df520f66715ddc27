/*
 * Covers password recovery: with an email on the login form, the restore screen asks the backend
 * for a code, checks the code the user types, saves a new password and then signs in. The shared
 * setUp registers the account, opens the restore screen and requests the first code, so every test
 * starts at code entry. Tests read the issued code from the fake server, and they switch the
 * server offline or make it answer with an HTML 502 to reach the error paths. Each failure is
 * expected to raise a toast, and for resends, to leave the loading dialog hidden.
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
import com.app.aknekutan.activities.RestorePasswordActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestorePasswordTest {

    private static final String EMAIL = "anna@mail.ru";

    private Activity login, restore;
    private Intent restoreIntent;

    /**
     * From the login form with the email typed, "forgot password" opens the restore screen, whose
     * send button asks the server for a code.
     */
    @Before
    public void setUp() {
        TestBackend.reset();
        // The account starts with the password "old", so the final login with "new" proves the
        // password really changed.
        TestBackend.call("POST", "/api/registration", null, "email", EMAIL, "password", "old");
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(EMAIL);
        login.findViewById(R.id.tvForgetPassword).performClick();
        restoreIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(RestorePasswordActivity_.class.getName(), restoreIntent.getComponent().getClassName());
        restore = Robolectric.buildActivity(RestorePasswordActivity_.class, restoreIntent).setup().get();

        restore.findViewById(R.id.btnSendCode).performClick();
        // The code field only appears once the backend has answered the send request.
        TestBackend.idleUntil(() -> restore.findViewById(R.id.etCode) != null);
    }

    private void type(int id, String text) {
        ((EditText) restore.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so synchronous reactions are applied; backend answers
     * still need idleUntil.
     */
    private void click(int id) {
        restore.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreWithIssuedCodeThenSignInReturnsToLoginWhichOpensTheMainScreenOnce() {
        // The fake server exposes the code it issued for this email, so a valid one can be typed.
        type(R.id.etCode, TestBackend.server().issuedCode(EMAIL));
        click(R.id.btnCheckCode);
        TestBackend.idleUntil(() -> restore.findViewById(R.id.etSamePassword) != null);

        type(R.id.etPassword, "new");
        type(R.id.etSamePassword, "new");
        click(R.id.btnSave);
        TestBackend.idleUntil(() -> restore.findViewById(R.id.btnAuthorize) != null);

        click(R.id.btnAuthorize);
        // Restore does not open the main screen itself; it finishes with RESULT_OK and leaves that
        // step to login.
        TestBackend.idleUntil(restore::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertNull(shadowOf(restore).getNextStartedActivity());

        // Hands restore's result code and data to login directly, as the framework would on
        // return.
        shadowOf(login).receiveResult(restoreIntent, shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity_.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A second started activity here would mean login opened the main screen twice.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(TestBackend.call("POST", "/api/login", null, "email", EMAIL, "password", "new")
                .getAsJsonObject().has("access_token"));
    }

    @Test
    public void wrongCodeIsRefused() {
        // Chooses a code that always differs from the issued one: 111111 if the issued code
        // happens to be 000000, otherwise 000000.
        type(R.id.etCode, "000000".equals(TestBackend.server().issuedCode(EMAIL)) ? "111111" : "000000");
        click(R.id.btnCheckCode);
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(restore.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertNull(restore.findViewById(R.id.etSamePassword));

        // A 502 with an HTML body is expected to surface as the generic server error rather than
        // as a wrong code.
        TestBackend.server().answer("/api/password/verifycode", 502, "<html><body>502 Bad Gateway</body></html>");
        click(R.id.btnCheckCode);
        TestBackend.idleUntil(() -> restore.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendAgainReportsServerErrorAndHidesLoader() {
        click(R.id.tvSendAgain);
        TestBackend.idleUntil(() -> restore.getString(R.string.code_was_sent_again).equals(ShadowToast.getTextOfLatestToast()));

        TestBackend.reset(); // the account is gone
        click(R.id.tvSendAgain);
        // The refusal shows the server's own message text, so it is matched literally.
        TestBackend.idleUntil(() -> "Пользователь с таким email не найден".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shown during the request has to be dismissed after a failure too, not only
        // after success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // While offline no server answer arrives, which is expected to map to the no-internet
        // message.
        TestBackend.server().setOffline(true);
        click(R.id.tvSendAgain);
        TestBackend.idleUntil(() -> restore.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestBackend.server().setOffline(false);
        TestBackend.server().answer("/api/password", 502, "<html><body>502 Bad Gateway</body></html>");
        click(R.id.tvSendAgain);
        TestBackend.idleUntil(() -> restore.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
