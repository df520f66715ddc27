/*
 * Sets up a HolidayNotificationDialog before the base class's onCreate runs. init_ creates the
 * preferences helper and copies the title and description strings from the fragment's arguments
 * into inherited fields. Instances come from the nested FragmentBuilder_, whose build() attaches
 * the collected Bundle with setArguments; injectFragmentArguments_ reads it back under the same
 * keys. The view returned by the base onCreateView is cached until onDestroyView so
 * internalFindViewById can search it. onViewCreated then tells this instance's notifier that views
 * exist. getBean and putBean keep a map of extra objects keyed by class.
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

public final class HolidayNotificationDialog_
        extends HolidayNotificationDialog
        implements HasViews, BeanHolder {

    /**
     * These keys are shared by the builder's setters and injectFragmentArguments_, so renaming one
     * side alone means the value never arrives.
     */
    public static final String TITLE_ARG = "title";
    public static final String DESCRIPTION_ARG = "description";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one only while init_ and super.onCreate
        // run, so listeners registered then attach here, and afterwards restores the previous
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so preferences, title and description are already set when
        // the base class's onCreate code executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView has cleared the cache.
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
            // A missing Bundle or key leaves the field at its earlier value, and a key stored with
            // null sets the field to null.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(DESCRIPTION_ARG)) {
                description = args_.getString(DESCRIPTION_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HolidayNotificationDialog> {

        @Override
        public HolidayNotificationDialog build() {
            HolidayNotificationDialog_ fragment_ = new HolidayNotificationDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ description(String description) {
            args.putString(DESCRIPTION_ARG, description);
            return this;
        }

    }

}
