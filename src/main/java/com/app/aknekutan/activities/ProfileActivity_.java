/*
 * Glue for ProfileActivity. onCreate creates the preferences and registers for view changes, and
 * then the base onCreate sets the layout. Every setContentView override notifies, and
 * onViewChanged binds the eight views, wires the avatar and edit clicks and calls initialize().
 * onActivityResult lets the base class handle camera and gallery results first and then routes
 * REQUEST_EDIT to the presenter. The intent builders start the screen from a context or from
 * either kind of fragment.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.ProfileActivityPresenter;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds views, preferences and click handlers for ProfileActivity, and routes the profile edit
 * result to it.
 */
public final class ProfileActivity_ extends ProfileActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listener added in init_; notifyViewChanged on it triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one bean per class; a class never stored gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own, so the registration in init_
        // attaches here; it is restored right after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate because the layout set there leads straight to initialize(),
        // which needs the preferences.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a missing id yields null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before the views exist, so the presenter built in initialize() receives a
        // non-null instance.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // onViewChanged can find the views only after the layout is set.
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
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivAvatar = (ImageView) hasViews.internalFindViewById(R.id.ivAvatar);
        tvName = (TextView) hasViews.internalFindViewById(R.id.tvName);
        tvWeight = (TextView) hasViews.internalFindViewById(R.id.tvWeight);
        tvAge = (TextView) hasViews.internalFindViewById(R.id.tvAge);
        tvGender = (TextView) hasViews.internalFindViewById(R.id.tvGender);
        tvPhone = (TextView) hasViews.internalFindViewById(R.id.tvPhone);
        tvEmail = (TextView) hasViews.internalFindViewById(R.id.tvEmail);
        tvDiseaseSeverity = (TextView) hasViews.internalFindViewById(R.id.tvDiseaseSeverity);
        // The edit button is needed only for its click listener, so it gets no field.
        View view_btnEdit = hasViews.internalFindViewById(R.id.btnEdit);
        // Listeners are attached only to views that the layout actually holds.
        if (ivAvatar != null) {
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivAvatarClicked();
                }
            });
        }
        if (view_btnEdit != null) {
            view_btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnEditClicked();
                }
            });
        }
        // Called last, so initialize() sees every field bound.
        initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are handled by the base class.
        super.onActivityResult(requestCode, resultCode, data);
        // A request code other than REQUEST_EDIT needs nothing beyond the base handling.
        switch (requestCode) {
            case ProfileActivityPresenter.REQUEST_EDIT:
                onProfileEditRequest();
                break;
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for the intent.
            super(fragment.getActivity(), ProfileActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ProfileActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Support fragment first, then platform fragment, then the context as an Activity; a
         * plain context gets no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                // This branch passes no options, so options set on the builder do not reach this
                // start.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Built with the context, not the fragment, on every branch.
            return new PostActivityStarter(context);
        }
    }
}
