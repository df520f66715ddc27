/*
 * Adds view binding, argument injection and a builder to AgreementFragment. During onCreate this
 * fragment's notifier is made current, so init_ can register the fragment with it and copy the
 * screen title argument into the field before super.onCreate runs. onCreateView keeps the inflated
 * root. onViewCreated then fires the notifier, whose onViewChanged looks up the views in that
 * root, wires the accept button and calls initialize. onDestroyView drops every view reference so
 * that a new view can be bound later.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AgreementFragment_
    extends AgreementFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * The builder writes the title under this Bundle key, and injectFragmentArguments_ reads it
     * back.
     */
    public final static String SCREEN_TITLE_ARG = "screenTitle";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so the swap must come
        // first. replaceNotifier returns the previous notifier so it can be restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has stored the root or after onDestroyView has cleared
        // it, so lookups made then leave the fields null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these lets the destroyed view tree be collected while the fragment instance
        // stays alive. onViewChanged assigns them again for a new view.
        layoutRoot = null;
        scrollView = null;
        btnAccept = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AgreementFragment_.FragmentBuilder_ builder() {
        return new AgreementFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public<T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layoutRoot = hasViews.internalFindViewById(R.id.layoutRoot);
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        btnAccept = ((Button) hasViews.internalFindViewById(R.id.btnAccept));
        if (btnAccept!= null) {
            btnAccept.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AgreementFragment_.this.btnAcceptClicked();
                }

            });
        }
        // Runs only after all fields are bound, so initialize can use the views and the injected
        // screenTitle.
        initialize();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key the field keeps its current value, which is null for a fresh
            // instance.
            if (args_.containsKey(SCREEN_TITLE_ARG)) {
                screenTitle = args_.getString(SCREEN_TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AgreementFragment_.FragmentBuilder_, AgreementFragment>
    {


        @Override
        public AgreementFragment build() {
            // The builder creates the subclass so that the binding above takes effect. For
            // example, builder().screenTitle(t).build() yields a fragment whose screenTitle is t
            // once onCreate runs.
            AgreementFragment_ fragment_ = new AgreementFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AgreementFragment_.FragmentBuilder_ screenTitle(String screenTitle) {
            args.putString(SCREEN_TITLE_ARG, screenTitle);
            return this;
        }

    }

}
