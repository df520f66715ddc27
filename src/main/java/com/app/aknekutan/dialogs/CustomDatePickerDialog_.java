package com.app.aknekutan.dialogs;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;

/**
 * Adds the date argument to CustomDatePickerDialog. Build it through builder() so the date
 * survives recreation.
 */
public final class CustomDatePickerDialog_ extends CustomDatePickerDialog {

    public static final String DATE_ARG = "date";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The date is read before super.onCreate, so it is set by the time onCreateDialog uses it.
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(DATE_ARG)) {
                // DateTime travels as a Serializable.
                date = (DateTime) args_.getSerializable(DATE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CustomDatePickerDialog> {

        @Override
        public CustomDatePickerDialog build() {
            CustomDatePickerDialog_ fragment_ = new CustomDatePickerDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ date(DateTime date) {
            args.putSerializable(DATE_ARG, date);
            return this;
        }

    }

}
