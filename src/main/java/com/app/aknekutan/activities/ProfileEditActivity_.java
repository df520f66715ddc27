/*
 * Glue for ProfileEditActivity. onCreate builds the preferences and registers this instance for
 * view changes, the base onCreate sets the layout, and each setContentView override fires
 * onViewChanged. onViewChanged binds the ten form views, attaches the six click handlers that
 * forward to the activity's methods, and finally calls initialize(). The intent builders start the
 * screen from a context, a platform fragment or a support fragment.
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
import android.widget.Spinner;
import android.widget.TextView;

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
 * Binds views, preferences and click handlers for ProfileEditActivity; camera and gallery results
 * go to the base class.
 */
public final class ProfileEditActivity_ extends ProfileEditActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Listener store for this activity; init_ adds to it and each setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class for the BeanHolder contract; a class never stored gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current so the registration in init_ attaches to it;
        // the previous one comes back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A missing id yields null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before the base onCreate sets the layout, because that leads into initialize(),
        // which passes the preferences to the presenter.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the layout is attached lets onViewChanged find every view.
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

    /**
     * Entry point for a plain context; only an Activity context lets startForResult return a
     * result.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The platform fragment is kept so that startForResult delivers the result to it.
     */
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
        etLastFirstMiddleNames = (EditText) hasViews.internalFindViewById(R.id.etLastFirstMiddleNames);
        etWeight = (EditText) hasViews.internalFindViewById(R.id.etWeight);
        etAge = (EditText) hasViews.internalFindViewById(R.id.etAge);
        tvMale = (TextView) hasViews.internalFindViewById(R.id.tvMale);
        tvFemale = (TextView) hasViews.internalFindViewById(R.id.tvFemale);
        ivPhoto = (ImageView) hasViews.internalFindViewById(R.id.ivPhoto);
        etPhone = (EditText) hasViews.internalFindViewById(R.id.etPhone);
        spnPhonePrefixes = (Spinner) hasViews.internalFindViewById(R.id.spnPhonePrefixes);
        etEmail = (EditText) hasViews.internalFindViewById(R.id.etEmail);
        tvDiseaseSeverity = (TextView) hasViews.internalFindViewById(R.id.tvDiseaseSeverity);
        // These three views are needed only for their clicks, so they get no fields.
        View view_tvRemoveAvatar = hasViews.internalFindViewById(R.id.tvRemoveAvatar);
        View view_layoutDiseaseSeverity = hasViews.internalFindViewById(R.id.layoutDiseaseSeverity);
        View view_btnSave = hasViews.internalFindViewById(R.id.btnSave);
        // A listener is set only when the layout holds the view; the bound fields simply take
        // whatever the lookup returns.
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
        if (ivPhoto != null) {
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivPhotoClicked();
                }
            });
        }
        if (view_tvRemoveAvatar != null) {
            view_tvRemoveAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvRemoveAvatarClicked();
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
        if (view_btnSave != null) {
            view_btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Save is where the presenter first sees the typed fields.
                    btnSaveClicked();
                }
            });
        }
        // Called last, so initialize() sees every field bound and the spinner ready for its
        // adapter.
        initialize();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ProfileEditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context for the intent.
            super(fragment.getActivity(), ProfileEditActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ProfileEditActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Support fragment first, then platform fragment, then the context as an Activity; a
         * plain context gets no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                // This call takes no options, so options set on the builder are passed only on the
                // other branches.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A plain context cannot return a result, so this start drops the request code.
                context.startActivity(intent, lastOptions);
            }
            // Built with the context on every branch.
            return new PostActivityStarter(context);
        }
    }
}
