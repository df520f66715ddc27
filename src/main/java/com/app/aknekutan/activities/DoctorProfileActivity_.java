/*
 * Binds `DoctorProfileActivity` to its layout using the AndroidAnnotations runtime API. `onCreate`
 * installs this screen's notifier, and `init_` sets `preferences` and registers for view changes.
 * When any `setContentView` overload runs, the notifier calls `onViewChanged`, which looks up the
 * views, attaches the click listeners and finally calls `initialize`. `IntentBuilder_` starts this
 * screen from a context or a fragment. `onActivityResult` routes request code 101 to
 * `onChangeDoctorRequest`.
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

public final class DoctorProfileActivity_
    extends DoctorProfileActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * One notifier per instance, so several live screens do not share listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // `replaceNotifier` makes this instance's notifier current while `init_` and
        // `super.onCreate` run, so the registration in `init_` lands on it. The earlier notifier
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides the cast, and a mismatch throws
        // `ClassCastException` at the assignment.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before `super.onCreate`, so `preferences` exists by the time `initialize` hands
        // it to the presenter.
        DoctorProfileActivity_.this.preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Notifies only after the layout is set, so `onViewChanged` can find the views. Each call
     * binds the fields and runs `initialize` again.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for other screens; `start` or `startForResult` on the returned builder launches
     * this screen.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DoctorProfileActivity_.class);
        }

        /**
         * The fragment supplies its activity as the context; the fragment itself is kept so the
         * result is delivered to it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DoctorProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DoctorProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

    /**
     * Beans are stored per class; `getBean` returns null for a class that was never put.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    public<T > T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is handled here; results for any other code go to `super` and
        // nothing more.
        switch (requestCode) {
            case  101 :
                this.onChangeDoctorRequest(resultCode);
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Unlike the two clickable views below, these lookups are assigned without a null check.
        ivAvatar = hasViews.internalFindViewById(R.id.ivAvatar);
        tvName = hasViews.internalFindViewById(R.id.tvName);
        tvEmail = hasViews.internalFindViewById(R.id.tvEmail);
        tvPhone = hasViews.internalFindViewById(R.id.tvPhone);
        tvCity = hasViews.internalFindViewById(R.id.tvCity);
        tvWorkplace = hasViews.internalFindViewById(R.id.tvWorkplace);
        layoutEmail = hasViews.internalFindViewById(R.id.layoutEmail);
        layoutPhone = hasViews.internalFindViewById(R.id.layoutPhone);
        layoutCity = hasViews.internalFindViewById(R.id.layoutCity);
        layoutWorkplace = hasViews.internalFindViewById(R.id.layoutWorkplace);
        layoutNoDoctor = hasViews.internalFindViewById(R.id.layoutNoDoctor);
        tvAddDoctorText = hasViews.internalFindViewById(R.id.tvAddDoctorText);
        tvDoctorInfoText = hasViews.internalFindViewById(R.id.tvDoctorInfoText);
        {
            // A listener is attached only if the layout contains the view.
            View view = hasViews.internalFindViewById(R.id.tvChangeDoctor);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        tvChangeDoctorClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnChooseDoctor);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnChooseDoctorClicked();
                    }

                }
                );
            }
        }
        // Runs last, after every field above has been assigned.
        initialize();
    }

}
