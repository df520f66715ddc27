/*
 * Shows one month as a grid of days through MonthGridAdapter. initialize builds the adapter from
 * preferences, a starting Day and the events list. Callers change the grid through addEvent,
 * removeEvent and updateEventFilter, each followed by notifyDataSetChanged so the grid redraws.
 * Grid clicks go to DayStateMachine, which routes every click through DaySelectedState to the
 * OnDayClickListener. getAllEvents returns this month's events from the events list, sorted.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.adapters.MonthGridAdapter;
import com.app.aknekutan.models.Day;
import com.app.aknekutan.models.Event;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;

import timber.log.Timber;

public class MonthGridFragment
        extends Fragment
{

    /**
     * preferences, gridView, dateTime and events are assigned from outside this class before
     * initialize runs, and initialize reads all four.
     */
    Preferences_ preferences;
    GridView gridView;

    DateTime dateTime;
    ArrayList<Event> events;

    private OnDayClickListener onDayClickListener;
    private MonthGridAdapter adapter;

    private DayStateMachine dayStateMachine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month_grid, container, false);
        view.setOnTouchListener((v, event) -> true); // don't allow touch to pass under the view

        return view;
    }

    void initialize() {
        DateTime now = DateTime.now();
        // in the current month start from today, otherwise from the given date
        Day day = dateTime.getYear() == now.getYear() && dateTime.getMonthOfYear() == now.getMonthOfYear()
                ? new Day(now) : new Day(dateTime);

        adapter = new MonthGridAdapter(getActivity(), preferences, day, events);
        gridView.setAdapter(adapter);

        // The state machine is created after the adapter because every state acts on adapter.
        dayStateMachine = new DayStateMachine();
    }

    /**
     * Must be set before the first grid click, since each state calls onDayClickListener without a
     * null check.
     */
    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    void gridViewItemClicked(Day day) {
        dayStateMachine.handleDayClicked(day);
    }

    /**
     * Requires initialize to have created the adapter. The change is applied to the adapter and
     * redrawn right away.
     */
    public void addEvent(Event event) {
        adapter.addEvent(event);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<Event> getAllEvents() {
        ArrayList<Event> events = new ArrayList<>();
        // Keeps only events whose date falls in dateTime's year and month, comparing both so the
        // same month of another year is excluded.
        for (Event event : this.events)
        {
            DateTime eventDate = new DateTime(event.getDate());
            if (eventDate.getYear() == dateTime.getYear() &&
                    eventDate.getMonthOfYear() == dateTime.getMonthOfYear())
            {
                events.add(event);
            }
        }

        // Sorting uses Event.EventComparator and is skipped for an empty result.
        if (!events.isEmpty())
        {
            Collections.sort(events, new Event.EventComparator());
        }

        return events;
    }

    /**
     * Reselects the most recently clicked day, or does nothing if no day has been clicked yet.
     */
    public void setDaySelectedState() {
        dayStateMachine.setDaySelectedState();
    }

    public void updateEventFilter() {
        // The adapter rebuilds its days before the grid is told to redraw.
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
    }

    public void removeEvent(Event event) {
        adapter.remove(event);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds one instance of each State and tracks the clicked day. The previous day is recorded
     * after each click has been handled.
     */
    private class DayStateMachine
    {
        private State daySelectedState;
        private State addEventState;
        private State dayDeselectedState;

        private State currentState;

        private Day previousDay;
        private Day currentDay;

        public DayStateMachine() {
            daySelectedState = new DaySelectedState();
            addEventState = new AddEventState();
            dayDeselectedState = new DayDeselectedState();
        }

        void handleDayClicked(Day day) {

            // Every click is handled in the day-selected state whatever state came before, so the
            // listener always gets onDaySelected with eventsVisible true.
            currentDay = day;

            currentState = daySelectedState;
            daySelectedState.onDayClicked(day);
            previousDay = day;
        }

        public void setDaySelectedState() {
            // currentDay is null until the first grid click, so a call before any click changes
            // nothing.
            if (currentDay != null)
            {
                currentState = daySelectedState;
                adapter.setSelectedDay(currentDay);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private interface State
    {
        void onDayClicked(Day day);
    }

    private class AddEventState implements State
    {

        @Override
        public void onDayClicked(Day day) {
            // Shows the add button for the day, redraws the grid, then asks the listener to add an
            // event for that day.
            adapter.showAddButton(day);
            adapter.notifyDataSetChanged();
            Timber.d("-- AddEventState: date - %s", day.getDateTime());
            onDayClickListener.onAddEvent(day);
        }
    }

    private class DaySelectedState implements State
    {

        @Override
        public void onDayClicked(Day day) {
            // Marks the day as selected in the adapter and redraws before notifying, so the
            // listener sees the grid already updated.
            adapter.setSelectedDay(day);
            adapter.notifyDataSetChanged();
            onDayClickListener.onDaySelected(day, true);
        }
    }

    private class DayDeselectedState implements State
    {

        @Override
        public void onDayClicked(Day day) {
            // Hides the add button and reports the day with eventsVisible false.
            adapter.hideAddButton(day);
            adapter.notifyDataSetChanged();
            Timber.d("-- DayDeselectedState: date - %s", day.getDateTime());
            onDayClickListener.onDaySelected(day, false);
        }
    }

    public interface OnDayClickListener
    {
        /**
         * eventsVisible is true when reported from DaySelectedState and false from
         * DayDeselectedState.
         */
        void onDaySelected(Day day, boolean eventsVisible);
        void onAddEvent(Day day);
    }
}
