/*
 * Subclass of LoginActivity that fills its preferences, binds its views and click handlers once
 * the login layout is set, and routes activity results. During onCreate it makes its own
 * OnViewChangedNotifier the current one so that init_ registers this activity on it, then restores
 * the previous notifier. The later setContentView call fires that notifier, which runs
 * onViewChanged and finally initialize(). The static intent methods return an IntentBuilder_ that
 * starts this activity from a context, a support fragment or a platform fragment.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.LoginActivityPresenter;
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

public final class LoginActivity_ extends LoginActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; every setContentView overload fires it, so onViewChanged rebinds the
     * fields after any layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans are kept one per class: a second putBean for the same class replaces the first, and
     * getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_, because registerOnViewChangedListener attaches to whichever
        // notifier is current; registering after the restore would hook this activity to another
        // notifier and onViewChanged would never run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; it goes through the overridden setContentView below,
        // which triggers onViewChanged, so view fields and initialize() are only ready from this
        // point on.
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a view of another type only
        // fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so LoginActivity code running during creation and later
        // initialize() can read it.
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the layout, so these fields can be null;
        // only the three clickable views are null-checked before listeners are attached.
        ivEmail = (ImageView) hasViews.internalFindViewById(R.id.ivEmail);
        tilEmail = (TextInputLayout) hasViews.internalFindViewById(R.id.tilEmail);
        etEmail = (TextInputEditText) hasViews.internalFindViewById(R.id.etEmail);
        ivPassword = (ImageView) hasViews.internalFindViewById(R.id.ivPassword);
        etPassword = (EditText) hasViews.internalFindViewById(R.id.etPassword);
        View view_btnLogin = hasViews.internalFindViewById(R.id.btnLogin);
        View view_tvDoRegistration = hasViews.internalFindViewById(R.id.tvDoRegistration);
        View view_tvForgetPassword = hasViews.internalFindViewById(R.id.tvForgetPassword);
        if (view_btnLogin != null) {
            view_btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.btnLoginClicked();
                }
            });
        }
        if (view_tvDoRegistration != null) {
            view_tvDoRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.tvDoRegistrationClicked();
                }
            });
        }
        if (view_tvForgetPassword != null) {
            view_tvForgetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.tvForgetPasswordClicked();
                }
            });
        }
        // Runs last so initialize() sees every bound field and listener.
        initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes come from LoginActivityPresenter; any other code is only passed to super.
        switch (requestCode) {
            case LoginActivityPresenter.REQUEST_REGISTRATION:
                onRegistrationRequest(resultCode, data);
                break;
            case LoginActivityPresenter.REQUEST_CHANGE_PASSWORD:
                onChangePasswordRequest(resultCode, data);
                break;
            default:
                break;
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * Launch order: support fragment, then platform fragment, then an Activity context; a
         * context that is not an Activity can only use startActivity, so the request code is
         * dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The builder's context is whatever fragment.getActivity() returns when the builder is
            // made.
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

    }

}
