/*
 * Runs in place of RegistrationActivity. During onCreate it creates the preferences; whenever a
 * setContentView overload finishes, it looks up the form's views, wires the register button and
 * calls initialize(). Preferences are set before super.onCreate and views after the content is
 * set, so initialize() sees both. The bean map and IntentBuilder_ serve bean lookup and launching.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds RegistrationActivity's views, preferences and register button. Launch it through
 * intent(...).startForResult so the login screen gets the result.
 */
public final class RegistrationActivity_ extends RegistrationActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Private notifier fired by setContentView; onCreate makes it the current one just long enough
     * for init_ to register this activity on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Map keyed by class: a second putBean for the same class overwrites the first, and getBean
     * for an unknown class returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so preferences exist when setContentView leads to
        // initialize().
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations elsewhere off this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong target type fails only where the result is assigned, with
        // ClassCastException, and an unknown id gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies only after the content is set, so lookups succeed. Every call
        // therefore rebinds the fields and runs initialize() again, which creates a new presenter.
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

    public static RegistrationActivity_.IntentBuilder_ intent(Context context) {
        return new RegistrationActivity_.IntentBuilder_(context);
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
        // Each lookup searches the current content; an id absent from the layout leaves that field
        // null.
        tilEmail = (TextInputLayout) hasViews.internalFindViewById(R.id.tilEmail);
        etEmail = (TextInputEditText) hasViews.internalFindViewById(R.id.etEmail);
        ivPassword = (ImageView) hasViews.internalFindViewById(R.id.ivPassword);
        etPassword = (EditText) hasViews.internalFindViewById(R.id.etPassword);
        ivRepeatPassword = (ImageView) hasViews.internalFindViewById(R.id.ivRepeatPassword);
        etRepeatPassword = (EditText) hasViews.internalFindViewById(R.id.etRepeatPassword);
        View view_btnRegister = hasViews.internalFindViewById(R.id.btnRegister);
        // Without this button in the layout, nothing calls btnRegisterClicked.
        if (view_btnRegister != null) {
            view_btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnRegisterClicked();
                }
            });
        }
        // initialize() comes after every field is bound, because it attaches listeners to them.
        initialize();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RegistrationActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // The builder targets this subclass, not RegistrationActivity, so the binding above
            // takes place.
            super(context, RegistrationActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A context that is not an Activity cannot get a result, so it gets a plain start.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
