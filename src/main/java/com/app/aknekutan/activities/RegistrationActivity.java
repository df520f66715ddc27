/*
 * Collects an email, a password and its repeat, and hands them as raw strings to a presenter
 * created in initialize(). The presenter calls back through the View methods for loading, toasts,
 * the offline dialog and the agreement. initialize() needs the view fields and preferences set
 * first, because it attaches listeners to the fields and passes preferences to the presenter.
 * Register clicks, the offline retry and agreement acceptance all go through the presenter, so any
 * of them before initialize() would hit a null presenter.
 */
package com.app.aknekutan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.RegistrationActivityPresenter;
import com.app.aknekutan.fragments.AgreementFragment;
import com.app.aknekutan.fragments.AgreementFragment_;
import com.app.aknekutan.utils.KeyboardUtil;
import com.app.aknekutan.views.EmailTextInputHandler;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Registration form: email, password and its repeat. After the server registers the account the
 * user agreement is shown over the form; accepting it returns RESULT_OK to the login screen.
 */
public class RegistrationActivity extends BaseToolbarActivity
        implements RegistrationActivityPresenter.View, AgreementFragment.AgreementFragmentListener {

    /**
     * These package-private view fields are filled by RegistrationActivity_ before initialize();
     * any that stays null fails there with a NullPointerException.
     */
    TextInputLayout tilEmail;
    TextInputEditText etEmail;
    EditText etPassword;
    EditText etRepeatPassword;
    ImageView ivPassword;
    ImageView ivRepeatPassword;

    Preferences_ preferences;

    private ProgressDialog progressDialog;

    private RegistrationActivityPresenter presenter;

    /**
     * One listener serves both password fields and picks the icon by the focused view's id; a view
     * whose id matches neither case is ignored. The inherited switchIconForFocus gets the light
     * and dark lock drawables and the focus state.
     */
    private View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        switch (v.getId()) {
            case R.id.etPassword:
                switchIconForFocus(hasFocus, ivPassword, R.drawable.ic_lock_light, R.drawable.ic_lock_dark);
                break;
            case R.id.etRepeatPassword:
                switchIconForFocus(hasFocus, ivRepeatPassword, R.drawable.ic_lock_light, R.drawable.ic_lock_dark);
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.do_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_registration;
    }

    void initialize() {
        // The handler is constructed only for its effect on tilEmail and etEmail; no reference to
        // it is kept.
        new EmailTextInputHandler(tilEmail, etEmail, 5);
        etPassword.setOnFocusChangeListener(onFocusChangeListener);
        etRepeatPassword.setOnFocusChangeListener(onFocusChangeListener);
        // The dialog must exist before the presenter does, because showLoading and hideLoading use
        // it without a null check.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // The presenter is created last, so any callback from create() finds the dialog and
        // listeners in place.
        presenter = new RegistrationActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void btnRegisterClicked() {
        // All fields share one window, so the repeat field's token hides the keyboard for the
        // whole form.
        KeyboardUtil.hide(this, etRepeatPassword.getWindowToken());
        register();
    }

    private void register() {
        // Fields are sent untrimmed, and this method does no checking of its own, such as whether
        // the two passwords match.
        presenter.registerClicked(etEmail.getText().toString(), etPassword.getText().toString(),
                etRepeatPassword.getText().toString());
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The guard makes a call without an earlier showLoading, or a second call, do nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.retry, (dialog, which) -> register())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The account already exists at this point, so the agreement is not put on the back stack:
     * Back closes the whole screen.
     */
    @Override
    public void showAgreementScreen() {
        // add keeps the form under the fragment, so calling this twice stacks a second agreement
        // over the first.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayout, AgreementFragment_.builder()
                        .screenTitle(getString(R.string.agreement)).build(), AgreementFragment.TAG)
                .commit();
    }

    @Override
    public void onAgreementAccepted() {
        // Acceptance is only forwarded here; what follows is decided by the presenter.
        presenter.agreementAccepted();
    }
}
