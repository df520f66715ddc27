/*
 * Displays event types, one title per row with a type-specific icon above the text. The list
 * passed to the constructor is used as it is, and getView binds the row at each position through a
 * cached ViewHolder.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.EventType;

import java.util.List;

public class EventTypeListAdapter extends BaseAdapter {
    private List<EventType> eventTypes;

    private LayoutInflater inflater;

    public EventTypeListAdapter(Context context, List<EventType> types) {
        inflater = LayoutInflater.from(context);
        eventTypes = types;
    }

    @Override
    public int getCount() {
        return eventTypes.size();
    }

    @Override
    public EventType getItem(int position) {
        return eventTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    private static class ViewHolder {
        TextView tvEventType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        // New rows cache the text view in a ViewHolder tag, and recycled rows read it back.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_event_type, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvEventType = (TextView) view.findViewById(R.id.tvEventType);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        EventType eventType = eventTypes.get(position);
        viewHolder.tvEventType.setText(eventType.getTitle());

        // Ids 1 to 3 get an icon on top of the title. Any other id clears all four compound
        // drawables, so a recycled row does not keep the icon of its previous type.
        switch (eventType.getId()) {
            case 1:
                viewHolder.tvEventType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.visit_doctor, 0, 0);
                break;
            case 2:
                viewHolder.tvEventType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buy_cure, 0, 0);
                break;
            case 3:
                viewHolder.tvEventType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.analysis, 0, 0);
                break;
            default:
                viewHolder.tvEventType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }

        return view;
    }
}
