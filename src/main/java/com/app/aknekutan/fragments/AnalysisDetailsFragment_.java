/*
 * Adds view binding, argument injection and a builder to AnalysisDetailsFragment. During onCreate
 * this fragment's notifier is made current, so init_ can register the fragment with it and read
 * the parcelable argument before super.onCreate. The previous notifier is restored afterwards.
 * onCreateView keeps the root. onViewCreated then fires onViewChanged, which finds the eleven
 * views, wires the photo click and calls initialize. onDestroyView nulls the root and every bound
 * view.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Analysis;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnalysisDetailsFragment_
    extends AnalysisDetailsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * The builder stores the Analysis parcelable under this key, and injectFragmentArguments_
     * reads it back.
     */
    public final static String ANALYSIS_ARG = "analysis";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment registers with whichever notifier is current, so the swap must precede
        // init_. Restoring the previous notifier afterwards leaves any outer notifier as it was.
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
        // Null whenever no root is held, that is, before onCreateView or after onDestroyView.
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
        // Released so the old view tree is not retained. onViewChanged rebinds all of these for
        // the next view.
        tvALT = null;
        tvAST = null;
        tvTriglicerides = null;
        tvBilirubin = null;
        tvPhosphatase = null;
        layoutAdditionalParameter = null;
        tvParameterName = null;
        tvParameterValue = null;
        ivPhoto = null;
        tvDate = null;
        cardImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root is stored and the tree is complete only at this point, so the lookups in
        // onViewChanged can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AnalysisDetailsFragment_.FragmentBuilder_ builder() {
        return new AnalysisDetailsFragment_.FragmentBuilder_();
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
        tvALT = hasViews.internalFindViewById(R.id.tvALT);
        tvAST = hasViews.internalFindViewById(R.id.tvAST);
        tvTriglicerides = hasViews.internalFindViewById(R.id.tvTriglicerides);
        tvBilirubin = hasViews.internalFindViewById(R.id.tvBilirubin);
        tvPhosphatase = hasViews.internalFindViewById(R.id.tvPhosphatase);
        layoutAdditionalParameter = hasViews.internalFindViewById(R.id.layoutAdditionalParameter);
        tvParameterName = hasViews.internalFindViewById(R.id.tvParameterName);
        tvParameterValue = hasViews.internalFindViewById(R.id.tvParameterValue);
        ivPhoto = hasViews.internalFindViewById(R.id.ivPhoto);
        tvDate = hasViews.internalFindViewById(R.id.tvDate);
        cardImage = hasViews.internalFindViewById(R.id.cardImage);
        // The click listener is attached only when the layout actually contains ivPhoto.
        if (ivPhoto!= null) {
            ivPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnalysisDetailsFragment_.this.ivPhotoClicked();
                }

            });
        }
        // initialize reads analysis and every view without null checks, so both the argument and
        // all these layout ids must be present.
        initialize();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(ANALYSIS_ARG)) {
                // A missing key leaves analysis null. The cast requires the stored parcelable to
                // be an Analysis.
                analysis = ((Analysis) args_.getParcelable(ANALYSIS_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AnalysisDetailsFragment_.FragmentBuilder_, AnalysisDetailsFragment>
    {


        @Override
        public AnalysisDetailsFragment build() {
            // The builder's args bundle becomes the fragment's arguments. For example,
            // builder().analysis(a).build() yields a fragment whose analysis field is a after
            // onCreate.
            AnalysisDetailsFragment_ fragment_ = new AnalysisDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AnalysisDetailsFragment_.FragmentBuilder_ analysis(Analysis analysis) {
            // Returns this so that setters can be chained before build.
            args.putParcelable(ANALYSIS_ARG, analysis);
            return this;
        }

    }

}
