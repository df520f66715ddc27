/*
 * Month calendar screen with a paged calendar, a swipeable list of events, and a bottom sheet of
 * event types for adding an event. initialize builds the adapter and the calendar listener, then
 * creates CalendarFragmentPresenter, which reports back through the View methods here. The
 * selected day drives the list and is cleared on a month change. The sheet's state decides what a
 * day tap does: collapsed, it asks the presenter to add an event; expanded, it only closes the
 * sheet.
 */
package com.app.aknekutan.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.EventFiltersActivity_;
import com.app.aknekutan.adapters.EventListAdapter2;
import com.app.aknekutan.adapters.EventTypeListAdapter;
import com.app.aknekutan.fragments.presenters.CalendarFragmentPresenter;
import com.app.aknekutan.models.Day;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.models.EventType;
import com.app.aknekutan.utils.TutorialUtil;
import com.app.aknekutan.views.CustomCalendarView;
import com.daimajia.swipe.util.Attributes;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CalendarFragment extends BaseBlockScreenFragment implements CalendarFragmentPresenter.View {
    public static final int REQUEST_EVENT_FILTERS = 100;
    /**
     * Holds "CalendarFragment_", the simple name of the subclass.
     */
    public static final String TAG = CalendarFragment_.class.getSimpleName();

    CustomCalendarView calendarView;
    LinearLayout layoutTutorial;
    ProgressBar progressBar;
    ListView lvEvents;
    ViewGroup layoutAddEvent;
    GridView gvEventTypes;
    Preferences_ preferences;

    private ProgressDialog progressDialog;
    private EventListAdapter2 eventListAdapter;
    private Day selectedDay;

    private CalendarFragmentPresenter presenter;

    /**
     * Keeps selectedDay, the sheet state and the list in step with what the calendar shows.
     */
    private CustomCalendarView.CustomCalendarViewListener customCalendarViewListener = new CustomCalendarView.CustomCalendarViewListener() {
        @Override
        public void onAddEvent(Day day) {

        }

        @Override
        public void onDaySelected(Day day, boolean isCurrentMonth) {
            selectedDay = day;
            // With the sheet collapsed, a tap starts adding an event for that date. With it
            // expanded, triggerTypesSheet collapses it, so the tap only closes the sheet.
            if (isTypesHidden()){
                presenter.addEventClicked(day.getDateTime());
            } else {
                triggerTypesSheet();
            }

            setEventsByDay(day);
        }

        @Override
        public void onMonthPageChanged(MonthGridFragment monthGridFragment) {
            // The old day belongs to another month, so it is dropped and the list shows the new
            // page's events.
            selectedDay = null;
            hideTypes();
            ArrayList<Event> eventList = monthGridFragment.getAllEvents();
            eventListAdapter.setEvents(eventList);
            eventListAdapter.notifyDataSetChanged();
        }
    };

    void initialize() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));

        calendarView.setCustomCalendarViewListener(customCalendarViewListener);

        // Deleting from a row goes through the presenter. The list and the calendar change only
        // when updateCalendarAfterRemove is called.
        eventListAdapter = new EventListAdapter2(getActivity(), preferences, new EventListAdapter2.DeleteCallback() {
            @Override
            public void onDeleteEvent(Event event) {
                presenter.deleteEventClicked(event);
            }
        });
        lvEvents.setAdapter(eventListAdapter);
        lvEvents.getSelectedItemPosition();
        // Single mode lets only one row be swiped open at a time.
        eventListAdapter.setMode(Attributes.Mode.Single);

        // The View methods below use the dialog and the adapter, so both are set up before the
        // presenter is created.
        presenter = new CalendarFragmentPresenter(getActivity(), this, preferences);
        presenter.create();
    }

    void gvEventTypesItemClicked(EventType eventType) {
        // The sheet is closed before the presenter handles the chosen type.
        hideTypes();
        presenter.eventTypeClicked(eventType);
    }

    void layoutTutorialClicked() {
        // apply writes the flag asynchronously, while the overlay is hidden at once.
        preferences.edit().isCalendarTutorialEnabled().put(false).apply();
        hideTutorial();
    }

    void tvFilterClicked() {
        EventFiltersActivity_.intent(this).startForResult(REQUEST_EVENT_FILTERS);
    }

    void onEventFiltersRequest() {
        // Both the calendar and the list re-read the filter before the list is redrawn.
        calendarView.updateEventFilter();
        eventListAdapter.updateEventFilter();
        eventListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismissing only a showing dialog means hideLoading can be called whether or not
        // showLoading ran.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showEvents(List<Event> eventList) {
        // A null calendar means the view is gone, so late results are dropped.
        if (calendarView == null) return;

        calendarView.initCalendarViewPager(getChildFragmentManager(), eventList);
        // The list starts with the events of the month that contains today.
        eventListAdapter.setEvents(calendarView.getEventsForMonth(DateTime.now()));
        eventListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEventTypes(List<EventType> eventTypeList) {
        // Without an activity there is no context for the adapter, so the types are dropped.
        if (getActivity() == null) return;

        EventTypeListAdapter eventTypeListAdapter = new EventTypeListAdapter(getActivity(), eventTypeList);
        gvEventTypes.setAdapter(eventTypeListAdapter);
        showTypes();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAddedEvent(Event event, DateTime addedEventDate) {
        calendarView.addEvent(event);
        eventListAdapter.addEvent(event);
        eventListAdapter.notifyDataSetChanged();
        hideTypes();
        // A month change while the request ran cleared the selected day; there is no day list then.
        if (selectedDay == null) return;

        List<Event> eventsForDateSelected = selectedDay.getEvents();
        // The event is appended to the selected Day's own list, so the refresh below includes it.
        eventsForDateSelected.add(event);

        setEventsByDay( selectedDay );
    }

    @Override
    public void updateCalendarAfterRemove(Event event) {
        eventListAdapter.remove(event);
        eventListAdapter.notifyDataSetChanged();
        calendarView.remove(event);
    }

    @Override
    public void showTutorial() {
        layoutTutorial.setVisibility(View.VISIBLE);
        TutorialUtil.loadImages(getContext(), R.drawable.calendar_tutorial_top, layoutTutorial.findViewById(R.id.iv_tutorial_top), R.drawable.calendar_tutorial_footer, layoutTutorial.findViewById(R.id.iv_tutorial_footer));
    }

    @Override
    public void hideTutorial() {
        // INVISIBLE keeps the overlay's space in the layout.
        layoutTutorial.setVisibility(View.INVISIBLE);
    }

    private void setEventsByDay(Day day) {
        // A day with events shows just those events. An empty day falls back to its whole month,
        // so tapping a day with no events lists every event of that month. The cast requires
        // getEvents to return an ArrayList.
        ArrayList<Event> eventList = day != null && !day.getEvents().isEmpty() ? (ArrayList<Event>) day.getEvents() : calendarView.getEventsForMonth(day.getDateTime());
        eventListAdapter.setEvents(eventList);
        eventListAdapter.notifyDataSetChanged();
    }

    private void triggerTypesSheet(){
        BottomSheetBehavior sheet = BottomSheetBehavior.from(layoutAddEvent);
        // Toggles the sheet: a collapsed sheet expands, and any other state collapses.
        if(sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) showTypes();
        else hideTypes();
    }

    private void showTypes(){
        BottomSheetBehavior sheet = BottomSheetBehavior.from(layoutAddEvent);
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void hideTypes(){
        BottomSheetBehavior sheet = BottomSheetBehavior.from(layoutAddEvent);
        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private boolean isTypesHidden(){
        BottomSheetBehavior sheet = BottomSheetBehavior.from(layoutAddEvent);
        return (sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    public int onBackPressed() {
        return 0;
    }

    @Override
    public void unblock() {
    }

}
