/*
 * Shows workplace titles in a list and narrows them by a typed query. setAllWorkplaces stores the
 * full list and seeds the filtered copy, and setCityFilter rebuilds the filtered copy from the
 * full one. Every adapter method reads only the filtered copy. Neither setter notifies observers,
 * so the caller must call notifyDataSetChanged afterwards.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Workplace;

import java.util.ArrayList;
import java.util.List;

public class WorkplaceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Workplace> allWorkplaces;
    /**
     * A separate list from allWorkplaces, so filtering never changes the full list.
     */
    private List<Workplace> filteredWorkplaces;

    public WorkplaceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        allWorkplaces = new ArrayList<>();
        filteredWorkplaces = new ArrayList<>();
    }

    public void setAllWorkplaces(List<Workplace> allWorkplaces) {
        this.allWorkplaces = allWorkplaces;

        filteredWorkplaces.addAll(allWorkplaces);
    }

    public void setCityFilter(String query) {
        filteredWorkplaces.clear();

        // The query must be non-null, and an empty query restores every workplace. Matching is a
        // case-insensitive substring test on the title, so "ber" matches "Berlin".
        if (query.isEmpty()) {
            filteredWorkplaces.addAll(allWorkplaces);
        } else {
            for (Workplace workplace : allWorkplaces) {
                if (workplace.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredWorkplaces.add(workplace);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return filteredWorkplaces.size();
    }

    @Override
    public Workplace getItem(int position) {
        return filteredWorkplaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_city, parent, false);
            holder = new ViewHolder();
            holder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Workplace workplace = filteredWorkplaces.get(position);
        holder.tvCity.setText(workplace.getTitle());

        return convertView;
    }

    private static class ViewHolder {
        TextView tvCity;
    }
}
