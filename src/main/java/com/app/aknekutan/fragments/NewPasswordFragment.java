/*
 * Collects a new password twice and hands both entries to NewPasswordFragmentPresenter when save
 * is clicked. The fragment acts as the presenter's View, reporting whether it is attached and
 * showing long toasts. onAttach casts the host activity to NewPasswordFragmentListener, which is
 * passed to the presenter with the two texts. initialize must run after the views are bound, since
 * it attaches focus listeners that swap each field's lock icon, then creates the presenter.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.activities.BaseToolbarActivity;
import com.app.aknekutan.fragments.presenters.NewPasswordFragmentPresenter;
import com.app.aknekutan.utils.KeyboardUtil;

import timber.log.Timber;

public class NewPasswordFragment
        extends Fragment
        implements NewPasswordFragmentPresenter.View
{
    public static final String
            TAG = NewPasswordFragment.class.getSimpleName();

    EditText etPassword;
    EditText etSamePassword;
    ImageView ivPassword;
    ImageView ivSamePassword;

    private NewPasswordFragmentListener newPasswordFragmentListener;
    private NewPasswordFragmentPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // If the activity does not implement the interface, the exception is logged and the
            // listener stays null.
            newPasswordFragmentListener = (NewPasswordFragmentListener) activity;
        } catch (ClassCastException e)
        {
            Timber.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_password, container, false);
        view.setOnTouchListener((v, event) -> true); // don't allow touch to pass under the view

        return view;
    }

    /**
     * Both fields share one focus listener, which uses the view id to pick the matching icon.
     */
    void initialize() {
        etPassword.setOnFocusChangeListener(onFocusChangeListener);
        etSamePassword.setOnFocusChangeListener(onFocusChangeListener);

        // The presenter is created here, so btnSaveClicked depends on initialize having run.
        presenter = new NewPasswordFragmentPresenter(getActivity(), this);
        presenter.create();
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Any other view id matches no case and is ignored.
            switch (v.getId())
            {
                case R.id.etPassword:
                    // Both fields pass the same light and dark lock drawables. Only the target
                    // ImageView differs.
                    BaseToolbarActivity.switchIconForFocus(hasFocus, ivPassword,
                            R.drawable.ic_lock_light, R.drawable.ic_lock_dark);
                    break;
                case R.id.etSamePassword:
                    BaseToolbarActivity.switchIconForFocus(hasFocus, ivSamePassword,
                            R.drawable.ic_lock_light, R.drawable.ic_lock_dark);
                    break;
            }
        }
    };

    @Override
    public boolean isReady() {
        // The presenter can check this before touching the UI, because the fragment may already be
        // detached when it reports back.
        return isAdded();
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    void btnSaveClicked() {
        // The keyboard is hidden using etSamePassword's window token before the presenter gets
        // both raw, untrimmed texts along with the listener.
        KeyboardUtil.hide(getActivity(), etSamePassword.getWindowToken());
        presenter.saveClicked(newPasswordFragmentListener, etPassword.getText().toString(),
                etSamePassword.getText().toString());
    }

    public interface NewPasswordFragmentListener
    {
        /**
         * Receives a single password string, so the activity only gets the value once the
         * presenter has handled both entries.
         */
        void onSavePasswordClicked(String password);
    }
}
