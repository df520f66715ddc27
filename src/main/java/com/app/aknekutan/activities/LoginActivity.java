/*
 * Login screen. If a cached user is already stored, `onCreate` forwards the incoming extras to
 * `MainActivity_` and closes itself. Otherwise `initialize`, run once the view fields are bound,
 * sets up the focus icons, the email input handler, the progress dialog and a presenter. The
 * button handlers pass the raw field text to the presenter, which answers through the View
 * methods. Results from the registration and password-change screens are forwarded to the
 * presenter unchanged.
 */
package com.app.aknekutan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.LoginActivityPresenter;
import com.app.aknekutan.utils.KeyboardUtil;
import com.app.aknekutan.views.EmailTextInputHandler;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LoginActivity extends AppCompatActivity implements LoginActivityPresenter.View  {

    /**
     * These fields and `preferences` are assigned from outside this class; `onCreate` reads
     * `preferences` first thing.
     */
    TextInputLayout tilEmail;
    TextInputEditText etEmail;
    EditText etPassword;
    ImageView ivEmail;
    ImageView ivPassword;

    Preferences_ preferences;

    private ProgressDialog progressDialog;

    private FirebaseAnalytics firebaseAnalytics;

    private LoginActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `initialize` passes this instance to the presenter, so it relies on `onCreate` having
        // set it first.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A non-empty cached user string counts as logged in. The launching intent's extras are
        // passed along, and `finish` removes the login screen from the back stack.
        if (!preferences.cachedUser().get().isEmpty()) {
            MainActivity_.intent(this).extras(getIntent()).start();
            finish();
        }
    }

    void initialize() {
        etEmail.setOnFocusChangeListener(onFocusChangeListener);
        // The handler is not stored; its constructor attaches it to the email field.
        new EmailTextInputHandler(tilEmail, etEmail, 5);
        etPassword.setOnFocusChangeListener(onFocusChangeListener);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        presenter = new LoginActivityPresenter(this, this, preferences, firebaseAnalytics);
        presenter.create();
    }

    /**
     * One listener serves both fields. It picks the icon by view id and swaps between the light
     * and dark drawables as focus changes.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.etEmail:
                    BaseToolbarActivity.switchIconForFocus(hasFocus, ivEmail, R.drawable.ic_person_light, R.drawable.ic_person_dark);
                    break;
                case R.id.etPassword:
                    BaseToolbarActivity.switchIconForFocus(hasFocus, ivPassword, R.drawable.ic_lock_light, R.drawable.ic_lock_dark);
                    break;
            }
        }

    };

    void btnLoginClicked() {
        // Hides the keyboard first, then sends the text as typed; no trimming or checking happens
        // in this method.
        KeyboardUtil.hide(this, etPassword.getWindowToken());
        presenter.loginClicked(etEmail.getText().toString(), etPassword.getText().toString());
    }

    void tvDoRegistrationClicked() {
        presenter.registrationClicked();
    }

    void tvForgetPasswordClicked() {
        // Sends whatever is in the email field, including an empty string.
        presenter.forgetPasswordClicked(etEmail.getText().toString());
    }

    void onRegistrationRequest(int resultCode, Intent data) {
        presenter.onRegistrationRequest(resultCode, data);
    }

    void onChangePasswordRequest(int resultCode, Intent data) {
        presenter.onChangePasswordRequest(resultCode, data);
    }

    @Override
    public void showProgress() {
        // Dismissing first means repeated `showProgress` calls end with a single dialog on screen.
        hideProgress();
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing()) {
            // dismiss() takes the window away with the screen; showProgress can show it again.
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNoInternetDialog() {
        // Retry repeats the login with the fields' current text; Cancel calls `onBackPressed`.
        // Touching outside dismisses the dialog without either action.
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    presenter.loginClicked(etEmail.getText().toString(), etPassword.getText().toString());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    onBackPressed();
                }).show();
    }

}
