/*
 * Applies the same per-type event filtering to a swipe-to-delete list built on BaseSwipeAdapter.
 * setEvents copies the given list into allEvents, and filteringEvents derives filteredEvents from
 * the four preference flags. generateView inflates a row, and fillValues binds its icon, name and
 * date and wires the remove button. That button hands the tapped event to DeleteCallback and
 * remembers the row's SwipeLayout. remove drops the event from both lists, refilters and closes
 * the last remembered SwipeLayout.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Event;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class EventListAdapter2 extends BaseSwipeAdapter {
    private Preferences_ preferences;
    /**
     * Master list, private to the adapter because setEvents copies into it.
     */
    private ArrayList<Event> allEvents;
    /**
     * What the list shows; each filtering pass rebuilds it in place.
     */
    private ArrayList<Event> filteredEvents;

    private Context context;

    private DeleteCallback deleteCallback;

    /**
     * Row whose remove button was tapped last; remove closes it.
     */
    private SwipeLayout lastSwipeLayout;

    private DateTimeFormatter dateFormatter;

    public EventListAdapter2(Context context, Preferences_ preferences, DeleteCallback deleteCallback) {
        this.context = context;
        this.preferences = preferences;
        this.deleteCallback = deleteCallback;
        allEvents = new ArrayList<>();
        filteredEvents = new ArrayList<>();
        dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
    }

    public void setEvents(ArrayList<Event> events) {
        // Copied, so later changes to the caller's list do not reach the adapter.
        allEvents = new ArrayList<>(events);
        filteringEvents();
    }

    private void filteringEvents() {
        // Rebuilt from allEvents; events whose type is outside 1 to 4 are never listed.
        filteredEvents.clear();
        for (Event event : allEvents) {
            switch (event.getType()) {
                case 1: // visit
                    if (preferences.isVisitEventsEnabled().get()) {
                        filteredEvents.add(event);
                    }
                    break;
                case 2: // purchase
                    if (preferences.isPurchaseEventsEnabled().get()) {
                        filteredEvents.add(event);
                    }
                    break;
                case 3: // analysis
                    if (preferences.isAnalysisEventsEnabled().get()) {
                        filteredEvents.add(event);
                    }
                    break;
                case 4: // holiday
                    if (preferences.isHolidayEventsEnabled().get()) {
                        filteredEvents.add(event);
                    }
                    break;
            }
        }
    }

    public void updateEventFilter() {
        filteringEvents();
    }

    public void addEvent(Event event) {
        // Shown only when the flag for its type is on.
        allEvents.add(event);
        filteringEvents();
    }

    public void remove(Event event) {
        // Nothing happens unless the event is currently displayed, as matched through
        // Event.equals.
        int index = filteredEvents.indexOf(event);
        if (index > -1) {
            Timber.e("SIZE before remove: %s", filteredEvents.size());
            filteredEvents.remove(index);
            Timber.e("SIZE after remove: %s", filteredEvents.size());

            for (Event ev : allEvents) {
                // allEvents is matched by id rather than by equals. The break right after removing
                // stops the for-each before it advances over the changed list, which would throw
                // ConcurrentModificationException.
                if (ev.getId() == event.getId()) {
                    allEvents.remove(ev);
                    Timber.d("removed from all events EventListAdapter id: %s", ev.getId());
                    break;
                }
            }

            // Refiltering rebuilds filteredEvents from the updated master list, so the display
            // matches allEvents.
            filteringEvents();

            Timber.e("SIZE after filtering: %s", filteredEvents.size());

            if (lastSwipeLayout != null) {
                // Closes the row whose remove button was tapped.
                lastSwipeLayout.close(false, true);
            }
        }
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Only inflates the row; fillValues does all the binding.
        return LayoutInflater.from(context).inflate(R.layout.list_item_event2, parent, false);
    }

    /**
     * Runs for new and reused rows alike, so remove always acts on the event at this position.
     */
    @Override
    public void fillValues(int position, View convertView) {
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

        TextView tvRemove = (TextView) convertView.findViewById(R.id.tvRemove);
        tvRemove.setOnClickListener(v -> {
            if (deleteCallback != null) {
                Event event;
                try {
                    event = filteredEvents.get(position);
                } catch (IndexOutOfBoundsException ex) {
                    // The row outlived its event (the list shrank before it was redrawn).
                    return;
                }
                deleteCallback.onDeleteEvent(event);
                // Remembered for remove, which closes the last stored row.
                lastSwipeLayout = swipeLayout;
            }
        });

        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvEventName = (TextView) convertView.findViewById(R.id.tvEventName);
        TextView tvEventDate = (TextView) convertView.findViewById(R.id.tvEventDate);

        Event event = filteredEvents.get(position);

        showIcon(event.getType(), ivIcon);

        switch (event.getType()) {
            case 1: // visit
                tvEventName.setText(R.string.notification_visit);
                break;
            case 2: // purchase
                tvEventName.setText(R.string.notification_buy_drug);
                break;
            case 3: // analysis
                tvEventName.setText(R.string.notification_analysis);
                break;
            // Type 4 and unknown types show their title. An empty title clears the previous text.
            default:
                String eventName = event.getTitle();
                if (eventName != null && !eventName.isEmpty()) {
                    tvEventName.setText(eventName);
                } else {
                    tvEventName.setText("");
                }
                break;
        }

        // Formatted as in the plain list: day, month and year inside the event_date string.
        DateTime dateTime = new DateTime(event.getDate());
        String dateString = context.getString(R.string.event_date, dateFormatter.print(dateTime));
        tvEventDate.setText(dateString);
    }

    private void showIcon(int type, ImageView ivIcon) {
        switch (type) {
            case 1: // visit
                ivIcon.setImageResource(R.drawable.ic_notification_visit);
                break;
            case 2: // purchase
                ivIcon.setImageResource(R.drawable.ic_notification_buy);
                break;
            case 3: // analysis
                ivIcon.setImageResource(R.drawable.ic_notification_analysis);
                break;
            case 4: // holiday
                ivIcon.setImageResource(R.drawable.ic_notification_holidays);
                break;
        }
    }

    @Override
    public int getCount() {
        return filteredEvents.size();
    }

    @Override
    public Event getItem(int position) {
        return filteredEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same SwipeLayout id.
        return R.id.swipe;
    }

    /**
     * The owner of the list implements this and receives the event at the tapped row. The adapter
     * does not remove that event itself.
     */
    public interface DeleteCallback {
        void onDeleteEvent(Event event);
    }
}
