/*
 * Shows a dialog with the text field as its body; Close dismisses it, and the Calendar button
 * opens the calendar and then dismisses.
 */
package com.app.aknekutan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.CalendarActivity_;
import com.app.aknekutan.activities.MainActivity;

import timber.log.Timber;

public class AnalysisNotificationDialog extends DialogFragment {

    public static final String TAG = "AnalysisNotificationDialog";

    Preferences_ preferences;

    /**
     * Set from the fragment arguments by the subclass; a null value leaves the TextView empty.
     */
    String text;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification_analysis, null);

        ((TextView) rootView.findViewById(R.id.tvText)).setText(text);
        rootView.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        // First tries to treat the host as MainActivity and open its calendar fragment. If that
        // cast fails, it checks for CalendarActivity_: when the host is one, nothing more happens,
        // and any other host starts CalendarActivity_. Each failed cast is logged before the next
        // step.
        rootView.findViewById(R.id.btnCalendar).setOnClickListener(v -> {
            try {
                ((MainActivity) getActivity()).openCalendarFragment();
            } catch (ClassCastException e) {
                Timber.e(e);
                try {
                    CalendarActivity_ activity = (CalendarActivity_) getActivity();
                } catch (ClassCastException e1) {
                    Timber.e(e1);
                    CalendarActivity_.intent(getActivity()).start();
                }
            }
            dismiss();
        });

        final AlertDialog dialog = builder.create();
        dialog.setView(rootView);
        return dialog;
    }
}
