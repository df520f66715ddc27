/*
 * Gives AboutAppFragment its layout and view binding. During onCreate it registers itself with its
 * own notifier. onCreateView inflates fragment_about_app when the superclass returns no view.
 * onViewCreated then fires the notifier, which calls onViewChanged to look up tvVersion and run
 * initialize(). onCreate, onCreateView and onViewCreated must run in that order for tvVersion to
 * be set when initialize() reads it.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_about_app, binds tvVersion and calls initialize() once the view exists.
 */
public final class AboutAppFragment_
    extends AboutAppFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so init_ registers the listener with it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null when no view is held, that is before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass supplies no view, the layout is inflated here without being attached
        // to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about_app, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references stops the fragment from holding a destroyed hierarchy;
        // onViewChanged binds them again when the view is recreated.
        contentView_ = null;
        tvVersion = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view_, Bundle savedInstanceState) {
        super.onViewCreated(view_, savedInstanceState);
        // Runs onViewChanged now that contentView_ is set, so lookups by id succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutAppFragment_.FragmentBuilder_ builder() {
        return new AboutAppFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Bound before initialize(), since initialize() writes the version string into it.
        tvVersion = hasViews.internalFindViewById(R.id.tvVersion);
        initialize();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AboutAppFragment_.FragmentBuilder_, AboutAppFragment>
    {


        @Override
        public AboutAppFragment build() {
            AboutAppFragment_ fragment_ = new AboutAppFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
