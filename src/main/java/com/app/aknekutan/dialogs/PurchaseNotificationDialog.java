/*
 * Shows a purchase notification containing the text field's message, a close button, and a
 * calendar button that takes the user to the calendar from whichever activity hosts the dialog.
 * The PurchaseNotificationDialog_ subclass fills text from the fragment's arguments before the
 * dialog is built.
 */
package com.app.aknekutan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.R;
import com.app.aknekutan.activities.CalendarActivity_;
import com.app.aknekutan.activities.MainActivity;

import timber.log.Timber;

public class PurchaseNotificationDialog extends DialogFragment {

    public final static String TAG = "PurchaseNotificationDialog";

    /**
     * Read once, when onCreateDialog builds the view, so later changes are not shown; if it is
     * never set, the label gets null.
     */
    String text;

    public PurchaseNotificationDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View contentView = inflater.inflate(R.layout.dialog_notification_purchase, null);
        ((TextView) contentView.findViewById(R.id.tvText)).setText(text);
        View.OnClickListener closeClickListener = view -> dismiss();
        contentView.findViewById(R.id.btnClose).setOnClickListener(closeClickListener);
        View.OnClickListener calendarClickListener = view -> {
            // Picks the route by host type. A MainActivity host switches to its calendar fragment.
            // If that cast fails, a CalendarActivity_ host matches the second cast, which is
            // itself the test, and nothing opens. Any other host starts CalendarActivity_. Each
            // route ends with dismiss().
            try {
                ((MainActivity)getActivity()).openCalendarFragment();
            } catch (ClassCastException e) {
                Timber.e(e);
                try {
                    // Already in the calendar screen: nothing to open
                    CalendarActivity_ activity = (CalendarActivity_) getActivity();
                } catch (ClassCastException e2) {
                    Timber.e(e2);
                    CalendarActivity_.intent(getActivity()).start();
                }
            }
            dismiss();
        };

        contentView.findViewById(R.id.btnCalendar).setOnClickListener(calendarClickListener);
        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        dialog.setView(contentView);
        return dialog;
    }
}
