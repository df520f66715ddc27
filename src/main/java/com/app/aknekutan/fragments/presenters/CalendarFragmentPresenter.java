/*
 * Drives a calendar screen: it loads the user's events from the server, lets the user add an event
 * of a chosen type on a picked date, and deletes events. Events and the scheduled local reminders
 * are also kept in a local ORMLite database through two DAOs. The stored events serve as the list
 * when loading fails, and the stored reminders let them be cancelled when an event is deleted.
 * Adding takes two steps: addEventClicked stores the date and shows the types, then
 * eventTypeClicked posts the event, saves it locally and schedules reminders for it.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.models.EventType;
import com.app.aknekutan.models.LocalNotification;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.DeleteEventRequest;
import com.app.aknekutan.network.requests.GetEventListRequest;
import com.app.aknekutan.network.requests.GetEventTypeListRequest;
import com.app.aknekutan.network.requests.PostEventRequest;
import com.app.aknekutan.pushes.NotificationHelper;
import com.app.aknekutan.utils.Cache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class CalendarFragmentPresenter implements Presenter {

    private Context context;
    private View view;
    private Preferences_ preferences;

    private Cache cache;
    private Dao<Event, Integer> eventDao;
    private Dao<LocalNotification, Integer> notificationsDao;
    /**
     * Fetched on the first add tap and kept for the presenter's life, so later taps show the list
     * without a request.
     */
    private List<EventType> eventTypes;
    /**
     * Set by addEventClicked and read by eventTypeClicked and its success callback, so a type tap
     * needs a prior add tap.
     */
    private DateTime selectedDate;


    public CalendarFragmentPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;

        cache = new Cache(preferences);

        // Each DAO lookup has its own try block, so a failure to get one still lets the other be
        // obtained; errors are only logged and leave that field null.
        try {
            eventDao = DatabaseHelper.getInstance(context).getEventDao();
        } catch (SQLException e) {
            Timber.e(e);
        }

        try {
            notificationsDao = DatabaseHelper.getInstance(context).getNotificationsDao();
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void create() {
        // The tutorial flag in preferences decides which tutorial state the view gets before the
        // events load.
        if (preferences.isCalendarTutorialEnabled().get()) {
            view.showTutorial();
        } else {
            view.hideTutorial();
        }

        doGetEventListRequest();
    }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    private void doGetEventListRequest() {
        view.showLoading();

        final GetEventListRequest request = new GetEventListRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<List<Event>>() {
            @Override
            public void onSuccess(List<Event> events) {
                view.hideLoading();
                view.showEvents(events);
            }

            @Override
            public void onFailure(int status) { }

            @Override
            public void onFailure(int status, String message) {
                view.hideLoading();

                // Fall back to locally stored events
                try {
                    // Only the failure that carries a message falls back; a query error shows its
                    // exception message instead.
                    List<Event> events = eventDao.queryForAll();
                    view.showEvents(events);
                } catch (SQLException e) {
                    Timber.e(e);
                    view.showErrorMessage(e.getMessage());
                }
            }
        });
        request.execute();
    }

    public void addEventClicked(DateTime date) {
        selectedDate = date;

        if (eventTypes != null) {
            view.showEventTypes(eventTypes);
            return;
        }

        // The types are stored before being shown, so the cache check above short-circuits next
        // time; a failed load leaves the cache null and is reported only when it carries a
        // non-empty message.
        GetEventTypeListRequest request = new GetEventTypeListRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<List<EventType>>() {
            @Override
            public void onSuccess(List<EventType> types) {
                eventTypes = types;
                view.showEventTypes(types);
            }

            @Override
            public void onFailure(int status) { }

            @Override
            public void onFailure(int status, String message) {
                if (message != null && !message.isEmpty()) {
                    view.showErrorMessage(message);
                }
            }
        });
        request.execute();
    }

    public void eventTypeClicked(EventType type) {
        Event e = new Event();
        e.setType(type.getId());
        // selectedDate was set by the preceding addEventClicked, and its epoch millis become the
        // event date sent to the server.
        e.setDate(selectedDate.getMillis());

        PostEventRequest request = new PostEventRequest(context, cache.getUser().getAccessToken(), e, new ResponseCallback<Event>() {
            @Override
            public void onSuccess(Event event) {
                Timber.d("Created event with date: %s", DateTimeFormat.forPattern("dd MMMM yyyy").print(event.getDate()));
                // Reminders are scheduled for the event the server returned, before the local
                // insert, so they are set even if the insert fails.
                handleNotifications(event);

                try {
                    // ORMLite's create returns the number of rows inserted, so the view adds the
                    // event only when at least one row was written.
                    if (eventDao.create(event) > 0) {
                        view.showAddedEvent(event, selectedDate);
                    }
                } catch (SQLException e) {
                    Timber.e(e);
                    view.showErrorMessage(e.getMessage());
                }
            }

            @Override
            public void onFailure(int status) { }

            @Override
            public void onFailure(int status, String message) {
                if (message != null && !message.isEmpty()) {
                    view.showErrorMessage(message);
                }
            }
        });
        request.execute();
    }

    private void handleNotifications(Event event) {
        DateTime eventTime = new DateTime(event.getDate());
        if (eventTime.isBefore(DateTime.now())) { //Date should be in future
            return;
        }

        // Only event type ids 1, 2 and 3 get reminders; any other type returns without scheduling.
        int type = event.getType();
        if (type == 1 || type == 2 || type == 3) {
            setUpThreeDaysNotifications(event);
        }
    }

    private void setUpThreeDaysNotifications(Event event) {
        NotificationHelper helper = new NotificationHelper(context);
        DateTime eventTime = new DateTime(event.getDate());
        // The period counts whole days from now to the event, rounding down. For an event 2 days
        // and 5 hours away, getDays() is 2, so the branch below schedules the reminders at 13:30
        // two days before and 19:00 one day before, and skips the 10:00 reminder three days
        // before.
        Period period = new Period(DateTime.now(), eventTime, PeriodType.days());
        // Three or more days gives all three reminders, so an event far ahead still gets only the
        // last three days' reminders; less than one whole day schedules none.
        if (period.getDays() >= 3) {
            DateTime d3 = eventTime.minusDays(3).withHourOfDay(10).withMinuteOfHour(0);
            scheduleNotification(d3, event, helper);

            DateTime d2 = eventTime.minusDays(2).withHourOfDay(13).withMinuteOfHour(30);
            scheduleNotification(d2, event, helper);

            DateTime d1 = eventTime.minusDays(1).withHourOfDay(19).withMinuteOfHour(0);
            scheduleNotification(d1, event, helper);

        } else if (period.getDays() == 2) {
            DateTime d2 = eventTime.minusDays(2).withHourOfDay(13).withMinuteOfHour(30);
            scheduleNotification(d2, event, helper);

            DateTime d1 = eventTime.minusDays(1).withHourOfDay(19).withMinuteOfHour(0);
            scheduleNotification(d1, event, helper);

        } else if (period.getDays() == 1) {
            DateTime d1 = eventTime.minusDays(1).withHourOfDay(19).withMinuteOfHour(0);
            scheduleNotification(d1, event, helper);
        }
    }

    private void scheduleNotification(DateTime date, Event event, NotificationHelper helper) {
        // The helper returns a request code, and only a positive one is recorded, pairing it with
        // the event so deletion can later find and cancel the reminder by eventId.
        int requestCode = helper.scheduleNotification(event, date);
        if (requestCode > 0) {
            LocalNotification n = new LocalNotification(requestCode, event);
            try {
                notificationsDao.create(n);
            } catch (SQLException e) {
                Timber.e(e);
            }
        }
    }

    public void deleteEventClicked(final Event event) {
        doDeleteEventRequest(event);
    }

    private void doDeleteEventRequest(final Event event) {
        view.showLoading();

        final DeleteEventRequest request = new DeleteEventRequest(
                context,
                cache.getUser().getAccessToken(),
                event.getId(),
                new ResponseCallback<List<Event>>() {
                    @Override
                    public void onSuccess(List<Event> events) {
                        view.hideLoading();
                        // The view updates first, then the local event row is deleted by id; each
                        // local step has its own try block, so a failure in one does not stop the
                        // other.
                        view.updateCalendarAfterRemove(event);

                        try {
                            DeleteBuilder<Event, Integer> db = eventDao.deleteBuilder();
                            db.where().eq("id", event.getId());
                            db.delete();
                        } catch (SQLException e) {
                            Timber.e(e);
                        }

                        try {
                            NotificationHelper helper = new NotificationHelper(context);
                            // Stored reminders are read and cancelled through the helper before
                            // their rows are deleted, because the rows are what identify them.
                            List<LocalNotification> notifications = notificationsDao.queryForEq("eventId", event.getId());
                            for (LocalNotification n : notifications) {
                                helper.removeNotification(n);
                            }
                            DeleteBuilder<LocalNotification, Integer> db = notificationsDao.deleteBuilder();
                            db.where().eq("eventId", event.getId());
                            db.delete();

                        } catch (SQLException e) {
                            Timber.e(e);
                        }
                    }

                    @Override
                    public void onFailure(int status) { }

                    @Override
                    public void onFailure(int status, String message) {
                        view.hideLoading();
                        view.showErrorMessage(message);
                    }
                });
        request.execute();
    }


    public interface View {
        void showLoading();
        void hideLoading();
        void showErrorMessage(String message);
        void showEvents(List<Event> events);
        void updateCalendarAfterRemove(Event event);
        void showEventTypes(List<EventType> types);
        void showAddedEvent(Event event, DateTime dateTime);
        void showTutorial();
        void hideTutorial();
    }
}
