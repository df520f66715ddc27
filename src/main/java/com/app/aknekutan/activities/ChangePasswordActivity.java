/*
 * Screen where the user types a new password twice and sends it to the server together with the
 * cached current password. The subclass binds views and calls initialize once the layout is set,
 * and the save button then runs btnSaveClicked. btnSaveClicked validates locally before
 * putNewPasswordOnServer issues the request. A true response caches the new password and closes
 * the screen, while false or a non-empty error text shows a toast.
 */
package com.app.aknekutan.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PutPasswordRequest;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.KeyboardUtil;

public class ChangePasswordActivity extends BaseToolbarActivity {

    /**
     * The view fields are assigned by the subclass's view lookup and stay null until
     * setContentView runs in onCreate.
     */
    ImageView ivNewPassword1;

    ImageView ivNewPassword2;

    EditText etNewPassword1;
    EditText etNewPassword2;
    Button btnSave;

    private Cache cache;
    private ProgressDialog progressDialog;

    /**
     * Shared by both password fields. It shows the dark lock icon on the focused field and the
     * light one when focus leaves.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.etNewPassword1:
                    switchIconForFocus(hasFocus, ivNewPassword1, R.drawable.ic_lock_light, R.drawable.ic_lock_dark);
                    break;
                case R.id.etNewPassword2:
                    switchIconForFocus(hasFocus, ivNewPassword2, R.drawable.ic_lock_light, R.drawable.ic_lock_dark);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the toolbar to be in activity_change_password, because getSupportActionBar is
        // non-null only when BaseToolbarActivity found and installed it.
        getSupportActionBar().setTitle(R.string.change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs after views are bound and must run before btnSaveClicked, which uses the progress
     * dialog and cache created here.
     */
    void initialize() {

        etNewPassword1.setOnFocusChangeListener(onFocusChangeListener);
        etNewPassword2.setOnFocusChangeListener(onFocusChangeListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        Preferences_ preferences = new Preferences_(this);
        cache = new Cache(preferences);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtil.hide(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void btnSaveClicked() {
        final String newPassword1 = etNewPassword1.getText().toString();
        final String newPassword2 = etNewPassword2.getText().toString();

        // Empty fields are rejected before the comparison, so two empty strings never reach the
        // server. The equality check is exact and case-sensitive.
        if (newPassword1.isEmpty() || newPassword2.isEmpty()) {
            Toast.makeText(this, R.string.change_password_screen_input_two_passwords, Toast.LENGTH_LONG).show();
            return;
        }
        if (!newPassword1.equals(newPassword2)) {
            Toast.makeText(this, R.string.change_password_screen_new_passwords_not_equals, Toast.LENGTH_LONG).show();
            return;
        }

        // The old password comes from the cache, not from a field on this screen.
        putNewPasswordOnServer(cache.getPassword(), newPassword1);
    }

    private void putNewPasswordOnServer(final String oldPassword, final String newPassword) {
        // Dismissed in onSuccess and in the two-argument onFailure.
        progressDialog.show();
        PutPasswordRequest request = new PutPasswordRequest(this, cache.getUser().getAccessToken(),
                oldPassword, newPassword, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean responseObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Unboxes the Boolean result. A false result keeps the screen open with a generic
                // error toast.
                if (responseObject) {
                    KeyboardUtil.hide(ChangePasswordActivity.this, etNewPassword2.getWindowToken());
                    // Updating the cache only after success keeps the cached password matching the
                    // server's, so the next change sends the right old password.
                    cache.savePassword(newPassword);
                    Toast.makeText(ChangePasswordActivity.this, R.string.change_password_screen_password_updated, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.change_password_screen_unexpected_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onFailure(int code, String errorText) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An empty error text dismisses the dialog without showing a toast.
                if (!errorText.isEmpty()) {
                    Toast.makeText(ChangePasswordActivity.this, errorText, Toast.LENGTH_LONG).show();
                }
            }
        });
        request.execute();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_change_password;
    }

}
