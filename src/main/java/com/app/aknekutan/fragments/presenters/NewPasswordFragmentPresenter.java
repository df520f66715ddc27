/*
 * Checks a new password and its repeat and, only if they pass, hands the password to the
 * fragment's listener.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.fragments.NewPasswordFragment;
import com.app.aknekutan.models.presenters.Presenter;

public class NewPasswordFragmentPresenter implements Presenter {

    private Context context;
    private View view;


    public NewPasswordFragmentPresenter(Context context, View view) {
        this.context = context;
        this.view = view;
    }


    @Override
    public void create() { }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    public void saveClicked(NewPasswordFragment.NewPasswordFragmentListener listener, String password, String repeatPassword) {
        // With a null listener the short-circuit skips validation, so no toast is shown at all.
        if (listener != null && isInputCorrect(password, repeatPassword)) {
            listener.onSavePasswordClicked(password);
        }
    }

    private boolean isInputCorrect(String password, String repeatPassword) {
        // When the view reports it is not ready, no check runs and the input counts as correct.
        if (view.isReady()) {
            // The checks run in order and stop at the first failure: an empty password, then an
            // empty repeat, then a mismatch. So "abc" with an empty repeat shows only the
            // retry-password toast.
            if (password.isEmpty()) {
                view.showToastMessage(context.getString(R.string.type_password));
                return false;
            }
            if (repeatPassword.isEmpty()) {
                view.showToastMessage(context.getString(R.string.retry_password));
                return false;
            }
            if (!password.equals(repeatPassword)) {
                view.showToastMessage(context.getString(R.string.passwords_not_equals));
                return false;
            }
        }
        return true;
    }


    public interface View {
        boolean isReady();
        void showToastMessage(String message);
    }
}
