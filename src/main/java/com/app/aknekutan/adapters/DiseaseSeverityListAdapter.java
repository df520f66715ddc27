/*
 * Shows disease severities as a single-choice list: each row has the severity's title and a check
 * image that is enabled only for the selected position. The selection is just an index kept by the
 * adapter, where -1 means none. The caller sets it, and it is read when rows are bound, so a row's
 * check image changes only when that row is drawn again.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Severity;

import java.util.ArrayList;

/**
 * Адаптер для списка тяжесть заболевания
 */

public class DiseaseSeverityListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Severity> diseaseSeverities;
    /**
     * -1 means nothing is selected; any index outside the list has the same effect.
     */
    private int selectedItemPosition;

    public DiseaseSeverityListAdapter(Context context, ArrayList<Severity> diseaseSeverities) {
        inflater = LayoutInflater.from(context);
        this.diseaseSeverities = diseaseSeverities;
        selectedItemPosition = -1;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        // The index is not checked against the list size, and rows on screen update only after
        // they are redrawn.
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount() {
        return diseaseSeverities.size();
    }

    @Override
    public Severity getItem(int position) {
        return diseaseSeverities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_disease_severity, parent, false);

            holder = new ViewHolder();

            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.ivSelection = convertView.findViewById(R.id.ivSelection);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Severity severity = diseaseSeverities.get(position);
        holder.tvTitle.setText(severity.getTitle());

        // Both states are set every time, because a recycled row would otherwise keep the image
        // from its previous position.
        if (selectedItemPosition == position) {
            holder.ivSelection.setImageResource(R.drawable.check_enabled);
        } else {
            holder.ivSelection.setImageResource(R.drawable.check_default);
        }

        return convertView;
    }

    /**
     * Holds a row's title and check image so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tvTitle;
        ImageView ivSelection;
    }
}
