/*
 * Drives a password restore as the view of a presenter created in initialize(). The email field
 * starts from the email handed in, and the send button passes the field text to the presenter. The
 * presenter answers by calling the show methods, which swap step fragments into R.id.frameLayout.
 * Each step reports back through a listener method here that forwards to the presenter.
 * initialize() needs the view fields, email and preferences set first by RestorePasswordActivity_.
 */
package com.app.aknekutan.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.RestorePasswordActivityPresenter;
import com.app.aknekutan.exceptions.VerificationCodeNullResultException;
import com.app.aknekutan.fragments.AuthorizeFragment;
import com.app.aknekutan.fragments.AuthorizeFragment_;
import com.app.aknekutan.fragments.CheckCodeFragment;
import com.app.aknekutan.fragments.CheckCodeFragment_;
import com.app.aknekutan.fragments.NewPasswordFragment;
import com.app.aknekutan.fragments.NewPasswordFragment_;
import com.app.aknekutan.utils.KeyboardUtil;
import com.app.aknekutan.views.EmailTextInputHandler;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import timber.log.Timber;

/**
 * Password restore: the email form sends a code, then the code check, the new password and the
 * sign-in step are shown in turn over the form.
 */
public class RestorePasswordActivity extends BaseToolbarActivity
        implements RestorePasswordActivityPresenter.View,
        CheckCodeFragment.CheckCodeFragmentListener,
        NewPasswordFragment.NewPasswordFragmentListener,
        AuthorizeFragment.AuthorizeFragmentListener {

    TextInputLayout tilEmail;
    TextInputEditText etEmail;

    /**
     * The email typed on the login screen.
     */
    String email;

    Preferences_ preferences;

    private ProgressDialog progressDialog;

    private RestorePasswordActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.restore_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_restore_password;
    }

    void initialize() {
        // TextView treats null text as empty, so a missing email leaves the field blank.
        etEmail.setText(email);
        new EmailTextInputHandler(tilEmail, etEmail, 5);
        // The dialog exists before the presenter, because showLoading and hideLoading use it
        // unguarded.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        presenter = new RestorePasswordActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as Back; since steps add no back-stack entry, it leaves the screen
            // from any step.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void btnSendCodeClicked() {
        KeyboardUtil.hide(this, etEmail.getWindowToken());
        // The raw field text is sent with no check here.
        presenter.sendCodeClicked(etEmail.getText().toString());
    }

    /**
     * Each step replaces the previous one over the form.
     */
    private void showStep(Fragment fragment, String tag) {
        // No back-stack entry is added, so Back never returns to an earlier step. commit()
        // schedules the swap rather than running it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, fragment, tag)
                .commit();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The guard makes an unmatched or repeated call do nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCheckCodeScreen(int userId) {
        // The email is reread from the field at this moment, not taken from the extra, so the code
        // step gets whatever the field holds after any edit.
        showStep(CheckCodeFragment_.builder().email(etEmail.getText().toString()).userId(userId).build(),
                CheckCodeFragment.TAG);
    }

    @Override
    public void showNewPasswordScreen() {
        showStep(NewPasswordFragment_.builder().build(), NewPasswordFragment.TAG);
    }

    @Override
    public void showSuccessNewPassword() {
        showStep(AuthorizeFragment_.builder().build(), AuthorizeFragment.TAG);
    }

    @Override
    public void onCheckCode(String code) {
        // checkCode declares a checked VerificationCodeNullResultException.
        try {
            presenter.checkCode(code);
        } catch (VerificationCodeNullResultException e) {
            // The exception is only logged; nothing is shown to the user from here.
            Timber.e(e);
        }
    }

    @Override
    public void onSavePasswordClicked(String password) {
        presenter.savePasswordClicked(password);
    }

    @Override
    public void authorizeClicked() {
        // The sign-in step's button forwards to the presenter's success action.
        presenter.successSaveNewPasswordAction();
    }
}
