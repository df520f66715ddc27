/*
 * Subclass of WorksheetActivity that supplies its injected parts: it creates preferences, binds
 * the view fields from the layout, attaches click handlers, routes activity results and offers an
 * intent builder for launching the screen. Binding runs through an OnViewChangedNotifier: onCreate
 * installs this activity's notifier while init_ registers the listener, and each setContentView
 * overload then fires onViewChanged, which ends by calling initialize. A class-keyed map holds
 * beans for the BeanHolder interface.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.WorksheetActivityPresenter;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorksheetActivity_ extends WorksheetActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed globally around init_ and super.onCreate so that
        // registerOnViewChangedListener lands on it. The previous notifier is then put back so
        // other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that preferences exist and the listener is registered
        // before any layout is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view under that id, or a
        // ClassCastException follows where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set lets onViewChanged find the views; the other two
        // overloads do the same.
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

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put, and putBean replaces any bean already
        // stored under the same class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks that id. Only the four clickable views are
        // null-checked before their listeners are attached.
        ivLastFirstMiddleNames = (ImageView) hasViews.internalFindViewById(R.id.ivLastFirstMiddleNames);
        etLastFirstMiddleNames = (EditText) hasViews.internalFindViewById(R.id.etLastFirstMiddleNames);
        ivWeight = (ImageView) hasViews.internalFindViewById(R.id.ivWeight);
        etWeight = (EditText) hasViews.internalFindViewById(R.id.etWeight);
        ivAge = (ImageView) hasViews.internalFindViewById(R.id.ivAge);
        etAge = (EditText) hasViews.internalFindViewById(R.id.etAge);
        tvMale = (TextView) hasViews.internalFindViewById(R.id.tvMale);
        tvFemale = (TextView) hasViews.internalFindViewById(R.id.tvFemale);
        ivPhoto = (ImageView) hasViews.internalFindViewById(R.id.ivPhoto);
        etPhoto = (EditText) hasViews.internalFindViewById(R.id.etPhoto);
        ivPhone = (ImageView) hasViews.internalFindViewById(R.id.ivPhone);
        etPhone = (EditText) hasViews.internalFindViewById(R.id.etPhone);
        spnPhonePrefixes = (Spinner) hasViews.internalFindViewById(R.id.spnPhonePrefixes);
        tvDiseaseSeverity = (TextView) hasViews.internalFindViewById(R.id.tvDiseaseSeverity);
        btnSave = (Button) hasViews.internalFindViewById(R.id.btnSave);
        // Kept only as a local, because it is needed just for its click handler.
        View view_layoutDiseaseSeverity = hasViews.internalFindViewById(R.id.layoutDiseaseSeverity);
        if (tvMale != null) {
            tvMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvMaleClicked();
                }
            });
        }
        if (tvFemale != null) {
            tvFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvFemaleClicked();
                }
            });
        }
        if (view_layoutDiseaseSeverity != null) {
            view_layoutDiseaseSeverity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutDiseaseSeverityClicked();
                }
            });
        }
        if (btnSave != null) {
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnSaveClicked();
                }
            });
        }
        // Called last because initialize uses the views bound above.
        initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_DOCTOR results are handled here; any other request code stops at the
        // superclass.
        switch(requestCode) {
            case WorksheetActivityPresenter.REQUEST_DOCTOR:
                onDoctorRequest(resultCode, data);
                break;
        }
    }

    /**
     * Builds the launch intent for this class, taking its context either from the given context or
     * from the fragment's activity.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, WorksheetActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WorksheetActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), WorksheetActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in order: support fragment, then platform fragment, then
            // an Activity context. Any other context starts the activity without a result, so
            // requestCode is dropped, and the support-fragment path passes no options bundle.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if(context instanceof Activity){
                        Activity activity = (Activity) context;
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    }else{
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
