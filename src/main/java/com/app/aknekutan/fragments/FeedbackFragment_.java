/*
 * Wires the feedback fragment's views and preferences at runtime. onCreate installs this
 * instance's notifier while init_ builds Preferences_ and registers this object as a listener.
 * onViewCreated then fires that notifier, so onViewChanged binds tvTheme, etMessage and the theme
 * row's click handler before calling initialize. View lookups search only contentView_, which is
 * held between onCreateView and onDestroyView, and instances are made through builder(), which
 * attaches the builder's argument bundle.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackFragment_
        extends FeedbackFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ attaches to whichever notifier is installed. This
        // instance's notifier is swapped in around init_ and super.onCreate, and the previous one
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so onViewChanged only gets real
        // views while a view hierarchy exists.
        return (contentView_ == null) ?(null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass is used as is. The fragment_feedback layout is
        // inflated only when the superclass returns null, with attachToRoot false because the
        // fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_feedback, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and bound views lets the old hierarchy go while the fragment instance
        // stays alive without a view.
        contentView_ = null;
        tvTheme = null;
        etMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is available here because onCreate runs after the fragment is attached.
        preferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing after super.onViewCreated means contentView_ is already set, so every
        // internalFindViewById call in onViewChanged can find its view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTheme = hasViews.internalFindViewById(R.id.tvTheme);
        etMessage = hasViews.internalFindViewById(R.id.etMessage);
        View view_layoutTheme = hasViews.internalFindViewById(R.id.layoutTheme);
        // The click handler is installed only if the layout contains layoutTheme; a missing row is
        // silently skipped.
        if (view_layoutTheme!= null) {
            view_layoutTheme.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    layoutThemeClicked();
                }

            });
        }
        // Runs last so initialize can rely on tvTheme and etMessage having just been bound.
        initialize();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_ , FeedbackFragment>
    {


        @Override
        public FeedbackFragment build() {
            // The subclass is instantiated so the lifecycle wiring above applies, and the
            // builder's args bundle becomes the fragment's arguments.
            FeedbackFragment_ fragment_ = new FeedbackFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
