/*
 * Fills in CityListActivity's fields. During onCreate it makes its own notifier current, sets
 * preferences and registers itself, then lets the base class create the screen. The setContentView
 * overloads fire onViewChanged, which looks up the list, empty message and progress bar, hooks
 * list taps, and runs initialize(). The previous notifier is restored afterwards.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.City;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds views and preferences for CityListActivity and wires the list taps. Start it through
 * intent(...).startForResult; the chosen city comes back under "city".
 */
public final class CityListActivity_
    extends CityListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean storage for BeanHolder; it stays empty unless putBean is called.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so preferences is set when setContentView triggers
        // onViewChanged and initialize.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations from reaching this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The return type is inferred from the assignment in onViewChanged, so the view in the
        // layout must be of the field's type.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        this.preferences = new Preferences_(this);
        // Registers with the notifier that onCreate made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so a second call rebinds the views and runs
        // initialize() again with a new adapter and presenter.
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

    public static CityListActivity_.IntentBuilder_ intent(Context context) {
        return new CityListActivity_.IntentBuilder_(context);
    }

    public static CityListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CityListActivity_.IntentBuilder_(fragment);
    }

    public static CityListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CityListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null for a class never stored through putBean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lvItems = hasViews.internalFindViewById(R.id.lvItems);
        tvEmptyListMessage = hasViews.internalFindViewById(R.id.tvEmptyListMessage);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        // A layout without lvItems gets no tap handler.
        if (lvItems!= null) {
            lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // The tapped row is fetched from the adapter by index and cast to City, so the
                    // adapter's getItem must return City objects.
                    CityListActivity_.this.lvItemsItemClicked(((City) parent.getAdapter().getItem(index)));
                }

            }
            );
        }
        // Called after every field is assigned, as initialize needs the views and preferences.
        initialize();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CityListActivity_.IntentBuilder_>
    {

        /**
         * Only the fragment passed to the constructor is set; both stay null when a Context is
         * used.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CityListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The intent is built on the fragment's activity, while the start itself goes through
            // the fragment.
            super(fragment.getActivity(), CityListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CityListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result returns to whichever started it: support fragment, platform fragment or
            // activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get a result back, so the request code
                        // goes unused and the list is only shown.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
