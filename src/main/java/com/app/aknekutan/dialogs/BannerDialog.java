package com.app.aknekutan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;

/**
 * Plain banner with a text and a close button. Shown on the first launch of the main screen and
 * from the side effects list.
 */
public class BannerDialog extends DialogFragment {

    public static final String TAG = "BannerDialog";

    Preferences_ preferences;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_banner, null);
        rootView.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());

        AlertDialog dialog = builder.create();
        dialog.setView(rootView);
        return dialog;
    }
}
