/*
 * Shows a titled list of disease severities taken from the arguments Bundle and drawn by
 * DiseaseSeverityListAdapter. onCreateDialog reads the arguments without a null check, so the
 * dialog has to be made through createInstance. A tap passes the chosen severity to the listener
 * set by setOnDiseaseSeveritySelectedListener, if there is one.
 */
package com.app.aknekutan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.R;
import com.app.aknekutan.adapters.DiseaseSeverityListAdapter;
import com.app.aknekutan.models.Severity;

import java.util.ArrayList;

/**
 * List of disease severities. A tap hands the chosen one to the listener and closes the dialog.
 */
public class DiseaseSeverityDialog extends DialogFragment {

    private static final String SEVERITIES_ARG = "severities";

    private OnDiseaseSeveritySelectedListener listener;

    public static DiseaseSeverityDialog createInstance(ArrayList<Severity> severities) {
        Bundle args = new Bundle();
        // The severities travel as Parcelables, so they are rebuilt from the Bundle when the
        // dialog is recreated.
        args.putParcelableArrayList(SEVERITIES_ARG, severities);
        DiseaseSeverityDialog dialog = new DiseaseSeverityDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDiseaseSeveritySelectedListener(OnDiseaseSeveritySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Severity> severities = getArguments().getParcelableArrayList(SEVERITIES_ARG);
        // The adapter gets the list read back from the arguments, so after recreation it holds the
        // restored severities.
        DiseaseSeverityListAdapter adapter = new DiseaseSeverityListAdapter(getActivity(), severities);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.disease_severity)
                .setAdapter(adapter, (dialog, which) -> {
                    // The listener is not kept when the dialog is recreated.
                    if (listener != null) {
                        // which is the tapped row's position, so getItem maps it back to its
                        // Severity.
                        listener.onDiseaseSeveritySelected(adapter.getItem(which));
                    }
                })
                .create();
    }

    public interface OnDiseaseSeveritySelectedListener {
        void onDiseaseSeveritySelected(Severity severity);
    }
}
