/*
 * Backs a single-choice list of feedback themes: getView shows each theme's title, with a checked
 * icon on the row whose position equals the stored selection and an unchecked icon on every other
 * row. The constructor keeps the caller's list as the same reference. setSelectedItemPosition only
 * stores an index, so rows change only when the list view calls getView again.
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
import com.app.aknekutan.models.FeedbackTheme;

import java.util.ArrayList;

public class FeedbackThemesListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<FeedbackTheme> themes;
    private int selectedItemPosition;


    public FeedbackThemesListAdapter(Context context, ArrayList<FeedbackTheme> themes)
    {
        inflater = LayoutInflater.from(context);
        this.themes = themes;
        // -1 matches no row position, so no row is checked until a selection is set.
        selectedItemPosition = -1;
    }


    public void setSelectedItemPosition(int selectedItemPosition)
    {
        this.selectedItemPosition = selectedItemPosition;
    }


    @Override
    public int getCount()
    {
        return themes.size();
    }


    @Override
    public FeedbackTheme getItem(int position)
    {
        return themes.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A new row is inflated only when the list has none to recycle; its child views are cached
        // in the tag so reused rows skip findViewById.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_disease_severity, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.ivSelection = (ImageView) convertView.findViewById(R.id.ivSelection);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        FeedbackTheme theme = themes.get(position);

        holder.tvTitle.setText(theme.getTitle());

        // Both branches set the icon, so a recycled row never keeps the check from the row it
        // showed before.
        if (selectedItemPosition == position)
            holder.ivSelection.setImageResource(R.drawable.check_enabled);
        else
            holder.ivSelection.setImageResource(R.drawable.check_default);

        return convertView;
    }


    private static class ViewHolder
    {
        TextView tvTitle;
        ImageView ivSelection;
    }
}
