/*
 * Runs in place of SurveyActivity. In onCreate it creates the preferences and reads the
 * canceled-course flag from the intent, then lets the base onCreate run. When a setContentView
 * overload finishes, it binds the question views and the next button and calls initialize(), which
 * builds the presenter with that flag. A later setIntent rereads the flag into the field.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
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

/**
 * Subclass that actually runs. It injects preferences and the extra and binds views and clicks,
 * so start it through intent() rather than the base class.
 */
public final class SurveyActivity_
    extends SurveyActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The builder method and injectExtras_ share this key; changing only one side silently leaves
     * the flag false.
     */
    public static final String SHOW_SURVEY_FOR_CANCELED_COURSE_EXTRA = "showSurveyForCanceledCourse";

    /**
     * Private notifier fired by setContentView; it is current only while init_ registers this
     * activity during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Map keyed by class: a repeated putBean overwrites, and an unknown class reads as null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs first so preferences and the flag exist before the base class's
        // setContentView reaches onViewChanged and initialize().
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations off this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic return lets the fields below be assigned without casts; a view of another
        // type fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    /**
     * Preferences and the flag are set here, before any setContentView, so initialize() passes
     * their real values to the presenter.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so every call rebinds the views and
        // runs initialize() again, creating a new presenter.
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

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and showQuestion then fails on it.
        layoutQuestion = hasViews.internalFindViewById(R.id.layoutQuestion);
        tvQuestionNumber = hasViews.internalFindViewById(R.id.tvQuestionNumber);
        tvQuestion = hasViews.internalFindViewById(R.id.tvQuestion);
        etAnswer = hasViews.internalFindViewById(R.id.etAnswer);
        rgAnswers = hasViews.internalFindViewById(R.id.rgAnswers);
        rbRating = hasViews.internalFindViewById(R.id.rbRating);
        View view_btnNext = hasViews.internalFindViewById(R.id.btnNext);
        // Without this button in the layout, nothing calls btnNextClicked.
        if (view_btnNext!= null) {
            view_btnNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SurveyActivity_.this.btnNextClicked();
                }
            });
        }
        // initialize() comes after all views are bound, because the presenter may call
        // showQuestion on them.
        initialize();
    }

    private void injectExtras_() {
        // An intent without extras keeps the field as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // An absent key leaves the field at its default false.
            if (extras_.containsKey(SHOW_SURVEY_FOR_CANCELED_COURSE_EXTRA)) {
                showSurveyForCanceledCourse = extras_.getBoolean(SHOW_SURVEY_FOR_CANCELED_COURSE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // After super.setIntent, getIntent returns the new intent, so the flag is read from it. If
        // the new intent lacks the key, the old value stays. The presenter keeps the value it was
        // built with.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SurveyActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // Targeting this subclass ensures the injection and binding above take place.
            super(context, SurveyActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A non-Activity context starts without a result.
                context.startActivity(intent, lastOptions);
            }
            // The starter wraps the same context the launch used.
            return new PostActivityStarter(context);
        }

        public SurveyActivity_.IntentBuilder_ showSurveyForCanceledCourse(boolean showSurveyForCanceledCourse) {
            // Stored as a boolean extra that injectExtras_ reads back with getBoolean; a second
            // call overwrites the first.
            return super.extra(SHOW_SURVEY_FOR_CANCELED_COURSE_EXTRA, showSurveyForCanceledCourse);
        }

    }

}
