/*
 * Launches the multi-paragraph info page and delivers its title and a list of string resource ids.
 * IntentBuilder_ packs both into the intent. onCreate makes this instance's notifier current,
 * registers on it, and reads the extras into title and descriptionIds before the parent onCreate
 * runs. Setting the content view then fires onViewChanged, which binds tvText and calls
 * initialize(), where the ids are joined into one text. The extras therefore have to be in place
 * before the layout is set.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Reads the title and the description string ids, binds tvText, then calls initialize().
 */
public final class TitleManyDescriptionsActivity_
    extends TitleManyDescriptionsActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys used both by the builder setters and by injectExtras_.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String DESCRIPTION_IDS_EXTRA = "descriptionIds";

    /**
     * This activity's own notifier. It is made current only for the span of onCreate so that this
     * activity's registration lands on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Map behind getBean and putBean, keyed by class and holding one object per key.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are injected before super.onCreate, so initialize() and the toolbar title
        // see them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ registers on the notifier that is current at that moment, which is why it follows
        // replaceNotifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so later registrations do not attach to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type shows up as ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the layout is in place so the tvText lookup succeeds; the other
        // two overloads behave the same. A second setContentView call would bind again and rebuild
        // the text.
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

    public static TitleManyDescriptionsActivity_.IntentBuilder_ intent(Context context) {
        return new TitleManyDescriptionsActivity_.IntentBuilder_(context);
    }

    public static TitleManyDescriptionsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TitleManyDescriptionsActivity_.IntentBuilder_(fragment);
    }

    public static TitleManyDescriptionsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new TitleManyDescriptionsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Gives null when nothing was stored under that class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // Putting the same class again overwrites the earlier object.
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initialize() reads tvText and the ids, so tvText is bound before it is called.
        tvText = hasViews.internalFindViewById(R.id.tvText);
        initialize();
    }

    private void injectExtras_() {
        // With no extras at all, getExtras() returns null and both fields stay as they were.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            // A missing key leaves descriptionIds null. The array order is kept, so ids for "One"
            // and "Two" are shown as "One", a blank line, then "Two".
            if (extras_.containsKey(DESCRIPTION_IDS_EXTRA)) {
                descriptionIds = extras_.getIntArray(DESCRIPTION_IDS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes the fields from the new intent only; the text already shown and the toolbar
        // title are not rebuilt here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TitleManyDescriptionsActivity_.IntentBuilder_> {

        /**
         * Only the constructor that ran sets one of these; when both are null, the launch goes
         * through the context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TitleManyDescriptionsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent's context is the fragment's host activity.
            super(fragment.getActivity(), TitleManyDescriptionsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TitleManyDescriptionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // The support fragment path comes first and does not forward lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context can only start the page without a request code,
                        // so no result is delivered.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter is built from the context, even when a fragment did the launch.
            return new PostActivityStarter(context);
        }

        public TitleManyDescriptionsActivity_.IntentBuilder_ title(String title) {
            // Put as a String extra under "title" and read back with getString.
            return super.extra(TITLE_EXTRA, title);
        }

        public TitleManyDescriptionsActivity_.IntentBuilder_ descriptionIds(int[] descriptionIds) {
            // Put as an int array extra and read back with getIntArray; the same array order sets
            // the paragraph order.
            return super.extra(DESCRIPTION_IDS_EXTRA, descriptionIds);
        }
    }

}
