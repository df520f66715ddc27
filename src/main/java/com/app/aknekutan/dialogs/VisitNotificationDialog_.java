/*
 * Sets up a VisitNotificationDialog before the base class builds its dialog. init_ creates the
 * preferences helper and copies the eventDate and text strings from the fragment's arguments into
 * inherited fields. Instances come from builder(), whose setters fill one Bundle under
 * EVENT_DATE_ARG and TEXT_ARG and whose build() attaches it with setArguments. The view from the
 * base onCreateView is cached until onDestroyView so internalFindViewById can search it.
 * onViewCreated then notifies listeners held by this instance's notifier.
 */
package com.app.aknekutan.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.aknekutan.Preferences_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VisitNotificationDialog_
        extends VisitNotificationDialog
        implements HasViews, BeanHolder {

    /**
     * Keys shared by the builder's setters and injectFragmentArguments_; both sides must use the
     * same constant.
     */
    public static final String EVENT_DATE_ARG = "eventDate";
    public static final String TEXT_ARG = "text";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Makes this instance's notifier the current one only for init_ and super.onCreate, then
        // restores the previous notifier so the shared slot is left unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so eventDate and text are in place before the base class's onCreate and later
        // onCreateDialog read them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : contentView_.<T>findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(getActivity());
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // eventDate is stored here as a plain string; the base class parses it later and hides
            // the date label when parsing fails, so bad values are not rejected here.
            if (args_.containsKey(EVENT_DATE_ARG)) {
                eventDate = args_.getString(EVENT_DATE_ARG);
            }
            // A missing key leaves the field at its earlier value, and a key stored with null sets
            // it to null.
            if (args_.containsKey(TEXT_ARG)) {
                text = args_.getString(TEXT_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, VisitNotificationDialog> {

        @Override
        public VisitNotificationDialog build() {
            VisitNotificationDialog_ fragment_ = new VisitNotificationDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ eventDate(String eventDate) {
            args.putString(EVENT_DATE_ARG, eventDate);
            return this;
        }

        public FragmentBuilder_ text(String text) {
            args.putString(TEXT_ARG, text);
            return this;
        }

    }

}
