/*
 * Subclass of CourseInputActivity that fills its injected members and wires its views. In
 * onCreate, before calling super, it installs its own notifier, creates Preferences_, registers
 * itself as a view-change listener and reads the isEditModeEnabled extra. Each setContentView call
 * fires that notifier, so onViewChanged() looks up the views, binds the click handlers and then
 * calls initialize(). onActivityResult routes REQUEST_COURSE_INFO to onCourseInfoRequest().
 * IntentBuilder_ builds launch intents carrying the extra and starts the screen from a context, a
 * platform fragment or a support fragment.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.lylc.widget.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("deprecation")
public final class CourseInputActivity_
    extends CourseInputActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by the builder's isEditModeEnabled() and injectExtras_().
     */
    public static final String IS_EDIT_MODE_ENABLED_EXTRA = "isEditModeEnabled";
    /**
     * Instance notifier fired by the setContentView overrides; this activity registers on it
     * during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for getBean and putBean, keyed by class; getBean returns null for a class that
     * was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener() in init_ attaches to whichever notifier is current, so
        // this instance's notifier is swapped in first and the previous one is restored
        // afterwards. init_ runs before super.onCreate so that preferences and the extra are set
        // before initialize() reads them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView override fires the notifier, which calls onViewChanged() and so
        // reruns the view lookup and initialize().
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

    public static CourseInputActivity_.IntentBuilder_ intent(Context context) {
        return new CourseInputActivity_.IntentBuilder_(context);
    }

    public static CourseInputActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CourseInputActivity_.IntentBuilder_(fragment);
    }

    public static CourseInputActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CourseInputActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("TypeParameterUnusedInFormals")
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout become null; the click bindings below check for that, but
        // initialize() at the end uses the fields without checks.
        tvStartDate = ((TextView) hasViews.internalFindViewById(R.id.tvStartDate));
        tvWeight = ((TextView) hasViews.internalFindViewById(R.id.tvWeight));
        etWeight = ((EditText) hasViews.internalFindViewById(R.id.etWeight));
        tvPillsCountTop = ((TextView) hasViews.internalFindViewById(R.id.tvPillsCountTop));
        tvPillsCountBottom = ((TextView) hasViews.internalFindViewById(R.id.tvPillsCountBottom));
        sbTop = ((SeekBar) hasViews.internalFindViewById(R.id.sbTop));
        sbBottom = ((SeekBar) hasViews.internalFindViewById(R.id.sbBottom));
        circularProgressBar = ((CircularProgressBar) hasViews.internalFindViewById(R.id.circularProgressBar));
        View view_btnEdit = hasViews.internalFindViewById(R.id.btnEdit);
        View view_tvNext = hasViews.internalFindViewById(R.id.tvNext);
        View view_layoutStartDate = hasViews.internalFindViewById(R.id.layoutStartDate);
        View view_btnEditStartDate = hasViews.internalFindViewById(R.id.btnEditStartDate);
        if (view_btnEdit!= null) {
            // btnEdit and tvWeight both toggle the weight views; layoutStartDate, tvStartDate and
            // btnEditStartDate all open the date picker.
            view_btnEdit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseInputActivity_.this.btnEditClicked();
                }

            }
            );
        }
        if (tvWeight!= null) {
            tvWeight.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseInputActivity_.this.tvWeightClicked();
                }

            }
            );
        }
        if (view_tvNext!= null) {
            view_tvNext.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseInputActivity_.this.tvNextClicked();
                }

            }
            );
        }
        if (view_layoutStartDate!= null) {
            view_layoutStartDate.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseInputActivity_.this.layoutStartDateClicked();
                }

            }
            );
        }
        if (tvStartDate!= null) {
            tvStartDate.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseInputActivity_.this.tvStartDateClicked();
                }

            }
            );
        }
        if (view_btnEditStartDate!= null) {
            view_btnEditStartDate.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseInputActivity_.this.btnEditStartDateClicked();
                }

            }
            );
        }
        // Called last, so every view field is already set when initialize() runs.
        initialize();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, the field keeps its default false and the screen opens in create
            // mode.
            if (extras_.containsKey(IS_EDIT_MODE_ENABLED_EXTRA)) {
                isEditModeEnabled = extras_.getBoolean(IS_EDIT_MODE_ENABLED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra for a new intent. initialize() is not rerun, so only later reads of
        // isEditModeEnabled, such as in onCompleted(), see the new value.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_COURSE_INFO is routed; other request codes reach the superclass alone.
        switch (requestCode) {
            case REQUEST_COURSE_INFO:
                onCourseInfoRequest(resultCode, data);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CourseInputActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CourseInputActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as the context, which is null if the fragment is not
            // attached.
            super(fragment.getActivity(), CourseInputActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CourseInputActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launches from the support fragment, else the platform fragment, else an Activity
            // context. A plain Context falls back to startActivity, so no result comes back. The
            // support fragment call drops lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public CourseInputActivity_.IntentBuilder_ isEditModeEnabled(boolean isEditModeEnabled) {
            // Stored under the key that injectExtras_() reads.
            return super.extra(IS_EDIT_MODE_ENABLED_EXTRA, isEditModeEnabled);
        }

    }

}
