/*
 * Supplies a pager with twelve month pages, each a month grid fragment built with the events of
 * that month and the shared day-click listener. getItem works out each page's year from a running
 * date: it moves that date to the page's month and, when the pager jumps far to the first or last
 * page, shifts the year as if the pager wrapped past January or December. Created and restored
 * pages are kept in a map keyed by position, so getFragment can reach them until they are
 * destroyed. addEvent and removeEvent edit the caller's events list in place, so only pages built
 * afterwards see the change.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.aknekutan.R;
import com.app.aknekutan.fragments.MonthGridFragment;
import com.app.aknekutan.fragments.MonthGridFragment_;
import com.app.aknekutan.models.Event;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Адаптер для ViewPager с месяцами календаря
 */
public class CalendarFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * One page per month; positions 0 to 11 stand for January to December.
     */
    private static final int MONTH_COUNT = 12;
    /**
     * A jump of at least this many positions to an edge page is treated as a year wrap.
     */
    private static final int HALF_YEAR = 6;

    /**
     * Holds only pages that currently exist, keyed by position.
     */
    private SparseArray<MonthGridFragment> registeredFragments = new SparseArray<>();
    private String titles[];
    /**
     * The running date whose year each newly built page inherits, so the order of getItem calls
     * affects the result.
     */
    private DateTime currentDate;
    private MonthGridFragment.OnDayClickListener onDayClickListener;
    private List<Event> events;
    /**
     * Position of the page built most recently, used to measure how far the pager jumped.
     */
    private int previousPosition;

    public CalendarFragmentAdapter(Context context, FragmentManager fm, MonthGridFragment.OnDayClickListener onDayClickListener, List<Event> events) {
        super(fm);
        titles = context.getResources().getStringArray(R.array.months);
        currentDate = DateTime.now();
        // The pager builds the current month's page first, so that page must not count as a jump.
        previousPosition = currentDate.getMonthOfYear() - 1;
        this.onDayClickListener = onDayClickListener;
        this.events = events;
    }

    /**
     * Pages that already exist keep their own event lists and do not show the new event.
     */
    public void addEvent(Event item) {
        events.add(item);
    }

    public void removeEvent(Event item) {
        // indexOf matches by the Event's equality, so only the first equal entry is removed, and
        // nothing happens when none is found.
        int indexOf = events.indexOf(item);

        if (indexOf > -1) {
            Timber.d("removed from calendar fragment adapter id: %s", item.getId());
            events.remove(indexOf);
        }
    }

    @Override
    public Fragment getItem(int position) {

        MonthGridFragment fragment;

        // Sets the month before the day. If the running date is the 31st and the target month is
        // shorter, Joda clamps the day first, and the day is then reset to 1.
        currentDate = currentDate.withMonthOfYear(position + 1).withDayOfMonth(1);
        // Absolute distance between the new and the previous position; for example, going from 11
        // to 0 gives 11.
        int result = position - previousPosition;
        result = result < 0 ? result * -1 : result;

        // A jump of half a year or more to the edge page means the pager wrapped to another year
        if (result >= HALF_YEAR && position == MONTH_COUNT - 1) {
            // Example: from January, position 0, to December, position 11, the distance is 11, so
            // December gets the previous year. From July, position 6, the distance is 5, and the
            // year stays.
            currentDate = currentDate.withMonthOfYear(position + 1).minusYears(1);
        } else if (result >= HALF_YEAR && position == 0) {
            // Example: from December, position 11, to January, position 0, the distance is 11, so
            // January gets the following year.
            currentDate = currentDate.withMonthOfYear(position + 1).plusYears(1);
        }

        // Must be recorded after the year check so that the next call measures its jump from this
        // page.
        previousPosition = position;

        // The fragment gets a new filtered list, not the shared events list.
        ArrayList<Event> eventsForMonth = getEventsForMonth(currentDate);
        fragment = MonthGridFragment_.builder().dateTime(currentDate).events(eventsForMonth).build();
        fragment.setOnDayClickListener(onDayClickListener);

        // Lets getFragment return this page until destroyItem removes it.
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page restored with the pager's state skips getItem, so it is registered here too.
        MonthGridFragment fragment = (MonthGridFragment) super.instantiateItem(container, position);
        // Both creation paths set the same listener, so fresh and restored pages report day clicks
        // the same way.
        fragment.setOnDayClickListener(onDayClickListener);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    /**
     * Collects events in the months next to the given month. For January it matches only December
     * of the previous year, and for December only January of the next year. For other months it
     * matches the month before, the month itself and the month after, all in the same year; for
     * March, that is February to April.
     */
    private ArrayList<Event> getMonthRelatedEvents(DateTime dateTime) {

        ArrayList<Event> result = new ArrayList<>();

        for (Event event : events) {
            DateTime eventDate = new DateTime(event.getDate());

            if (dateTime.getMonthOfYear() == 1) {
                DateTime currentDateTime = dateTime.minusMonths(1);
                if (currentDateTime.getYear() == eventDate.getYear() && currentDateTime.getMonthOfYear() == eventDate.getMonthOfYear()) {
                    result.add(event);
                }
            } else if (dateTime.getMonthOfYear() == 12) {
                DateTime currentDateTime = dateTime.plusMonths(1);
                if (currentDateTime.getYear() == eventDate.getYear() && currentDateTime.getMonthOfYear() == eventDate.getMonthOfYear()) {
                    result.add(event);
                }
            } else {
                if (eventDate.getYear() == dateTime.getYear() && eventDate.getMonthOfYear() == dateTime.getMonthOfYear() - 1) {
                    result.add(event);
                } else if (eventDate.getYear() == dateTime.getYear() && eventDate.getMonthOfYear() == dateTime.getMonthOfYear() + 1) {
                    result.add(event);
                } else if (eventDate.getYear() == dateTime.getYear() && eventDate.getMonthOfYear() == dateTime.getMonthOfYear()) {
                    result.add(event);
                }
            }
        }

        return result;
    }

    /**
     * Keeps events whose date, read in the default time zone, has the same year and month as the
     * given date. An empty events list gives an empty result.
     */
    public ArrayList<Event> getEventsForMonth(DateTime dateTime) {

        ArrayList<Event> result = new ArrayList<>();

        for (Event event : events) {
            DateTime eventDate = new DateTime(event.getDate());

            if (eventDate.getYear() == dateTime.getYear() && eventDate.getMonthOfYear() == dateTime.getMonthOfYear()) {
                result.add(event);
            }
        }

        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Once a page is destroyed, getFragment returns null for its position.
        registeredFragments.remove(position);
    }

    @Override
    public int getCount() {
        return MONTH_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The months string array is indexed by position, so it needs at least twelve entries.
        return titles[position];
    }

    public MonthGridFragment getFragment(int position) {
        // Returns null for a position whose page is not currently created.
        return registeredFragments.get(position);
    }

}
