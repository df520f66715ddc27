/*
 * Subclass of AnalysisListActivity that creates its Preferences_, binds views and listeners,
 * routes the add-screen result and offers an intent builder. onCreate installs its own
 * OnViewChangedNotifier around super.onCreate, so a setContentView call made during it reaches
 * onViewChanged. That method looks up each field and wires the add, empty-state add, tutorial and
 * list-row clicks, then calls initialize. onActivityResult forwards the add-screen request code to
 * onAddAnalysisRequest after the superclass has seen the result.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Analysis;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnalysisListActivity_
        extends AnalysisListActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces. init_ registers this activity with
        // the one just installed, and the old notifier is restored once super.onCreate finishes,
        // so later registrations do not land here.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id absent from the current layout, which is why the click targets in
        // onViewChanged are null-checked.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so preferences exists when initialize hands it to the
        // presenter and when the tutorial click writes to it.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the superclass sets the view, so fields are bound against
        // the new hierarchy and initialize runs again on each replacement.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AnalysisListActivity_.IntentBuilder_ intent(Context context) {
        return new AnalysisListActivity_.IntentBuilder_(context);
    }

    public static AnalysisListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AnalysisListActivity_.IntentBuilder_(fragment);
    }

    public static AnalysisListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AnalysisListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> componentClass) {
        // Returns null for a class never stored; a second put for the same class replaces the
        // first entry.
        return (T) beans_.get(componentClass);
    }

    @Override
    public <T> void putBean(Class<T> componentClass, T bean) {
        beans_.put(componentClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the click targets are null-checked below. A layout missing one of these ids leaves
        // that field null until first use, for example in initialize.
        layoutContent = (RelativeLayout) hasViews.internalFindViewById(R.id.layoutContent);
        lvAnalysis = (ListView) hasViews.internalFindViewById(R.id.lvAnalysis);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        layoutEmptyList = (LinearLayout) hasViews.internalFindViewById(R.id.layoutEmptyList);
        tvAddAnalysisText = (TextView) hasViews.internalFindViewById(R.id.tvAddAnalysisText);
        tvAnalysisInfoText = (TextView) hasViews.internalFindViewById(R.id.tvAnalysisInfoText);
        layoutTutorial = (LinearLayout) hasViews.internalFindViewById(R.id.layoutTutorial);
        btnAdd = (Button) hasViews.internalFindViewById(R.id.btnAdd);
        // Held only locally because nothing needs this view beyond its click handler.
        View view_btnAddAnalysisWhenEmpty = hasViews.internalFindViewById(R.id.btnAddAnalysisWhenEmpty);
        if (btnAdd!= null) {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalysisListActivity_.this.btnAddClicked();
                }
            });
        }
        if (layoutTutorial!= null) {
            layoutTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalysisListActivity_.this.layoutTutorialClicked();
                }
            });
        }
        if (view_btnAddAnalysisWhenEmpty!= null) {
            view_btnAddAnalysisWhenEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalysisListActivity_.this.btnAddAnalysisWhenEmptyClicked();
                }
            });
        }
        if (lvAnalysis!= null) {
            lvAnalysis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the adapter's item at the tapped position, cast to Analysis, so the
                    // list adapter must return Analysis objects from getItem.
                    AnalysisListActivity_.this.lvAnalysisItemClicked(((Analysis) parent.getAdapter().getItem(position)));
                }
            });
        }
        // Called last so initialize sees every field bound and every listener attached.
        initialize();
    }

    @Override
    public void onActivityResult(int requestCode_, int resultCode_, Intent data_) {
        // The superclass sees every result first. At this level only the add-screen code is
        // handled, and all other codes are ignored here.
        super.onActivityResult(requestCode_, resultCode_, data_);
        // 100: result of the add-analysis screen
        if (requestCode_ == 100) {
            onAddAnalysisRequest(resultCode_, data_);
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<AnalysisListActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AnalysisListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AnalysisListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AnalysisListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries targets in order: support fragment, then framework fragment, then the
            // builder's context. A non-Activity context starts without a request code, so
            // onActivityResult never sees the result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
