/*
 * Subclass of AddAnalysisActivity that creates its Preferences_, finds its views and click
 * targets, and offers an intent builder for starting it. onCreate installs this activity's own
 * OnViewChangedNotifier for the length of super.onCreate. Any setContentView call made inside that
 * window notifies onViewChanged, which binds each field, attaches the tvBrowse and btnAddAnalysis
 * handlers and finally calls initialize. getBean and putBean keep one object per class in a plain
 * map.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddAnalysisActivity_
        extends AddAnalysisActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Each setContentView overload notifies through this instance field, so view binding and
     * initialize run again whenever the content view is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is installed, because registerOnViewChangedListener
        // adds the listener to whichever notifier is current. The previous notifier is put back
        // afterwards, so objects created later register with it rather than with this activity.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id absent from the current layout, which is why the two click
        // targets in onViewChanged are null-checked.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so preferences is ready when initialize passes it to the
        // presenter.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static AddAnalysisActivity_.IntentBuilder_ intent(Context context) {
        return new AddAnalysisActivity_.IntentBuilder_(context);
    }

    public static AddAnalysisActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddAnalysisActivity_.IntentBuilder_(fragment);
    }

    public static AddAnalysisActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AddAnalysisActivity_.IntentBuilder_(supportFragment);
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
        // The EditText and ImageView fields are cast without null checks, so a layout missing one
        // of these ids leaves that field null until it is first used.
        etTitle = (EditText) hasViews.internalFindViewById(R.id.etTitle);
        etDate = (EditText) hasViews.internalFindViewById(R.id.etDate);
        etALT = (EditText) hasViews.internalFindViewById(R.id.etALT);
        etAST = (EditText) hasViews.internalFindViewById(R.id.etAST);
        etTriglicerides = (EditText) hasViews.internalFindViewById(R.id.etTriglicerides);
        etBilirubin = (EditText) hasViews.internalFindViewById(R.id.etBilirubin);
        etPhosphataza = (EditText) hasViews.internalFindViewById(R.id.etPhosphataza);
        etParameterTitle = (EditText) hasViews.internalFindViewById(R.id.etParameterTitle);
        etParameterValue = (EditText) hasViews.internalFindViewById(R.id.etParameterValue);
        ivPhoto = (ImageView) hasViews.internalFindViewById(R.id.ivPhoto);
        View view_tvBrowse = hasViews.internalFindViewById(R.id.tvBrowse);
        View view_btnAddAnalysis = hasViews.internalFindViewById(R.id.btnAddAnalysis);
        if (view_tvBrowse!= null) {
            view_tvBrowse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddAnalysisActivity_.this.tvBrowseClicked();
                }
            });
        }
        if (view_btnAddAnalysis!= null) {
            view_btnAddAnalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddAnalysisActivity_.this.btnAddAnalysisClicked();
                }
            });
        }
        // Called last so initialize sees every field bound and both click handlers attached.
        initialize();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<AddAnalysisActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        /**
         * With this constructor, startForResult delivers a result only when the context is an
         * Activity.
         */
        public IntentBuilder_(Context context) {
            super(context, AddAnalysisActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddAnalysisActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AddAnalysisActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries targets in order: support fragment, then framework fragment, then the
            // builder's context. For a non-Activity context the intent is started without a
            // request code, so requestCode is dropped and no result returns.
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
