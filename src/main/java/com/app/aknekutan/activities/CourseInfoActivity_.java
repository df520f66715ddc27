/*
 * Subclass of CourseInfoActivity that binds its view fields, reads its launch flags from intent
 * extras, sends activity results to the parent's handlers, and offers a builder for launching it.
 * onCreate fills in preferences and the extras and registers itself as a view listener before the
 * parent's onCreate runs. After that, every setContentView call triggers onViewChanged.
 * onViewChanged looks up every view, attaches the click listeners, and ends by calling
 * initialize(), so the parent only touches its views once they are assigned.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

public final class CourseInfoActivity_
    extends CourseInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Keys shared by injectExtras_, which reads them, and the IntentBuilder_ setters, which write
     * them.
     */
    public static final String BUTTONS_CHANGE_STOP_ENABLED_EXTRA = "buttonsChangeStopEnabled";
    public static final String BUTTON_NEXT_ENABLED_EXTRA = "buttonNextEnabled";

    /**
     * This activity's own notifier. setContentView signals through it, and listeners registered
     * during init_ end up on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made the current one while init_ runs, so registerOnViewChangedListener
        // attaches to it; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's type parameter decides the type, and a mismatch only fails
        // where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so preferences is ready by the time initialize builds
        // the presenter with it.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload signals after inflating, so any later call finds the views
        // again and runs initialize again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored with putBean.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        circularProgressBar = hasViews.internalFindViewById(R.id.circularProgressBar);
        tvCureProgress = hasViews.internalFindViewById(R.id.tvCureProgress);
        tvDailyDosage = hasViews.internalFindViewById(R.id.tvDailyDosage);
        tvSavedDosage = hasViews.internalFindViewById(R.id.tvSavedDosage);
        tvCureDaysCount = hasViews.internalFindViewById(R.id.tvCureDaysCount);
        tvChangeCourse = hasViews.internalFindViewById(R.id.tvChangeCourse);
        tvStopCourse = hasViews.internalFindViewById(R.id.tvStopCourse);
        tvNext = hasViews.internalFindViewById(R.id.tvNext);
        layoutEmptyCourse = hasViews.internalFindViewById(R.id.layoutEmptyCourse);
        tvBeginCourseText = hasViews.internalFindViewById(R.id.tvBeginCourseText);
        tvCourseInfoText = hasViews.internalFindViewById(R.id.tvCourseInfoText);
        View view_btnStartCourse = hasViews.internalFindViewById(R.id.btnStartCourse);
        if (tvChangeCourse!= null) {
            tvChangeCourse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CourseInfoActivity_.this.tvChangeCourseClicked();
                }
            });
        }
        if (tvStopCourse!= null) {
            tvStopCourse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CourseInfoActivity_.this.tvStopCourseClicked();
                }
            });
        }
        if (tvNext!= null) {
            tvNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CourseInfoActivity_.this.tvNextClicked();
                }
            });
        }
        if (view_btnStartCourse!= null) {
            view_btnStartCourse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CourseInfoActivity_.this.btnStartCourseClicked();
                }
            });
        }
        initialize();
    }

    private void injectExtras_() {
        // Only keys present in the extras overwrite a field; missing keys or missing extras leave
        // the fields at false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(BUTTONS_CHANGE_STOP_ENABLED_EXTRA)) {
                buttonsChangeStopEnabled = extras_.getBoolean(BUTTONS_CHANGE_STOP_ENABLED_EXTRA);
            }
            if (extras_.containsKey(BUTTON_NEXT_ENABLED_EXTRA)) {
                buttonNextEnabled = extras_.getBoolean(BUTTON_NEXT_ENABLED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the flags for the new intent. Button visibility is only applied in initialize,
        // so it changes only when the views are bound again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 11 matches the parent's REQUEST_COURSE and goes to onCourseRequest; REQUEST_SURVEY
        // goes to onSurveyRequest, and other codes are ignored.
        switch (requestCode) {
            case 11:
                onCourseRequest(resultCode, data);
                break;
            case REQUEST_SURVEY:
                onSurveyRequest(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the launch intent for this activity. The flag setters store extras, and the
     * constructors record the fragment, if any, that should receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CourseInfoActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CourseInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CourseInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CourseInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The choice is made in this order: support fragment, then platform fragment, then an
            // Activity context. A context that is not an Activity falls back to startActivity,
            // which delivers no result. The support-fragment path does not pass lastOptions.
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

        public CourseInfoActivity_.IntentBuilder_ buttonsChangeStopEnabled(boolean buttonsChangeStopEnabled) {
            // Stored under the key that injectExtras_ looks for, so the launched screen shows its
            // change and stop buttons when this is true.
            return super.extra(BUTTONS_CHANGE_STOP_ENABLED_EXTRA, buttonsChangeStopEnabled);
        }

        public CourseInfoActivity_.IntentBuilder_ buttonNextEnabled(boolean buttonNextEnabled) {
            // Becomes buttonNextEnabled in the launched activity, which initialize uses to show
            // the next button.
            return super.extra(BUTTON_NEXT_ENABLED_EXTRA, buttonNextEnabled);
        }

    }

}
