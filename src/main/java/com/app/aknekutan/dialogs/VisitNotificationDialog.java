/*
 * Shows a visit notification. The text field goes into the days label, and eventDate is shown as a
 * day-and-month date when it parses. One button closes the dialog and the other routes to the
 * calendar. The VisitNotificationDialog_ subclass fills both fields from the fragment's arguments
 * before the dialog is built.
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

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class VisitNotificationDialog extends DialogFragment {

    public final static String TAG = "VisitNotificationDialog";

    Preferences_ preferences;

    /**
     * Expected to hold whole seconds since the epoch, as a decimal string.
     */
    String eventDate;

    String text;

    public VisitNotificationDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View contentView = inflater.inflate(R.layout.dialog_notification_visit_doctor, null);
        View.OnClickListener closeClickListener = view -> dismiss();
        contentView.findViewById(R.id.btnClose).setOnClickListener(closeClickListener);
        ((TextView) contentView.findViewById(R.id.tvDays)).setText(text);
        TextView tvDate = (TextView) contentView.findViewById(R.id.tvDate);
        // Two-digit day followed by the full month name, printed in the formatter's default locale
        // and time zone.
        DateTimeFormatter datePattern = DateTimeFormat.forPattern("dd MMMM");
        try {
            // Multiplying seconds by 1000 gives the milliseconds Joda expects: "86400" becomes
            // 86400000, printed as "02 January" in UTC. A null or non-numeric string throws, and
            // the catch hides the label instead of showing a date.
            tvDate.setText(datePattern.print(Long.parseLong(eventDate) * 1000));
            tvDate.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Timber.e(e);
            tvDate.setVisibility(View.GONE);
        }

        View.OnClickListener calendarClickListener = view -> {
            // Routes by host type. A MainActivity host opens its calendar fragment. Otherwise the
            // cast to CalendarActivity_ serves only as a check and leaves that host as it is. Any
            // other host starts CalendarActivity_. dismiss() follows on every route.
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
