/*
 * Wires CustomTimePickerDialog into AndroidAnnotations. During onCreate it copies the time
 * argument into the time field. It also holds the content view so views can be looked up by id,
 * and carries a bean map for this instance. builder() collects the time into the arguments Bundle
 * and build() attaches that Bundle to a new instance, so the value is restored whenever the system
 * recreates the fragment.
 */
package com.app.aknekutan.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

/**
 * Adds the time argument to CustomTimePickerDialog. Build it through builder() so the time
 * survives recreation.
 */
public final class CustomTimePickerDialog_
        extends CustomTimePickerDialog
        implements HasViews, BeanHolder {

    public static final String TIME_ARG = "time";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current for init_ and super.onCreate, then the previous
        // one is put back, so any listener registered meanwhile attaches only to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The argument is read before super.onCreate, so time is set by the time onCreateDialog
        // uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null ? null : contentView_.<T>findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever the superclass returns, possibly null, is kept for later lookups by id.
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes lookups return null instead of reaching into a destroyed
        // view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells listeners registered on this instance's notifier that the views now exist.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the first bean.
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        // With no arguments, or no time key in them, time keeps whatever value it already had.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TIME_ARG)) {
                // DateTime travels as a Serializable.
                time = (DateTime) args_.getSerializable(TIME_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CustomTimePickerDialog> {

        @Override
        public CustomTimePickerDialog build() {
            CustomTimePickerDialog_ fragment_ = new CustomTimePickerDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ time(DateTime time) {
            // Stores the DateTime as a Serializable under TIME_ARG; a later call replaces it.
            args.putSerializable(TIME_ARG, time);
            return this;
        }

    }

}
