/*
 * Subclass of CalendarFragment that ties it into AndroidAnnotations. onCreate creates the
 * preferences and registers for view callbacks, and onCreateView falls back to inflating
 * fragment_calendar. onViewCreated then leads to onViewChanged, which looks up the views, attaches
 * click handlers and finally calls initialize(). onDestroyView clears every bound view, and
 * onActivityResult sends the filter request code to its handler. The nested builder creates
 * instances that carry an argument bundle.
 */
package com.app.aknekutan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.EventType;
import com.app.aknekutan.views.CustomCalendarView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarFragment_
  extends CalendarFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Root view returned from onCreateView. It is null before that call and after onDestroyView, and
   * in those windows internalFindViewById returns null.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this fragment's notifier makes the registration done in init_ land on
    // onViewChangedNotifier_. The previous notifier is restored after super.onCreate, so other
    // components keep theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so preferences is already set while the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The parent may supply its own view; the default layout is inflated only when it returns
    // null.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_calendar, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping these references lets the old view hierarchy be released; onViewChanged binds them
    // again for the next view.
    contentView_ = null;
    calendarView = null;
    lvEvents = null;
    gvEventTypes = null;
    layoutAddEvent = null;
    progressBar = null;
    layoutTutorial = null;
  }

  private void init_(Bundle savedInstanceState) {
    preferences = new Preferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged with this fragment as the view source, after the parent has handled
    // the new view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CalendarFragment_.FragmentBuilder_ builder() {
    return new CalendarFragment_.FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Object> T getBean(Class<T> beanClass) {
    // Returns null for a class that was never stored. The map holds one bean per class, so a later
    // putBean replaces the earlier one.
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T extends Object> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup yields null when the id is absent from the view, so the listeners below are
    // attached only to views that were found.
    calendarView = (CustomCalendarView) hasViews.internalFindViewById(R.id.calendarView);
    lvEvents = (ListView) hasViews.internalFindViewById(R.id.lvEvents);
    gvEventTypes = (GridView) hasViews.internalFindViewById(R.id.gvEventTypes);
    layoutAddEvent = (ViewGroup) hasViews.internalFindViewById(R.id.layoutAddEvent);
    progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
    layoutTutorial = (LinearLayout) hasViews.internalFindViewById(R.id.layoutTutorial);
    View view_tvFilter = hasViews.internalFindViewById(R.id.tvFilter);
    if (layoutTutorial!= null) {
      layoutTutorial.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          CalendarFragment_.this.layoutTutorialClicked();
        }

      }
      );
    }
    if (view_tvFilter!= null) {
      view_tvFilter.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          CalendarFragment_.this.tvFilterClicked();
        }

      }
      );
    }
    if (gvEventTypes!= null) {
      gvEventTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          // The adapter must hold EventType items, because the item at the clicked position is
          // cast to EventType and passed on.
          CalendarFragment_.this.gvEventTypesItemClicked(((EventType) adapterView.getAdapter().getItem(position)));
        }

      }
      );
    }
    // Called last so that initialize() sees every field bound above.
    initialize();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only REQUEST_EVENT_FILTERS has a handler; any other request code is ignored once the parent
    // has seen it.
    switch (requestCode) {
      case REQUEST_EVENT_FILTERS:
        onEventFiltersRequest();
        break;
      default:
        break;
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<CalendarFragment_.FragmentBuilder_, CalendarFragment>
  {


    @Override
    public CalendarFragment build() {
      // Builds this subclass, so the view wiring above is in place, and attaches the builder's
      // argument bundle.
      CalendarFragment_ fragment_ = new CalendarFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
