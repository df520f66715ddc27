/*
 * Collects a feedback theme and message and passes the user's actions to
 * FeedbackFragmentPresenter. The presenter calls back through the View methods implemented here to
 * show loading, show toasts, offer themes and clear the form. initialize() must run after the view
 * fields and preferences are set; it builds the progress dialog and starts the presenter. The send
 * action in the options menu passes the trimmed message to the presenter.
 */
package com.app.aknekutan.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.dialogs.FeedbackThemesDialog;
import com.app.aknekutan.fragments.presenters.FeedbackFragmentPresenter;
import com.app.aknekutan.models.FeedbackTheme;
import com.app.aknekutan.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends Fragment implements FeedbackFragmentPresenter.View {

    Preferences_ preferences;
    TextView tvTheme;
    EditText etMessage;

    private FeedbackFragmentPresenter presenter;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the send action never appears.
        setHasOptionsMenu(true);
    }

    void initialize() {
        // Created before the presenter starts, so the loading callbacks always have a dialog to
        // show or dismiss.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));

        presenter = new FeedbackFragmentPresenter(getActivity(), this, preferences);
        presenter.create();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.feedback_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // The message is trimmed before sending, so "  hi \n" is passed as "hi", and input
            // made only of whitespace reaches the presenter as an empty string.
            presenter.sendMessageClicked(etMessage.getText().toString().trim());
            KeyboardUtil.hide(getActivity(), etMessage.getWindowToken());
        }
        // Returns the superclass's result even when the send action was handled here.
        return super.onOptionsItemSelected(item);
    }

    void layoutThemeClicked() {
        presenter.themeClicked();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses the dialog only while it is visible, so calling hideLoading more than once
        // does nothing.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void showToastMessage(String message) {
        // getActivity() is null once the fragment is detached, so a late presenter callback shows
        // nothing instead of failing.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showThemes(List<FeedbackTheme> themes) {
        // The cast works only when the presenter passes an ArrayList; any other List
        // implementation throws ClassCastException here.
        FeedbackThemesDialog dialog = FeedbackThemesDialog.createInstance((ArrayList<FeedbackTheme>) themes);
        dialog.setOnFeedbackThemeSelectedListener((theme) -> {
            presenter.themeSelected(theme);
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void showSelectedTheme(String theme) {
        tvTheme.setText(theme);
    }

    @Override
    public void clearInput() {
        // Resets the label to its placeholder text rather than to an empty string.
        tvTheme.setText(R.string.feedback_theme);
        etMessage.setText("");
    }

}
