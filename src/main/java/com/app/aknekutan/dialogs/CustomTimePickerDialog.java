package com.app.aknekutan.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;

/**
 * Picks a time of day in 24-hour format, opening at time. The chosen hour and minute go to the
 * listener on time's date.
 */
public class CustomTimePickerDialog extends DialogFragment {

    DateTime time;

    private OnTimeSelectedListener onTimeSelectedListener;

    public CustomTimePickerDialog() {
        // Required empty public constructor
    }

    /**
     * The listener lives only on this instance, so it is lost when the dialog is recreated.
     */
    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.onTimeSelectedListener = onTimeSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
            if (onTimeSelectedListener != null) {
                onTimeSelectedListener.onTimeSelected(time.withTime(hourOfDay, minute, 0, 0));
            }
        }, time.getHourOfDay(), time.getMinuteOfHour(), true);
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(DateTime dateTime);
    }
}
