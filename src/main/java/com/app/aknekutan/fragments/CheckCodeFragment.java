/*
 * Screen where the user enters a code, with an info line built from the email. The check button is
 * enabled only while the field holds non-blank text, and the key icon changes with focus. On click
 * it hides the keyboard and passes the text to the hosting activity through
 * CheckCodeFragmentListener. Resending goes to CheckCodeFragmentPresenter, created in
 * initialize(), which drives the loading dialog and toasts through the View methods. initialize()
 * expects the view fields, email and userId to be filled in first.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.activities.BaseToolbarActivity;
import com.app.aknekutan.fragments.presenters.CheckCodeFragmentPresenter;
import com.app.aknekutan.utils.KeyboardUtil;

import timber.log.Timber;

public class CheckCodeFragment extends Fragment
        implements CheckCodeFragmentPresenter.View {

    public final static String TAG = CheckCodeFragment.class.getSimpleName();

    TextView tvTopInfo;
    ImageView ivCode;
    EditText etCode;
    Button btnCheckCode;
    String email;
    @SuppressWarnings("WeakerAccess")
    int userId;
    private CheckCodeFragmentListener checkCodeFragmentListener;
    private CheckCodeFragmentPresenter presenter;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the cast fails and the error is
            // logged. The listener then stays null, so the check button does nothing.
            checkCodeFragmentListener = (CheckCodeFragmentListener) activity;
        } catch (ClassCastException e) {
            Timber.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_code, container, false);
        // Returning true consumes every touch that reaches the root, so it is not passed on to
        // views behind this fragment.
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    void initialize() {
        tvTopInfo.setText(getString(R.string.check_code_top_info, email));
        etCode.addTextChangedListener(textWatcher);
        etCode.setOnFocusChangeListener(onFocusChangeListener);
        // The dialog exists only after initialize(), so showLoading and hideLoading depend on
        // initialize() having run.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        presenter = new CheckCodeFragmentPresenter(getActivity(), this, userId);
        presenter.create();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is trimmed, so input of only spaces, such as "  ", keeps the button
            // disabled.
            String code = etCode.getText().toString().trim();
            if (code.length() == 0) {
                btnCheckCode.setEnabled(false);
            } else {
                btnCheckCode.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private View.OnFocusChangeListener onFocusChangeListener
            = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The id check limits the icon swap to the code field; hasFocus selects between the
            // light and the dark key icon.
            if (v.getId() == R.id.etCode) {
                BaseToolbarActivity.switchIconForFocus(
                        hasFocus, ivCode,
                        R.drawable.ic_key_light, R.drawable.ic_key_dark);
            }
        }
    };

    @Override
    public boolean isReady() {
        return isAdded();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that is showing, so calling this more than once has no further
        // effect.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToastMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    void btnCheckCodeClicked() {
        if (checkCodeFragmentListener != null) {
            KeyboardUtil.hide(getActivity(), etCode.getWindowToken());
            checkCodeFragmentListener.onCheckCode(etCode.getText().toString());
        }
    }

    void tvSendAgainClicked() {
        presenter.sendAgainClicked(email);
    }

    public interface CheckCodeFragmentListener {
        void onCheckCode(String code);
    }
}
