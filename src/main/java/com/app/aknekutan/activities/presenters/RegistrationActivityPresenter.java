/*
 * Handles the registration screen. registerClicked checks the input locally and then sends the
 * email and password. On success it caches the password and the returned user, marks the worksheet
 * as not filled, keeps the user and asks the View for the agreement screen. agreementAccepted
 * saves the kept user again and closes the Activity with RESULT_OK, so it must come after a
 * successful registration.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.RegistrationRequest;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.ValidationUtil;

public class RegistrationActivityPresenter implements Presenter {

    /**
     * Set by a successful registration and read by agreementAccepted; it is null before that.
     */
    private User savedUser;

    private Context context;
    private View view;
    private Preferences_ preferences;

    public interface View {
        void showToastMessage(String message);

        void showLoading();

        void hideLoading();

        void showNoInternetDialog();

        void showAgreementScreen();
    }

    public RegistrationActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
    }

    @Override
    public void create() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    public void registerClicked(final String email, final String password, final String repeatPassword) {
        // On bad input isInputCorrect has already shown its message, so nothing is sent.
        if (!isInputCorrect(email, password, repeatPassword)) return;
        view.showLoading();
        new RegistrationRequest(context, email, password, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User result) {
                Cache cache = new Cache(preferences);
                cache.savePassword(password);
                cache.saveUser(result);
                // A newly registered account starts with its worksheet flag set to false.
                preferences.edit().isWorksheetFilled().put(false).apply();
                savedUser = result;
                view.hideLoading();
                view.showAgreementScreen();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                // A failure without a message only hides the loading indicator.
                if (message != null) {
                    view.showToastMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                // Status code 0 opens the no-internet dialog; any other code shows the generic
                // server error.
                switch (statusCode) {
                    case 0:
                        view.showNoInternetDialog();
                        break;
                    default:
                        view.showToastMessage(context.getString(R.string.server_error));
                        break;
                }
            }
        }).execute();

    }

    /**
     * Checks run in a fixed order and show only the first failure: empty email, empty password,
     * empty repeat, bad email format, then mismatched passwords. For example, an empty email with
     * mismatched passwords shows only the type-email message.
     */
    private boolean isInputCorrect(String email, String password, String repeatPassword) {
        if (email.isEmpty()) {
            view.showToastMessage(context.getString(R.string.type_email));
            return false;
        }
        if (password.isEmpty()) {
            view.showToastMessage(context.getString(R.string.type_password));
            return false;
        }
        if (repeatPassword.isEmpty()) {
            view.showToastMessage(context.getString(R.string.retry_password));
            return false;
        }
        if (!ValidationUtil.isValidEmail(email)) {
            view.showToastMessage(context.getString(R.string.invalid_email));
            return false;
        }
        if (!password.equals(repeatPassword)) {
            view.showToastMessage(context.getString(R.string.passwords_not_equals));
            return false;
        }
        return true;
    }

    public void agreementAccepted() {
        Cache cache = new Cache(preferences);
        // The user was already cached on success; it is saved again from the kept field before the
        // screen closes with RESULT_OK.
        cache.saveUser(savedUser);
        ((Activity) context).setResult(Activity.RESULT_OK);
        ((Activity) context).finish();
    }
}
