/*
 * Sets up a PurchaseNotificationDialog by copying the text argument into the inherited text field
 * during onCreate, before the base class builds its dialog from it. Instances come from builder():
 * text() stores the string under TEXT_ARG, and build() attaches that Bundle with setArguments for
 * injectFragmentArguments_ to read back. The view from the base onCreateView is cached until
 * onDestroyView so internalFindViewById can find children. onViewCreated then notifies listeners
 * held by this instance's notifier.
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

public final class PurchaseNotificationDialog_
        extends PurchaseNotificationDialog
        implements HasViews, BeanHolder {

    public static final String TEXT_ARG = "text";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Swaps in this instance's notifier for the span of init_ and super.onCreate, then puts
        // the previous one back, so the shared slot ends as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate, since the base dialog reads text when it builds its
        // view.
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

    /**
     * If there are no arguments or no key, text keeps its prior value; a key stored with null sets
     * text to null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TEXT_ARG)) {
                text = args_.getString(TEXT_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PurchaseNotificationDialog> {

        @Override
        public PurchaseNotificationDialog build() {
            PurchaseNotificationDialog_ fragment_ = new PurchaseNotificationDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ text(String text) {
            args.putString(TEXT_ARG, text);
            return this;
        }

    }

}
