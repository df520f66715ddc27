/*
 * Extends AnalysisNotificationDialog. In onCreate, before the parent's onCreate, it assigns the
 * Preferences_ field and reads the text field from the fragment arguments. The nested builder
 * stores the text under TEXT_ARG, and build() attaches that Bundle to a new instance. Beans can be
 * stored and fetched by class, and views are looked up through the content view kept between
 * onCreateView and onDestroyView.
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

public final class AnalysisNotificationDialog_ extends AnalysisNotificationDialog implements BeanHolder, HasViews {

    /**
     * Key written by the builder's text() and read by injectFragmentArguments_.
     */
    public static final String TEXT_ARG = "text";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after the parent onCreate, so this fragment's notifier
        // is current only during its own setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(getActivity());
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * With no arguments or no key, text keeps its prior value, which is null for a new fragment,
     * so the dialog body shows nothing.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TEXT_ARG)) {
                text = args.getString(TEXT_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AnalysisNotificationDialog> {

        @Override
        public AnalysisNotificationDialog build() {
            AnalysisNotificationDialog_ fragment_ = new AnalysisNotificationDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().text(msg).build() yields a fragment whose text equals msg once
         * onCreate has run.
         */
        public FragmentBuilder_ text(String text) {
            args.putString(TEXT_ARG, text);
            return this;
        }
    }
}
