/*
 * Supplies the navigation drawer rows from a string array, pairing each title with a fixed icon
 * and showing a new-message count badge on the messages row. When the dialog item is hidden, the
 * entry at array index 4 is dropped. getCount then returns one less, and positions above 3 are
 * shifted up by one before titles and icons are looked up. The hide flag is only read when rows
 * are bound, so toggling it changes nothing on screen until the list view binds its rows again.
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
import com.app.aknekutan.utils.MyFont;

public class NavigationDrawerListAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;

    private String[] titles;
    public static final int DIALOG_ITEM_ID = 3;

    private Preferences_ preferences;

    private boolean isDialogHide;


    public NavigationDrawerListAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The order of these titles has to match the icon switch in getIconByPosition and the
        // badge check on position 4.
        titles = context.getResources().getStringArray(R.array.navigation_drawer_items);
        preferences = new Preferences_(context);
    }


    public void hideDialogItem()
    {
        isDialogHide = true;
    }


    public void showDialogItem()
    {
        isDialogHide = false;
    }


    public boolean isDialogHide()
    {
        return isDialogHide;
    }


    public String getTitleByPosition(int position)
    {
        // With the item hidden, positions 0 to 3 map straight through and later positions skip
        // index 4. With nine titles, position 4 gives title 5 and the last position, 7, gives
        // title 8. An index past the end of the array returns an empty string.
        if (isDialogHide && position > 3)
            position++;

        return position < titles.length ? titles[position] : "";
    }


    @Override
    public int getCount()
    {
        // Hiding removes exactly one row, the entry at index 4 that the position shift skips.
        return isDialogHide ? titles.length - 1 : titles.length;
    }


    @Override
    public Object getItem(int i)
    {
        return titles[i];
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

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_nav_drawer, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.icon.setImageResource(getIconByPosition(position));
        holder.tvTitle.setTypeface(MyFont.get(context, "fonts/roboto_medium.ttf"));
        holder.tvTitle.setText(getTitleByPosition(position));

        if (!isDialogHide)
        {
            // The badge appears only on row 4 when the stored count is nonzero. With the dialog
            // item hidden, row 4 shows the next entry, so the badge stays off.
            if (position == 4 && preferences.newMessagesCount().get() != 0)
            {
                holder.tvCount.setText(String.valueOf(preferences.newMessagesCount().get()));
                holder.tvCount.setBackgroundResource(R.drawable.shape_new_messages);
                holder.tvCount.setVisibility(View.VISIBLE);
            }
            else
                holder.tvCount.setVisibility(View.INVISIBLE);
        }
        else
            holder.tvCount.setVisibility(View.INVISIBLE);

        return convertView;
    }


    private int getIconByPosition(int position)
    {
        // Applies the same shift as getTitleByPosition, so icons and titles stay paired. An index
        // outside 0 to 8 returns 0.
        if (isDialogHide && position > 3)
            position++;

        switch (position)
        {
            case 0:
                return R.drawable.ic_main;

            case 1:
                return R.drawable.ic_person_dark;

            case 2:
                return R.drawable.ic_calendar_dark;

            case 3:
                return R.drawable.ic_gallery_dark;

            case 4:
                return R.drawable.ic_messages;

            case 5:
                return R.drawable.ic_effects;

            case 6:
                return R.drawable.ic_pill;

            case 7:
                return R.drawable.ic_about;

            case 8:
                return R.drawable.ic_callback;
        }

        return 0;
    }


    private static class ViewHolder
    {
        ImageView icon;
        TextView tvTitle;
        TextView tvCount;
    }
}
