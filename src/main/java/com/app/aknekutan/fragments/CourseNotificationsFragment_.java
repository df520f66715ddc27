/*
 * Wraps the course notifications fragment with lifecycle wiring. onCreate temporarily makes this
 * fragment's notifier current, builds the preferences object, registers itself as a view listener
 * and copies the dailyDosage, savedDosage and durationDays arguments into inherited fields, all
 * before the superclass's onCreate runs. Once the superclass has created the view, onViewCreated
 * fires onViewChanged, which looks up the seven inherited view fields, attaches click handlers and
 * then calls initialize(). onDestroyView clears those references so they are bound again for the
 * next view, and FragmentBuilder_ writes arguments under the same three keys the injector reads.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseNotificationsFragment_
    extends CourseNotificationsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder and injectFragmentArguments_ use the same literal strings, so a
     * change here must be made there too.
     */
    public final static String DAILY_DOSAGE_ARG = "dailyDosage";
    public final static String SAVED_DOSAGE_ARG = "savedDosage";
    public final static String DURATION_DAYS_ARG = "durationDays";
    /**
     * Holds the view returned by the superclass's onCreateView; it is null before creation and
     * after onDestroyView, and then every lookup returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Storage behind getBean and putBean, keyed by the bean's class, so there is at most one bean
     * per class and a later put replaces an earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the previous
        // one, so the registration in init_ attaches to onViewChangedNotifier_; the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that preferences and the argument fields are already set
        // when the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
public <T extends View> T internalFindViewById(int id){
    // Returns null instead of throwing when no view exists yet; because of the unchecked cast,
    // asking for the wrong view type fails only where the result is used.
    return((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the fragment from holding the destroyed view hierarchy;
        // onViewChanged assigns fresh ones when a new view is created.
        contentView_ = null;
        tvDailyDosage = null;
        tvSavedDosage = null;
        tvCureDaysCount = null;
        tvFirstNotification = null;
        tvSecondNotification = null;
        etAccumulated = null;
        tvAccumulatedResult = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(getActivity());
        // Registers with onViewChangedNotifier_, which onCreate has made current, so onViewChanged
        // runs each time onViewCreated fires.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so the superclass handles its view before the fields
        // are bound and initialize() runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CourseNotificationsFragment_.FragmentBuilder_ builder() {
        return new CourseNotificationsFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T > T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class has been stored.
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        tvDailyDosage = hasViews.internalFindViewById(R.id.tvDailyDosage);
        tvSavedDosage = hasViews.internalFindViewById(R.id.tvSavedDosage);
        tvCureDaysCount = hasViews.internalFindViewById(R.id.tvCureDaysCount);
        tvFirstNotification = hasViews.internalFindViewById(R.id.tvFirstNotification);
        tvSecondNotification = hasViews.internalFindViewById(R.id.tvSecondNotification);
        etAccumulated = hasViews.internalFindViewById(R.id.etAccumulated);
        tvAccumulatedResult = hasViews.internalFindViewById(R.id.tvAccumulatedResult);
        // These three views are needed only to attach click handlers, so they are held in locals
        // rather than fields.
        View view_btnFirstNotificationClear = hasViews.internalFindViewById(R.id.btnFirstNotificationClear);
        View view_btnSecondNotificationClear = hasViews.internalFindViewById(R.id.btnSecondNotificationClear);
        View view_tvReady = hasViews.internalFindViewById(R.id.tvReady);
        // Each handler is attached only when its view was found; a layout without that id simply
        // gets no handler.
        if (tvFirstNotification!= null) {
            tvFirstNotification.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseNotificationsFragment_.this.tvFirstNotificationClicked();
                }

            }
            );
        }
        if (tvSecondNotification!= null) {
            tvSecondNotification.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseNotificationsFragment_.this.tvSecondNotificationClicked();
                }

            }
            );
        }
        if (view_btnFirstNotificationClear!= null) {
            view_btnFirstNotificationClear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseNotificationsFragment_.this.btnFirstNotificationClearClicked();
                }

            }
            );
        }
        if (view_btnSecondNotificationClear!= null) {
            view_btnSecondNotificationClear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseNotificationsFragment_.this.btnSecondNotificationClearClicked();
                }

            }
            );
        }
        if (view_tvReady!= null) {
            view_tvReady.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseNotificationsFragment_.this.tvReadyClicked();
                }

            }
            );
        }
        // Called last so initialize() can rely on the view fields and click handlers already being
        // in place.
        initialize();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A field is overwritten only when its key is present and otherwise keeps its inherited
        // value. For example, builder().dailyDosage(1.5f).durationDays(20).build() sets
        // dailyDosage to 1.5 and durationDays to 20 and leaves savedDosage untouched.
        if (args_!= null) {
            if (args_ .containsKey("dailyDosage")) {
                // Read as a float, while the other two keys are read as ints, matching the types
                // the builder stores.
                dailyDosage = args_ .getFloat("dailyDosage");
            }
            if (args_ .containsKey("savedDosage")) {
                savedDosage = args_ .getInt("savedDosage");
            }
            if (args_ .containsKey("durationDays")) {
                durationDays = args_ .getInt("durationDays");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CourseNotificationsFragment_.FragmentBuilder_, CourseNotificationsFragment>
    {


        @Override
        public CourseNotificationsFragment build() {
            // Builds the wrapper subclass so the lifecycle wiring above applies, while the
            // declared return type stays the base class.
            CourseNotificationsFragment_ fragment_ = new CourseNotificationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CourseNotificationsFragment_.FragmentBuilder_ dailyDosage(float dailyDosage) {
            args.putFloat("dailyDosage", dailyDosage);
            return this;
        }

        public CourseNotificationsFragment_.FragmentBuilder_ savedDosage(int savedDosage) {
            args.putInt("savedDosage", savedDosage);
            return this;
        }

        public CourseNotificationsFragment_.FragmentBuilder_ durationDays(int durationDays) {
            args.putInt("durationDays", durationDays);
            return this;
        }

    }

}
