/*
 * Wires the timeline screen through AndroidAnnotations. onCreate creates preferences and registers
 * this instance with its private notifier, and onCreateView keeps or inflates the timeline layout.
 * onViewCreated fires the notifier, so onViewChanged binds seven views, sets the start, close and
 * list-item listeners, and then calls initialize. Course-creation results come back through
 * onActivityResult and are forwarded by request code, and onDestroyView clears the view fields so
 * nothing holds the old hierarchy.
 */
package com.app.aknekutan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.TimelineItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimelineFragment_
    extends TimelineFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier only while init_ and the parent's onCreate run, so the
        // registration in init_ targets it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences is set here, before the view exists, so it is ready when initialize hands it
        // to the presenter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // The view is null before onCreateView and after onDestroyView, so every lookup then
        // returns null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_timeline, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After this, the parent's block-screen methods see a null layoutBlock and do nothing.
        super.onDestroyView();
        contentView_ = null;
        lvTimeline = null;
        tvTitleText = null;
        tvInfoText = null;
        layoutBlock = null;
        tvCourseProgress = null;
        tvDate = null;
        tvMonth = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent runs first, then the notifier triggers onViewChanged with this as the view
        // source.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TimelineFragment_.FragmentBuilder_ builder() {
        return new TimelineFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> valueKey) {
        // Unchecked cast by class key; absent keys give null, and putBean overwrites any earlier
        // value.
        return ((T) (beans_.get(valueKey)));
    }

    public <T> void putBean(Class<T> valueKey, T value) {
        beans_.put(valueKey, value);
    }

    public void onViewChanged(HasViews hasViews) {

        lvTimeline = ((ListView) hasViews.internalFindViewById(R.id.lvTimeline));
        tvTitleText = ((TextView) hasViews.internalFindViewById(R.id.tvTitleText));
        tvInfoText = ((TextView) hasViews.internalFindViewById(R.id.tvInfoText));
        layoutBlock = ((RelativeLayout) hasViews.internalFindViewById(R.id.layoutBlock));
        tvCourseProgress = ((TextView) hasViews.internalFindViewById(R.id.tvCourseProgress));
        tvDate = ((TextView) hasViews.internalFindViewById(R.id.tvDate));
        tvMonth = ((TextView) hasViews.internalFindViewById(R.id.tvMonth));

        View view_btnStartCourse = hasViews.internalFindViewById(R.id.btnStartCourse);
        View view_btnClose = hasViews.internalFindViewById(R.id.btnClose);

        if (view_btnStartCourse != null) {
            view_btnStartCourse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TimelineFragment_.this.btnStartCourseClicked();
                }
            });
        }

        if (view_btnClose != null) {
            view_btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TimelineFragment_.this.btnCloseClicked();
                }
            });
        }

        if (lvTimeline != null) {
            lvTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter row is cast to TimelineItem and passed to the parent's click
                    // handler.
                    TimelineFragment_.this.lvTimelineItemClicked(((TimelineItem) parent.getAdapter().getItem(position)));
                }
            });
        }
        // Runs only after all fields and listeners are bound, because initialize reads the text
        // views and the list.
        initialize();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10, the course-creation request, is handled; other codes go only to
        // super.
        switch (requestCode) {
            case 10 :
                onCreateCourseRequest(resultCode);
                break;
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<TimelineFragment_.FragmentBuilder_, TimelineFragment> {

        @Override
        public TimelineFragment build() {
            // Returns the subclass so the wiring applies, carrying the builder's args.
            TimelineFragment_ fragment_ = new TimelineFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
