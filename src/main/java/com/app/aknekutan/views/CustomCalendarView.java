/*
 * Hosts a ViewPager of month grids, where the page index is the month of year minus one, with
 * previous/next buttons and a month title. The host sets the listener, then calls
 * initCalendarViewPager, which builds the adapter from the events and opens the month of
 * currentDate. Paging wraps: the buttons jump between the first and last pages, and the inner page
 * listener does the same when a drag ends at either end. Day taps return through
 * onDayClickListener, which either switches month or forwards the tap. addEvent, remove and
 * updateEventFilter change the adapter, then push the same change to the current page and its
 * neighbours.
 */
package com.app.aknekutan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.app.aknekutan.R;
import com.app.aknekutan.adapters.CalendarFragmentAdapter;
import com.app.aknekutan.fragments.MonthGridFragment;
import com.app.aknekutan.models.Day;
import com.app.aknekutan.models.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class CustomCalendarView extends RelativeLayout {

    private CircularOnPageChangeListener pageChangeListener;
    private CustomCalendarViewListener customCalendarViewListener;
    private ExtendedViewPager viewPager;
    private ImageButton btnPrevious, btnNext;
    private TextView tvMonth;
    private CalendarFragmentAdapter calendarFragmentAdapter;
    /**
     * Now at construction, then each tapped day; initCalendarViewPager opens this date's month.
     */
    private DateTime currentDate;

    /**
     * Passed to every month page through the adapter. The host listener must be set before a day
     * is tapped or added to, since both callbacks call it directly.
     */
    private final MonthGridFragment.OnDayClickListener onDayClickListener = new MonthGridFragment.OnDayClickListener() {
        @Override
        public void onDaySelected(Day day, boolean isSelected) {
            currentDate = day.getDateTime();
            // Compared with the month of the page shown (page index = month - 1). Years are not compared.
            boolean sameMonth = currentDate.getMonthOfYear() == viewPager.getCurrentItem() + 1;
            // Example: on the April page (index 3), a tap on a March day gives month 3 ≠ 4, so the
            // pager moves to index 2 and the host hears nothing; a tap on an April day is
            // forwarded.
            if (!sameMonth) {
                viewPager.setCurrentItem(currentDate.getMonthOfYear() - 1);
            } else {
                customCalendarViewListener.onDaySelected(day, isSelected);
            }
        }

        @Override
        public void onAddEvent(Day day) {
            customCalendarViewListener.onAddEvent(day);
        }
    };

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initialize(context, attrs);
    }

    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Every constructor ends here, so each view inflates and wires its layout once.
     */
    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_calendar, this, true);
        viewPager = findViewById(R.id.viewPager);
        pageChangeListener = new CircularOnPageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager raises a limit below 1 to 1, so the pages beside the current one stay created;
        // addEvent, remove and updateEventFilter update those as well.
        viewPager.setOffscreenPageLimit(0);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(view -> {
            if (viewPager.getAdapter() == null) return;

            // With 12 pages, pressing previous on January (0) jumps to index 11 without animation;
            // elsewhere it scrolls back one page with animation.
            int previous = viewPager.getAdapter().getCount() - 1;
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(previous, false);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(view -> {
            if (viewPager.getAdapter() == null) return;

            int next = viewPager.getAdapter().getCount() - 1;
            // On the last page this wraps to page 0 without animation, mirroring the previous
            // button.
            if (viewPager.getCurrentItem() == next) {
                viewPager.setCurrentItem(0, false);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
        tvMonth = findViewById(R.id.tvMonth);

        // Styled attributes exist only when the view is inflated from XML; the one-argument
        // constructor passes null and skips this block.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCalendarView, 0, 0);
            // attribute indices within R.styleable.CustomCalendarView
            setPreviousButtonBackground(typedArray.getResourceId(3, 0));
            setNextButtonBackground(typedArray.getResourceId(2, 0));
            // Falls back to black when no title color is given.
            setMonthTitleColor(typedArray.getColor(0, Color.BLACK));
            // The TypedArray must not be read after recycle.
            typedArray.recycle();
        }
        currentDate = DateTime.now();
    }

    public void setPreviousButtonBackground(@DrawableRes int resId) {
        btnPrevious.setImageResource(resId);
    }

    public void setNextButtonBackground(@DrawableRes int resId) {
        btnNext.setImageResource(resId);
    }

    public void setMonthTitleColor(@ColorInt int color) {
        tvMonth.setTextColor(color);
    }

    /**
     * Must run after inflation and before addEvent or getEventsForMonth, which use the adapter
     * created here.
     */
    public void initCalendarViewPager(FragmentManager fragmentManager, List<Event> events) {
        calendarFragmentAdapter =
                new CalendarFragmentAdapter(getContext(), fragmentManager, onDayClickListener, events);
        viewPager.setAdapter(calendarFragmentAdapter);
        int position = currentDate.getMonthOfYear() - 1;
        viewPager.setCurrentItem(position);
        // Called directly because ViewPager reports no selection when the requested item is
        // already current, as with January (0) on a fresh pager; this sets the title and notifies
        // the host.
        pageChangeListener.onPageSelected(position);
    }

    /**
     * The adapter keeps the full event list, and the month fragments that already exist are also
     * told directly.
     */
    public void addEvent(Event event) {
        calendarFragmentAdapter.addEvent(event);
        calendarFragmentAdapter.notifyDataSetChanged();
        MonthGridFragment fragmentCurrent = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem());
        if (fragmentCurrent != null) {
            fragmentCurrent.addEvent(event);
        }
        if (viewPager.getCurrentItem() != 0) {
            MonthGridFragment prevFragment = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem() - 1);
            if (prevFragment != null) {
                prevFragment.addEvent(event);
            }
        }
        // Page 11 is treated as the last page, so no next fragment is updated from it.
        if (viewPager.getCurrentItem() != 11) {
            MonthGridFragment fragmentNext = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem() + 1);
            if (fragmentNext != null) {
                fragmentNext.addEvent(event);
            }
        }
    }

    public ArrayList<Event> getEventsForMonth(DateTime dateTime) {
        // The list returned by the adapter is sorted in place with Event.EventComparator before
        // being returned.
        ArrayList<Event> eventsForMonth = calendarFragmentAdapter.getEventsForMonth(dateTime);
        Collections.sort(eventsForMonth, new Event.EventComparator());
        return eventsForMonth;
    }

    public void updateEventFilter() {
        // Does nothing until initCalendarViewPager has created the adapter.
        if (calendarFragmentAdapter != null && viewPager != null) {
            MonthGridFragment fragmentCurrent = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem());
            if (fragmentCurrent != null) {
                fragmentCurrent.updateEventFilter();
            }
            if (viewPager.getCurrentItem() != 0) {
                MonthGridFragment prevFragment = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem() - 1);
                if (prevFragment != null) {
                    prevFragment.updateEventFilter();
                }
            }
            // Here the last page is found from the adapter count.
            if (viewPager.getCurrentItem() != calendarFragmentAdapter.getCount() - 1) {
                MonthGridFragment fragmentNext = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem() + 1);
                if (fragmentNext != null) {
                    fragmentNext.updateEventFilter();
                }
            }
        }
    }

    public void remove(Event event) {
        // Mirrors addEvent: removes from the adapter, then from the current page and whichever
        // neighbours exist; does nothing before the adapter exists.
        if (calendarFragmentAdapter != null && viewPager != null) {
            calendarFragmentAdapter.removeEvent(event);
            calendarFragmentAdapter.notifyDataSetChanged();
            MonthGridFragment fragmentCurrent = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem());
            if (fragmentCurrent != null) {
                fragmentCurrent.removeEvent(event);
            }
            if (viewPager.getCurrentItem() != 0) {
                MonthGridFragment prevFragment = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem() - 1);
                if (prevFragment != null) {
                    prevFragment.removeEvent(event);
                }
            }
            if (viewPager.getCurrentItem() != 11) {
                MonthGridFragment fragmentNext = calendarFragmentAdapter.getFragment(viewPager.getCurrentItem() + 1);
                if (fragmentNext != null) {
                    fragmentNext.removeEvent(event);
                }
            }
        }
    }

    public void setCustomCalendarViewListener(CustomCalendarViewListener customCalendarViewListener) {
        this.customCalendarViewListener = customCalendarViewListener;
    }

    /**
     * Host callbacks: a month page shown, a day tapped within the shown month, and an add-event
     * request for a day.
     */
    public interface CustomCalendarViewListener {
        void onMonthPageChanged(MonthGridFragment fragment);

        void onDaySelected(Day day, boolean isSelected);

        void onAddEvent(Day day);
    }

    /**
     * Keeps the title and host in step with the shown page, and makes swiping past either end wrap
     * around.
     */
    private class CircularOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the previous scroll state, because onPageScrollStateChanged updates it only after
         * handling the new state.
         */
        private int mScrollState;
        /**
         * Last selected page, starting at 0; it lets onPageSelected reach the fragment being left
         * and tells handleSetNextItem which end the user is on.
         */
        private int savedPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            CharSequence monthTitle = calendarFragmentAdapter.getPageTitle(position);
            tvMonth.setText(monthTitle);
            MonthGridFragment fragment = calendarFragmentAdapter.getFragment(position);
            if (fragment != null && customCalendarViewListener != null) {
                customCalendarViewListener.onMonthPageChanged(fragment);
            }
            // The page being left gets setDaySelectedState before savedPosition moves to the new
            // page.
            MonthGridFragment fragmentPrev = calendarFragmentAdapter.getFragment(savedPosition);
            if (fragmentPrev != null) {
                fragmentPrev.setDaySelectedState();
            }
            savedPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Order matters: handleScrollState must see the old state in mScrollState.
            handleScrollState(state);
            mScrollState = state;
        }

        private void handleScrollState(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                setNextItemIfNeeded();
            }
        }

        private void setNextItemIfNeeded() {
            // Idle right after settling means a normal page change, so nothing happens. Idle
            // reached straight from dragging means no page moved: on page 0, a rightward drag
            // cannot move, so the state goes dragging→idle and the pager jumps to the last page.
            if (!isScrollStateSettling()) {
                handleSetNextItem();
            }
        }

        private boolean isScrollStateSettling() {
            return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
        }

        private void handleSetNextItem() {
            // Only the ends act: page 0 goes to the last page and the last page goes to 0, both
            // without animation; middle pages are left alone.
            int lastPosition = viewPager.getAdapter().getCount() - 1;
            if (savedPosition == 0) {
                viewPager.setCurrentItem(lastPosition, false);
            } else if (savedPosition == lastPosition) {
                viewPager.setCurrentItem(0, false);
            }
        }
    }
}
