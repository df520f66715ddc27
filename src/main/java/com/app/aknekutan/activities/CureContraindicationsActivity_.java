/*
 * Subclass of CureContraindicationsActivity that reads the title extra into the inherited title
 * field before super.onCreate runs, and supplies an IntentBuilder_ for launching the screen with
 * that extra. Its setContentView overrides fire an instance notifier after each layout change.
 * Beans are kept in a class-keyed map, and startForResult() picks the launcher from a support
 * fragment, a platform fragment or a context.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("deprecation")
public final class CureContraindicationsActivity_
    extends CureContraindicationsActivity
    implements BeanHolder, HasViews
{

    /**
     * Key used by both title() and injectExtras_().
     */
    public static final String TITLE_EXTRA = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any view-change listener registered while super.onCreate runs attaches to this
        // instance's notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so title already holds the extra while the superclass sets
        // up.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies listeners on this instance's notifier once the layout is set.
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

    public static CureContraindicationsActivity_.IntentBuilder_ intent(Context context) {
        return new CureContraindicationsActivity_.IntentBuilder_(context);
    }

    public static CureContraindicationsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CureContraindicationsActivity_.IntentBuilder_(fragment);
    }

    public static CureContraindicationsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CureContraindicationsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("TypeParameterUnusedInFormals")
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                // Only a present key overwrites title, so a missing one leaves its initial value;
                // a key stored with a null value yields null.
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads title into the field; nothing else is rerun here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CureContraindicationsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CureContraindicationsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // fragment.getActivity() is null for a detached fragment, which would leave the
            // builder without a context.
            super(fragment.getActivity(), CureContraindicationsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CureContraindicationsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launches from the support fragment (without lastOptions), else the platform
            // fragment, else an Activity context; a plain Context falls back to startActivity, and
            // then no result is delivered.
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

        public CureContraindicationsActivity_.IntentBuilder_ title(String title) {
            // Returns this builder with the title stored under TITLE_EXTRA.
            return super.extra(TITLE_EXTRA, title);
        }

    }

}
