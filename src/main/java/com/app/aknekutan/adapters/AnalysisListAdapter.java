/*
 * Feeds a list view with one text row per analysis, made from its title and its date. The adapter
 * keeps the very list passed to its constructor, so changes the caller makes to that list are read
 * directly here. Rows are recycled, and each row's text view is kept in a holder stored as the
 * view's tag.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Analysis;

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Адаптер для списка анализов
 */

public class AnalysisListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Analysis> analysisList;

    public AnalysisListAdapter(Context context, List<Analysis> analysisList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.analysisList = analysisList;
    }

    @Override
    public int getCount() {
        return analysisList.size();
    }

    @Override
    public Object getItem(int position) {
        return analysisList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a new row is inflated and searched for its text view; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_analysis, parent, false);

            holder = new ViewHolder();
            holder.tvText = convertView.findViewById(R.id.tvText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Analysis analysis = analysisList.get(position);
        long date = analysis.getDate();
        // A new formatter is built for each row. For example, the fifth day of the third month
        // prints as 05.03 followed by the four-digit year, in the device's default time zone.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy");

        // The string resource is filled with the title first and the formatted date second.
        holder.tvText.setText(context.getString(R.string.analysis_list_item_text, analysis.getTitle(), fmt.print(date)));
        return convertView;
    }

    private static class ViewHolder {
        TextView tvText;
    }
}
