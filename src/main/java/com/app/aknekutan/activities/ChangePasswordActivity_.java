/*
 * Final subclass of ChangePasswordActivity that binds its view fields and the save button once the
 * layout is set, and offers static intent builders. During onCreate this instance's notifier is
 * installed and init_ registers the activity on it. The setContentView inside
 * BaseToolbarActivity.onCreate then fires onViewChanged, which looks up the views, attaches the
 * click handler and calls initialize. The previous notifier is restored once creation ends.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordActivity_ extends ChangePasswordActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds this activity as its only listener from init_ and fires after each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // init_ must run after the swap so that registerOnViewChangedListener adds this activity
        // to this instance's notifier and not to the displaced one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after the superclass inflates, so onViewChanged finds the new views.
        // Another setContentView call would rebind the fields and run initialize again.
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
        // Same as the other overloads: inflate first, then notify.
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChangePasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ChangePasswordActivity_.IntentBuilder_(context);
    }

    public static ChangePasswordActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ChangePasswordActivity_.IntentBuilder_(supportFragment);
    }

    public static ChangePasswordActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ChangePasswordActivity_.IntentBuilder_(fragment);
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
        ivNewPassword1 = (ImageView) hasViews.internalFindViewById(R.id.ivNewPassword1);
        ivNewPassword2 = (ImageView) hasViews.internalFindViewById(R.id.ivNewPassword2);
        etNewPassword1 = (EditText) hasViews.internalFindViewById(R.id.etNewPassword1);
        etNewPassword2 = (EditText) hasViews.internalFindViewById(R.id.etNewPassword2);
        btnSave = (Button) hasViews.internalFindViewById(R.id.btnSave);
        if (btnSave != null) {
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnSaveClicked();
                }
            });
        }
        // Runs last so initialize sees bound fields when it attaches the focus listeners to them.
        initialize();
    }

    /**
     * Starts ChangePasswordActivity_ and keeps whichever fragment it was built from, so a result
     * returns to that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ChangePasswordActivity_.IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChangePasswordActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChangePasswordActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChangePasswordActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the AndroidX fragment, then the platform fragment, then an Activity context,
            // and last plain startActivity, where requestCode has no effect and no result comes
            // back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
    }
}
