/*
 * Lists events filtered by the user's per-type preferences. setEvents and addEvent update
 * allEvents and then rebuild filteredEvents through filteringEvents, which keeps only events of
 * types 1 to 4 whose preference flag is on. updateEventFilter reruns that pass after the flags
 * change. getView reads only filteredEvents and binds each row through showEvent, which sets the
 * icon, the name and the date. None of these methods calls notifyDataSetChanged.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Event;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventListAdapter extends BaseAdapter {
    /**
     * Source of the four show flags, which are read on every filtering pass.
     */
    private Preferences_ preferences;
    private ArrayList<Event> allEvents;
    private ArrayList<Event> filteredEvents;

    private Context context;
    private LayoutInflater inflater;
    private DateTimeFormatter dateFormatter;

    public EventListAdapter(Context context, Preferences_ preferences) {
        this.context = context;
        this.preferences = preferences;
        inflater = LayoutInflater.from(context);
        allEvents = new ArrayList<>();
        filteredEvents = new ArrayList<>();
        // Prints the day, the month and a four-digit year separated by dots.
        dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
    }

    public void setEvents(ArrayList<Event> events) {
        allEvents = events;
        filteringEvents();
    }

    private void filteringEvents() {
        // The filtered list is rebuilt from scratch, so each pass reflects the current flags.
        // Types outside 1 to 4 match no case and are never shown.
        filteredEvents.clear();
        for (Event event : allEvents) {
            switch (event.getType()) {
                case 1: // visit
                    // The flags are read on each pass, so the result follows the preferences at
                    // the time of the call.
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
        // Appended at the end, and shown only if the flag for its type is on.
        allEvents.add(event);
        filteringEvents();
    }

    public void remove(Event event) {
        // Finds the event in the displayed list through Event.equals; nothing happens when it is
        // absent.
        int index = filteredEvents.indexOf(event);
        if (index > -1) {
            filteredEvents.remove(index);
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
        // Positions serve as ids, so they shift when the list is refiltered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        // A new row caches its three views in the tag, and a recycled row reuses them.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_event, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            viewHolder.tvEventName = (TextView) view.findViewById(R.id.tvEventName);
            viewHolder.tvEventDate = (TextView) view.findViewById(R.id.tvEventDate);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Event event = filteredEvents.get(position);
        showEvent(event, viewHolder);

        return view;
    }

    private void showEvent(Event event, ViewHolder viewHolder) {
        showIcon(event.getType(), viewHolder.ivIcon);
        showEventDetails(event, viewHolder);
    }

    private void showIcon(int type, ImageView ivIcon) {
        // Types outside 1 to 4 leave the icon unchanged, but filteringEvents never lets such
        // events into the list.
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

    /**
     * Types 1–3 use fixed strings, and every other type shows its own title. With an empty title
     * the name is cleared, so a recycled row never keeps its previous name.
     */
    private void showEventDetails(Event event, ViewHolder viewHolder) {
        switch (event.getType()) {
            case 1: // visit
                viewHolder.tvEventName.setText(R.string.notification_visit);
                break;
            case 2: // purchase
                viewHolder.tvEventName.setText(R.string.notification_buy_drug);
                break;
            case 3: // analysis
                viewHolder.tvEventName.setText(R.string.notification_analysis);
                break;
            default:
                String eventName = event.getTitle();
                if (eventName != null && !eventName.isEmpty()) {
                    viewHolder.tvEventName.setText(eventName);
                } else {
                    viewHolder.tvEventName.setText("");
                }
                break;
        }

        // The event date is wrapped in a Joda DateTime, printed with dateFormatter and inserted
        // into the event_date string.
        DateTime dateTime = new DateTime(event.getDate());
        String dateString = context.getString(R.string.event_date, dateFormatter.print(dateTime));
        viewHolder.tvEventDate.setText(dateString);
    }

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvEventName;
        TextView tvEventDate;
    }
}
