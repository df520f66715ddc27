/*
 * Final subclass of CalendarActivity that adds view-change notification, a per-activity bean map
 * and static intent builders. onCreate installs this instance's notifier while the superclass
 * creates, so setContentView calls made then notify its listeners, and the previous notifier is
 * restored afterwards. init_ registers no listener here, so those notifications reach nothing in
 * this class. IntentBuilder_ starts CalendarActivity_ from a context, a platform fragment or an
 * AndroidX fragment.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

public final class CalendarActivity_ extends CalendarActivity implements BeanHolder, HasViews {

    /**
     * Fired after each setContentView overload; it holds whatever listeners were registered during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Keyed by class: getBean returns null for a class never stored, and putBean overwrites an
     * earlier bean of the same class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, which is put back after
        // super.onCreate so this activity's notifier does not leak into other creations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // uses it as T.
        return (T) findViewById(id);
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

    public static CalendarActivity_.IntentBuilder_ intent(Context context) {
        return new CalendarActivity_.IntentBuilder_(context);
    }

    public static CalendarActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CalendarActivity_.IntentBuilder_(supportFragment);
    }

    public static CalendarActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new CalendarActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * The fragment constructors take the fragment's activity as the context and keep the fragment,
     * so a result is delivered back to that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<CalendarActivity_.IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CalendarActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CalendarActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CalendarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the AndroidX fragment first, then the platform fragment, then an Activity
            // context. The AndroidX call passes no options bundle. A non-Activity context falls
            // back to startActivity, where requestCode has no effect and no result comes back.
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
