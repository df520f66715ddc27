/*
 * Builds a Monday-first month calendar of 42 day cells and paints each cell from the selected day
 * and the events that fall on it. refreshDays rebuilds the cells for selectedDay's month, padding
 * with the last days of the previous month and the first days of the next. It then attaches to
 * each day the events on that date whose type is enabled in the preferences. addEvent and remove
 * change the events list, which is the same list passed to the constructor, and rebuild every
 * cell. getView hands drawing to showDay and showEventsForDay, and addModeEnabled, cleared by
 * setSelectedDay, controls the add label.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Day;
import com.app.aknekutan.models.Event;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import timber.log.Timber;

public class MonthGridAdapter extends BaseAdapter
{
    /**
     * Six rows of seven columns. The next-month loop fills whatever cells the previous and current
     * months leave empty.
     */
    private static final int DAYS_IN_GRID = 42;
    private static final int MAX_DAYS_IN_WEEK = 7;

    private Context context;
    private LayoutInflater inflater;
    private Preferences_ preferences;

    private Day selectedDay;
    private List<Day> days;
    private ArrayList<Event> events;

    private boolean addModeEnabled;


    public MonthGridAdapter(Context context, Preferences_ preferences, Day selectedDay, ArrayList<Event> events)
    {
        this.context = context;
        this.preferences = preferences;
        inflater = LayoutInflater.from(context);
        this.selectedDay = selectedDay;
        this.events = events;
        days = new ArrayList<>();

        refreshDays();
    }


    public void addEvent(Event event)
    {
        events.add(event);
        refreshDays();
    }


    public void refreshDays()
    {
        days.clear();

        // Joda's getDayOfWeek runs from Monday = 1 to Sunday = 7, and the start-of-grid arithmetic
        // below relies on that.
        DateTime dateTimeFirstDayThisMonth = selectedDay.getDateTime().withDayOfMonth(1);
        int maxDaysInCurrentMonth = dateTimeFirstDayThisMonth.dayOfMonth().getMaximumValue();
        DateTime dateTimeFirstDayInPreviousMonth = dateTimeFirstDayThisMonth.minusMonths(1);
        int maxDaysInPreviousMonth = dateTimeFirstDayInPreviousMonth.dayOfMonth().getMaximumValue();

        DateTime dateTimeFirstDayThisGrid;

        // The first cell is the Monday on or before the 1st, taken from the previous month. If the
        // 1st is a Wednesday (3) after a 30-day month, 30 - 3 + 2 = 29 gives cells 29 and 30, then
        // the 1st in the third column. If the 1st is a Sunday (7), 30 - 7 + 2 = 25 gives six
        // leading cells. If the 1st is a Monday, a full week of the previous month is shown
        // instead: 30 - 7 + 1 = 24, so cells 24 to 30.
        if (dateTimeFirstDayThisMonth.getDayOfWeek() != DateTimeConstants.MONDAY)
            dateTimeFirstDayThisGrid = dateTimeFirstDayInPreviousMonth
                .withDayOfMonth(maxDaysInPreviousMonth - dateTimeFirstDayThisMonth.getDayOfWeek() + 2);
        else
            dateTimeFirstDayThisGrid = dateTimeFirstDayInPreviousMonth
                .withDayOfMonth(maxDaysInPreviousMonth - MAX_DAYS_IN_WEEK + 1);

        //Ячейки предыдущего месяца
        for (int i = dateTimeFirstDayThisGrid.getDayOfMonth(); i <= maxDaysInPreviousMonth; i++)
        {
            days.add(new Day(dateTimeFirstDayThisGrid.withDayOfMonth(i)));
        }

        //Ячейки текущего месяца
        for (int i = 1; i <= maxDaysInCurrentMonth; i++)
        {
            days.add(new Day(dateTimeFirstDayThisMonth.withDayOfMonth(i)));
        }

        //Ячейки следующего месяца
        int nextDays = DAYS_IN_GRID - days.size();
        DateTime dateTimeFirstDayNextMonth = dateTimeFirstDayThisMonth.plusMonths(1).withDayOfMonth(1);
        // The next month's days start at 1 and fill up to the cell count. A 31-day month starting
        // on a Monday has 7 + 31 = 38 cells, which leaves 4 for the next month.
        for (int i = dateTimeFirstDayNextMonth.getDayOfMonth(); i <= nextDays; i++)
        {
            days.add(new Day(dateTimeFirstDayNextMonth.withDayOfMonth(i)));
        }

        //Добавление в день меток событий
        for (Day day : days)
        {
            List<Event> eventsForThisDay = new ArrayList<>();

            for (Event event : events)
            {
                // Events are matched to a day by year, month and day only, so the time of day on
                // either side is ignored. Every event is checked against all 42 days on each
                // rebuild.
                DateTime dateTimeEvent = new DateTime(event.getDate());
                DateTime dateTimeDay = day.getDateTime();

                if (dateTimeEvent.getYear() == dateTimeDay.getYear() &&
                    dateTimeEvent.getMonthOfYear() == dateTimeDay.getMonthOfYear() &&
                    dateTimeEvent.getDayOfMonth() == dateTimeDay.getDayOfMonth())
                {
                    // Types 1 to 4 are kept only when the matching preference is enabled. Any
                    // other type value is never attached to a day.
                    switch (event.getType())
                    {
                        case 1:

                            if (preferences.isVisitEventsEnabled().get())
                                eventsForThisDay.add(event);

                            break;

                        case 2:

                            if (preferences.isPurchaseEventsEnabled().get())
                                eventsForThisDay.add(event);

                            break;

                        case 3:

                            if (preferences.isAnalysisEventsEnabled().get())
                                eventsForThisDay.add(event);

                            break;

                        case 4:

                            if (preferences.isHolidayEventsEnabled().get())
                                eventsForThisDay.add(event);

                            break;
                    }
                }
            }

            //Результат в день
            day.setEvents(eventsForThisDay);
        }
    }


    /**
     * Only the month-of-year number is compared, so a day from another month is ignored and the
     * grid keeps its month. The cells are not rebuilt here, and add mode is switched off in every
     * case.
     */
    public void setSelectedDay(Day day)
    {
        DateTime dateTimeDay = day.getDateTime();

        if (selectedDay.getDateTime().getMonthOfYear() == dateTimeDay.getMonthOfYear())
            selectedDay = day;

        addModeEnabled = false;
    }


    /**
     * Only sets the flag. On the next redraw, the add label appears on the cell that equals the
     * adapter's own selectedDay.
     */
    public void showAddButton(Day selectedDay)
    {
        addModeEnabled = true;
    }


    public void hideAddButton(Day selectedDay)
    {
        addModeEnabled = false;
    }


    @Override
    public int getCount()
    {
        return days.size();
    }


    @Override
    public Object getItem(int position)
    {
        return days.get(position);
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
            convertView = inflater.inflate(R.layout.list_item_calendar_day, parent, false);
            holder = new ViewHolder();
            holder.tvDays = (TextView) convertView.findViewById(R.id.tvDay);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
            holder.dot = convertView.findViewById(R.id.dot);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        Day day = days.get(position);
        showDay(day, holder);

        return convertView;
    }


    /**
     * Sets the day-number colour by month, then either the selected-day background or the event
     * background, then the add label. The selected day skips showEventsForDay, so its event colour
     * and dot are not applied there.
     */
    private void showDay(Day day, ViewHolder holder)
    {
        //Если день из нынешнего месяца - все стандартно
        if (day.getDateTime().getMonthOfYear() == selectedDay.getDateTime().getMonthOfYear())
            holder.tvDays.setTextColor(Color.BLACK);
        //Если день из предыдущей или следующей грид-сетки
        else
            holder.tvDays.setTextColor(context.getResources().getColor(R.color.grey_400));

        holder.tvDays.setText(String.valueOf(day.getDateTime().getDayOfMonth()));

        DateTime dayDateTime = day.getDateTime();

        //Выбранный день в календаре
        if (dayDateTime.getYear() == selectedDay.getDateTime().getYear() &&
            dayDateTime.getMonthOfYear() == selectedDay.getDateTime().getMonthOfYear() &&
            dayDateTime.getDayOfMonth() == selectedDay.getDateTime().getDayOfMonth())
        {
            holder.tvDays.setBackgroundResource(R.drawable.shape_selected_date);
        }
        //Остальные дни
        else
            showEventsForDay(day, holder);

        //Кнопка добавить
        if (addModeEnabled)
        {
            // Equality is decided by Day.equals. INVISIBLE is used rather than GONE, so every cell
            // keeps the same layout.
            if (day.equals(selectedDay))
                holder.tvAdd.setVisibility(View.VISIBLE);
            else
                holder.tvAdd.setVisibility(View.INVISIBLE);
        }
        else
            holder.tvAdd.setVisibility(View.INVISIBLE);
    }


    private void showEventsForDay(Day day, ViewHolder holder)
    {
        // A day with no events gets a white background and no dot, which also clears whatever a
        // recycled cell showed before.
        if (day.getEvents().isEmpty())
        {
            holder.tvDays.setBackgroundColor(Color.WHITE);
            holder.dot.setVisibility(View.INVISIBLE);
            return;
        }

        List<Event> eventsList = day.getEvents();

        for (Event event : eventsList)
        {
            DateTime dayEditedMonth = selectedDay.getDateTime();
            DateTime eventMonth = new DateTime(event.getDate());

            //Если событие не из выбранного месяца
            if (dayEditedMonth.getMonthOfYear() != eventMonth.getMonthOfYear())
            {
                // An event outside the selected month, such as one on a padding cell, gives a grey
                // background, and the method stops at the first such event.
                holder.tvDays.setBackgroundResource(R.drawable.shape_event_grey);
                showDotIfNeeded(eventsList.size(), R.drawable.shape_event_visit_solid, holder);
                return;
            }

            // Each event overwrites the background, so the last event in the list decides the
            // colour. For a day with a visit (1) followed by an analysis (3), the cell ends with
            // the analysis background and the analysis dot.
            switch (event.getType())
            {
                case 1:

                    holder.tvDays.setBackgroundResource(R.drawable.shape_event_visit);
                    showDotIfNeeded(eventsList.size(), R.drawable.shape_event_visit_solid, holder);
                    break;

                case 2:

                    holder.tvDays.setBackgroundResource(R.drawable.shape_event_purchase);
                    showDotIfNeeded(eventsList.size(), R.drawable.shape_event_purchase_solid, holder);
                    break;

                case 3:

                    holder.tvDays.setBackgroundResource(R.drawable.shape_event_analysis);
                    showDotIfNeeded(eventsList.size(), R.drawable.shape_event_analysis_solid, holder);
                    break;

                case 4:

                    holder.tvDays.setBackgroundResource(R.drawable.shape_event_holiday);
                    showDotIfNeeded(eventsList.size(), R.drawable.shape_event_holidays_solid, holder);
                    break;
            }
        }
    }


    private void showDotIfNeeded(int size, int drawableId, ViewHolder holder)
    {
        // The dot marks days with more than one event; a day with one event shows it only through
        // its background.
        if (size > 1)
        {
            holder.dot.setVisibility(View.VISIBLE);
            holder.dot.setBackgroundResource(drawableId);
        }
        else
            holder.dot.setVisibility(View.INVISIBLE);
    }


    public void remove(Event event)
    {
        // The lookup uses Event.equals. An event not in the list is ignored, and the grid is not
        // rebuilt.
        int position = events.indexOf(event);

        if (position > -1)
        {
            Timber.d("removed from month adapter id: %s", event.getId());
            events.remove(position);
            refreshDays();
        }
    }


    private static class ViewHolder
    {
        TextView tvDays;
        TextView tvAdd;
        View dot;
    }
}
