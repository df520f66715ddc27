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

/**
 * Shows a holiday greeting with its title and description and a close button. Title and description are
 * filled in by HolidayNotificationDialog_.
 */
public class HolidayNotificationDialog extends DialogFragment {

    public static final String TAG = "HolidayNotificationDialog";

    Preferences_ preferences;

    String title;

    String description;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification_holiday, null);

        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) rootView.findViewById(R.id.tvDescription)).setText(description);
        rootView.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());

        final AlertDialog dialog = builder.create();
        dialog.setView(rootView);
        return dialog;
    }
}
