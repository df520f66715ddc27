/*
 * Lets the user pick a feedback theme from a titled list. createInstance puts the themes into the
 * arguments Bundle as Parcelables. onCreateDialog reads them back and shows them through
 * FeedbackThemesListAdapter, so the list survives recreation. A tap passes the theme at the tapped
 * position to the listener, if one is set.
 */
package com.app.aknekutan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.R;
import com.app.aknekutan.adapters.FeedbackThemesListAdapter;
import com.app.aknekutan.models.FeedbackTheme;

import java.util.ArrayList;

/**
 * Lists the feedback themes; tapping one passes it to the listener and closes the dialog.
 */
public class FeedbackThemesDialog extends DialogFragment {

    private static final String ARG_THEMES = "themes";

    private OnFeedbackThemeSelectedListener listener;

    /**
     * Kept public and empty so the system can recreate the fragment; data arrives only through the
     * arguments.
     */
    public FeedbackThemesDialog() {
        // Required empty public constructor
    }

    public static FeedbackThemesDialog createInstance(ArrayList<FeedbackTheme> themes) {
        FeedbackThemesDialog dialog = new FeedbackThemesDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_THEMES, themes);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is held only by this instance, so it is lost if the dialog is recreated.
     */
    public void setOnFeedbackThemeSelectedListener(OnFeedbackThemeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the list that createInstance stored; a dialog made with the bare constructor has
        // no arguments here.
        ArrayList<FeedbackTheme> themes = getArguments().getParcelableArrayList(ARG_THEMES);
        final FeedbackThemesListAdapter adapter = new FeedbackThemesListAdapter(getActivity(), themes);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_theme)
                .setAdapter(adapter, (dialog, which) -> {
                    if (listener != null) {
                        // which is the position of the tapped row, so getItem returns that row's
                        // theme.
                        listener.onFeedbackThemeSelected(adapter.getItem(which));
                    }
                })
                .create();
    }

    public interface OnFeedbackThemeSelectedListener {
        void onFeedbackThemeSelected(FeedbackTheme theme);
    }
}
