/*
 * Wires SelectDoctorActivity to its preferences, views, launch extras and activity results.
 * onCreate installs its own view-change notifier for the length of super.onCreate, so any
 * setContentView call made then reaches onViewChanged, which looks up the views, attaches click
 * handlers and finally calls initialize(). Extras are read before super.onCreate and again on
 * setIntent, filling shouldReturnResult. onActivityResult routes three request codes to the
 * parent's handlers. IntentBuilder_ builds the launch intent and starts it from an Activity, a
 * framework fragment, a support fragment or a plain context.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Doctor;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectDoctorActivity_
    extends SelectDoctorActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and the builder's shouldReturnResult method, so the two must
     * stay equal.
     */
    public static final String SHOULD_RETURN_RESULT_EXTRA = "shouldReturnResult";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class; getBean returns null for any class never stored.
     */
    private final Map<Class<?> , Object> beans_ = (new HashMap<>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so the swap only
        // covers this activity's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Running before super.onCreate ensures preferences and shouldReturnResult are set before
        // any view callback reaches initialize().
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        this.preferences = new Preferences_(this);
        // Registers with the notifier now current, which at this point is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView triggers onViewChanged, which reruns the lookups and initialize(),
        // so a second call would rebuild the adapter and presenter.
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

    public static SelectDoctorActivity_.IntentBuilder_ intent(Context context) {
        return new SelectDoctorActivity_.IntentBuilder_(context);
    }

    public static SelectDoctorActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SelectDoctorActivity_.IntentBuilder_(fragment);
    }

    public static SelectDoctorActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SelectDoctorActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; a bean stored under a different class key would fail only where it is
        // used.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks that id, and the null checks below skip
        // the listener in that case.
        tvCity = hasViews.internalFindViewById(R.id.tvCity);
        tvWorkplace = hasViews.internalFindViewById(R.id.tvWorkplace);
        lvDoctors = hasViews.internalFindViewById(R.id.lvDoctors);
        tvEmptyListMessage = hasViews.internalFindViewById(R.id.tvEmptyListMessage);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        tvNext = hasViews.internalFindViewById(R.id.tvNext);
        layoutTutorial = hasViews.internalFindViewById(R.id.layoutTutorial);
        View view_btnAdd = hasViews.internalFindViewById(R.id.btnAdd);
        if (tvCity!= null) {
            tvCity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectDoctorActivity_.this.tvCityClicked();
                }

            }
            );
        }
        if (tvWorkplace!= null) {
            tvWorkplace.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectDoctorActivity_.this.tvWorkplaceClicked();
                }

            }
            );
        }
        if (view_btnAdd!= null) {
            view_btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectDoctorActivity_.this.btnAddClicked();
                }

            }
            );
        }
        if (tvNext!= null) {
            tvNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectDoctorActivity_.this.tvNextClicked();
                }

            }
            );
        }
        if (layoutTutorial!= null) {
            layoutTutorial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectDoctorActivity_.this.layoutTutorialClicked();
                }

            }
            );
        }
        if (lvDoctors!= null) {
            lvDoctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Passes the adapter item at the tapped index; the parent also reads the
                    // checked position on its own.
                    SelectDoctorActivity_.this.lvDoctorsItemClicked(((Doctor) parent.getAdapter().getItem(index)));
                }

            }
            );
        }
        // Called last, after every view field and listener is in place.
        initialize();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // A missing key leaves shouldReturnResult at its default, false.
            if (extras_.containsKey(SHOULD_RETURN_RESULT_EXTRA)) {
                shouldReturnResult = extras_.getBoolean(SHOULD_RETURN_RESULT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-reads the extras, so shouldReturnResult follows the newest
        // intent.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes not listed below are passed only to super and otherwise ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10002 :
                onCureRequest(resultCode, data);
                break;
            case 10000 :
                onCityRequest(resultCode, data);
                break;
            case 10001 :
                onWorkplaceRequest(resultCode, data);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectDoctorActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectDoctorActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SelectDoctorActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SelectDoctorActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity
            // context, so the result reaches whichever one launched.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the intent is started
                        // plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Puts the flag under SHOULD_RETURN_RESULT_EXTRA and returns the builder for chaining.
         */
        public SelectDoctorActivity_.IntentBuilder_ shouldReturnResult(boolean shouldReturnResult) {
            return super.extra(SHOULD_RETURN_RESULT_EXTRA, shouldReturnResult);
        }

    }

}
