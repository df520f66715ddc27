/*
 * Supplies runtime wiring for the month grid. In onCreate it creates Preferences_, registers for
 * view binding and copies dateTime and events from the arguments. After the view is created it
 * binds gridView, maps item clicks to Day objects and calls initialize. builder() creates the
 * fragment and stores the month and its events under DATE_TIME_ARG and EVENTS_ARG, the same keys
 * injectFragmentArguments_ reads.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Day;
import com.app.aknekutan.models.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class MonthGridFragment_
        extends MonthGridFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must match between the builder setters and injectFragmentArguments_.
     */
    public static final String EVENTS_ARG = "events";
    public static final String DATE_TIME_ARG = "dateTime";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed so init_'s registration attaches to it, and the
        // previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists.
        return (contentView_ == null) ?(null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // gridView is cleared with the root view so the old hierarchy is not held.
        gridView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences and arguments are both ready in onCreate, so both exist when initialize
        // reads them after view creation.
        preferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged after contentView_ is set, which binds gridView and builds the
        // adapter.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks gridView, the click handler is skipped, but initialize still runs
        // and uses gridView.
        gridView = hasViews.internalFindViewById(R.id.gridView);
        if (gridView!= null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // Takes the Day at the clicked position from the grid's own adapter, so that
                    // adapter's items must be Day objects.
                    gridViewItemClicked(((Day) adapter.getAdapter().getItem(position)));
                }

            });
        }
        initialize();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(DATE_TIME_ARG)) {
                // Joda DateTime is Serializable, which is why it travels through the bundle by
                // serialization and is cast back here.
                dateTime = (DateTime) args_.getSerializable(DATE_TIME_ARG);
            }
            if (args_.containsKey(EVENTS_ARG)) {
                // The list is read as parcelables, so Event must be Parcelable for the builder's
                // putParcelableArrayList to accept it.
                events = args_.getParcelableArrayList(EVENTS_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_ , MonthGridFragment>
    {


        @Override
        public MonthGridFragment build() {
            // Returns the subclass with the accumulated args bundle so the injection above finds
            // dateTime and events.
            MonthGridFragment_ fragment_ = new MonthGridFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ dateTime(DateTime dateTime) {
            args.putSerializable(DATE_TIME_ARG, dateTime);
            return this;
        }

        public FragmentBuilder_ events(ArrayList<Event> events) {
            args.putParcelableArrayList(EVENTS_ARG, events);
            return this;
        }

    }
}
