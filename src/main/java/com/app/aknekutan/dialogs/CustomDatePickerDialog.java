package com.app.aknekutan.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;

/**
 * A date picker that opens at date and hands the chosen day, with date's time of day, to the
 * callback. The callback is held only by this instance.
 */
public class CustomDatePickerDialog extends DialogFragment {

    DateTime date;

    private CustomDatePickerCallback customDatePickerCallback;

    public CustomDatePickerDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker counts months from 0, DateTime from 1.
        return new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            if (customDatePickerCallback != null) {
                customDatePickerCallback.onDateChanged(date.withDate(year, month + 1, dayOfMonth));
            }
        }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }

    public void setCustomDatePickerCallback(CustomDatePickerCallback customDatePickerCallback) {
        this.customDatePickerCallback = customDatePickerCallback;
    }

    public interface CustomDatePickerCallback {
        void onDateChanged(DateTime dateTime);
    }
}
