/*
 * Sets up a SimpleDrugNotificationDialog before the base class needs its fields. init_ creates the
 * Preferences_ that the base dialog wraps in a Cache to get the user for its remind request. It
 * also copies action, courseId and coursePos from the fragment's arguments; courseId and coursePos
 * are sent with that request. Instances come from builder(), whose three setters fill one Bundle
 * under the key constants and whose build() attaches it with setArguments. The view from the base
 * onCreateView is cached until onDestroyView for internalFindViewById, and onViewCreated notifies
 * listeners on this instance's notifier.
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

public final class SimpleDrugNotificationDialog_
        extends SimpleDrugNotificationDialog
        implements HasViews, BeanHolder {

    /**
     * These keys link the builder's setters (write side) to injectFragmentArguments_ (read side);
     * both must use the same constant.
     */
    public static final String COURSE_ID_ARG = "courseId";
    public static final String COURSE_POS_ARG = "coursePos";
    public static final String ACTION_ARG = "action";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Makes this instance's notifier the current one only while init_ and super.onCreate run,
        // then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        // The base version runs first and hides the progress dialog. Only then is the cached view
        // dropped, so internalFindViewById returns null afterwards.
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Set before super.onCreate. The base onCreateDialog, which runs later in the fragment
        // lifecycle, passes this field to the Cache constructor.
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
            if (args_.containsKey(ACTION_ARG)) {
                action = args_.getString(ACTION_ARG);
            }
            // Each field changes only when its key is present. A key stored with null gives null,
            // which is passed on unchanged to the remind request.
            if (args_.containsKey(COURSE_ID_ARG)) {
                courseId = args_.getString(COURSE_ID_ARG);
            }
            if (args_.containsKey(COURSE_POS_ARG)) {
                coursePos = args_.getString(COURSE_POS_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SimpleDrugNotificationDialog> {

        @Override
        public SimpleDrugNotificationDialog build() {
            SimpleDrugNotificationDialog_ fragment_ = new SimpleDrugNotificationDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ action(String action) {
            args.putString(ACTION_ARG, action);
            return this;
        }

        public FragmentBuilder_ courseId(String courseId) {
            args.putString(COURSE_ID_ARG, courseId);
            return this;
        }

        public FragmentBuilder_ coursePos(String coursePos) {
            args.putString(COURSE_POS_ARG, coursePos);
            return this;
        }

    }

}
