/*
 * Supplies runtime wiring for the agreement fragment. During onCreate it copies screenTitle and
 * agreementText from the arguments. After the view is created it binds the four views and the
 * accept click, then calls initialize. builder() is how callers create the fragment with those
 * values, and the SCREEN_TITLE_ARG and AGREEMENT_TEXT_ARG keys link the builder's setters to
 * injectFragmentArguments_.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FemaleAgreementFragment_
        extends FemaleAgreementFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_, so both sides
     * must use the same constants.
     */
    public static final String SCREEN_TITLE_ARG = "screenTitle";
    public static final String AGREEMENT_TEXT_ARG = "agreementText";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so the registration in init_ attaches to this instance. The
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so onViewChanged leaves the fields null rather than
        // failing.
        return (contentView_ == null) ?(null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback inflation here, so the superclass's inflated
        // fragment_female_agreement view is the only content view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These fields are cleared after the view is torn down, so code that runs between
        // onDestroyView and the next onViewChanged must not touch them.
        contentView_ = null;
        layoutRoot = null;
        scrollView = null;
        tvAgreement = null;
        btnAccept = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injection happens in onCreate, before any view exists, so initialize can set
        // agreementText and onResume can set screenTitle on the action bar.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier triggers onViewChanged once contentView_ is set, after super.onViewCreated.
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
        layoutRoot = hasViews.internalFindViewById(R.id.layoutRoot);
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        tvAgreement = hasViews.internalFindViewById(R.id.tvAgreement);
        btnAccept = hasViews.internalFindViewById(R.id.btnAccept);
        // The accept handler is attached only when the layout has btnAccept.
        if (btnAccept!= null) {
            btnAccept.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnAcceptClicked();
                }

            });
        }
        // Called after all four views are bound, because initialize compares layoutRoot's measured
        // height with scrollView's height and then enables btnAccept.
        initialize();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the field at its previous value, null on first creation.
        if (args_!= null) {
            if (args_.containsKey(SCREEN_TITLE_ARG)) {
                screenTitle = args_.getString(SCREEN_TITLE_ARG);
            }
            if (args_.containsKey(AGREEMENT_TEXT_ARG)) {
                agreementText = args_.getString(AGREEMENT_TEXT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_ , FemaleAgreementFragment>
    {


        @Override
        public FemaleAgreementFragment build() {
            // Building the subclass keeps the argument injection and view binding, and the args
            // bundle built by the setters becomes the fragment's arguments.
            FemaleAgreementFragment_ fragment_ = new FemaleAgreementFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ screenTitle(String screenTitle) {
            // Each setter writes into args and returns the builder, so calls can be chained before
            // build.
            args.putString(SCREEN_TITLE_ARG, screenTitle);
            return this;
        }

        public FragmentBuilder_ agreementText(String agreementText) {
            args.putString(AGREEMENT_TEXT_ARG, agreementText);
            return this;
        }

    }
}
