/*
 * Shows the course timeline as a paged list backed by a presenter. initialize builds the presenter
 * and adapter and calls create. The presenter then calls back through the View methods to show
 * loading, a page of items, cached items, the block screen or the course-complete dialog. Pages
 * are appended to the adapter, and a scroll listener asks for the next page when the last row
 * comes into view; a flag allows only one request until the next page arrives. The header shows
 * the course day and today's date, and a month label follows the first visible row.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.CourseInputActivity_;
import com.app.aknekutan.activities.MainActivity;
import com.app.aknekutan.activities.PhotoPreviewActivity_;
import com.app.aknekutan.activities.SurveyActivity_;
import com.app.aknekutan.adapters.TimelineAdapter;
import com.app.aknekutan.fragments.presenters.TimelineFragmentPresenter;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.TimelineItem;
import com.app.aknekutan.models.TimelineItemPhoto;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.MyFont;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class TimelineFragment
        extends BaseBlockScreenFragment
        implements TimelineFragmentPresenter.View
{

    /**
     * Request code for the course-creation screen; the result handler compares against the literal
     * 10, so both must change together.
     */
    private static final int REQUEST_CREATE_COURSE = 10;
    ListView lvTimeline;

    TextView tvTitleText;
    TextView tvInfoText;

    RelativeLayout layoutBlock;

    TextView tvCourseProgress;

    private TimelineAdapter adapter;
    private TimelineFragmentPresenter presenter;
    private ProgressDialog progressDialog;
    Preferences_ preferences;
    /**
     * True only after a nonempty page arrives; cleared when a next-page request fires, on an empty
     * page, and when cached items are shown.
     */
    private boolean couldLoadingMoreItems = false;
    TextView tvDate;
    TextView tvMonth;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, the options-menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Needs the view fields and preferences already set, since it touches the text views and the
     * list and passes preferences to the presenter; create runs last, after the adapter is
     * attached to the list.
     */
    void initialize()
    {
        tvTitleText.setTypeface(MyFont.get(getActivity(), "fonts/roboto_light.ttf"));
        tvInfoText.setTypeface(MyFont.get(getActivity(), "fonts/roboto_light.ttf"));

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));

        presenter = new TimelineFragmentPresenter(getActivity(), this, preferences);

        adapter = new TimelineAdapter(getActivity());
        lvTimeline.setAdapter(adapter);

        presenter.create();
    }

    void lvTimelineItemClicked(TimelineItem timelineItem)
    {
        // Only analysis and photo items react, and only when they have a non-empty image URL;
        // other types are ignored.
        switch (timelineItem.getType()) {
            case "analysis":
                Analysis analysis = timelineItem.getAnalysis();
                if (analysis != null && analysis.getImageUrl() != null && !analysis.getImageUrl().isEmpty()) {
                    PhotoPreviewActivity_.intent(getActivity()).imageUrl(analysis.getImageUrl()).start();
                }
                break;
            case "photo":
                TimelineItemPhoto timelineItemPhoto = timelineItem.getTimelineItemPhoto();
                if (timelineItemPhoto != null && timelineItemPhoto.getImageUrl() != null && !timelineItemPhoto.getImageUrl().isEmpty()) {
                    PhotoPreviewActivity_.intent(getActivity()).imageUrl(timelineItemPhoto.getImageUrl()).start();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.calendar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The cast fails when the host is not a MainActivity; the error is logged and the tap
        // falls through to super.
        if (menuItem.getItemId() == R.id.action_calendar) {
            try {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.openCalendarFragment();
            } catch (ClassCastException exception) {
                Timber.e(exception);
            }
        }
        // The super result is returned even when the calendar item was handled here.
        return super.onOptionsItemSelected(menuItem);
    }

    void btnStartCourseClicked()
    {
        CustomApplication.analytics.startCourse();

        // Started from the fragment so the result returns to this fragment's onActivityResult with
        // code 10.
        CourseInputActivity_.intent(this).isEditModeEnabled(true).startForResult(REQUEST_CREATE_COURSE);
    }

    void onCreateCourseRequest(int resultCode)
    {
        // A cancelled course creation leaves the timeline as it is.
        if (resultCode == Activity.RESULT_OK) {
            presenter.onCreateCourseRequest();
        }
    }

    void btnCloseClicked()
    {
        // INVISIBLE keeps the block layout's space in the layout, unlike GONE.
        layoutBlock.setVisibility(android.view.View.INVISIBLE);
    }

    @Override
    public void showLoading()
    {
        progressDialog.show();
    }

    @Override
    public void hideLoading()
    {
        // Any exception thrown by dismiss is logged instead of propagating.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception exception) {
                Timber.e(exception);
            }
        }
    }

    @Override
    public void showToastMessage(String message)
    {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTimeline(List<TimelineItem> timelineItems, final int page)
    {
        // Later pages are appended; page 1 starts the list afresh. A page of zero items ends
        // paging.
        this.couldLoadingMoreItems = timelineItems.size() != 0;
        showCourse();
        if (page == 1) {
            adapter.setItems(new ArrayList<>());
        }
        adapter.addItems(timelineItems);
        adapter.notifyDataSetChanged();

        if (page == 1) {
            // Attached on each first page; later pages keep using the same listener.
            lvTimeline.setOnScrollListener(onScrollListener);
        }
    }

    private void showCourse()
    {
        // With no cached course the progress line is hidden; it shows again once a course is
        // cached. The date line uses day, full month name and four-digit year.
        Cache cache = new Cache(preferences);
        Course course = cache.getCourse();
        if (course != null) {
            String days = getString(R.string.timeline_course_progress, String.valueOf(course.getCourseDay()));
            tvCourseProgress.setText(days);
            tvCourseProgress.setVisibility(android.view.View.VISIBLE);
        } else {
            tvCourseProgress.setVisibility(android.view.View.GONE);
        }

        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMMM yyyy");
        tvDate.setText(getString(R.string.year_value, formatter.print(DateTime.now())));
    }

    @Override
    public void showBlockScreen()
    {
        // The layout field is null after the view is destroyed, so a late presenter call does
        // nothing.
        if (layoutBlock != null)
            layoutBlock.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideBlockScreen()
    {
        if (layoutBlock != null)
            layoutBlock.setVisibility(android.view.View.INVISIBLE);
    }

    @Override
    public boolean isReady()
    {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i)
        {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Fires when the last row is visible: first 15 plus visible 5 equals total 20.
            // Clearing the flag before the request stops the repeated scroll callbacks from
            // sending duplicates.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                if (couldLoadingMoreItems) {
                    couldLoadingMoreItems = false;
                    presenter.doGetTimelineRequest();
                }
            }

            if (adapter.isEmpty()) {
                tvMonth.setText("");
                return;
            }

            TimelineItem timelineItem = adapter.getItem(firstVisibleItem);
            if (timelineItem == null) {
                tvMonth.setText("");
                return;
            }

            DateTime dateTime = new DateTime(timelineItem.getDateCreated());
            // Month of year runs from 1 to 12 and the array is zero-based, so March (month 3)
            // reads index 2.
            int monthIndex = dateTime.getMonthOfYear() - 1;
            String monthName = getResources().getStringArray(R.array.months)[monthIndex];
            tvMonth.setText(monthName);
        }
    };

    @Override
    public void unblock()
    {
    }

    @Override
    public void showCourseCompleteDialog()
    {
        // Skipped when detached, since the dialog needs an activity context.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.course_completed) //
                    .setPositiveButton(R.string.get_anketa, (dialogInterface, i) -> {
                        CustomApplication.analytics.startQuestioning();
                        SurveyActivity_.intent(getActivity()).start();
                    });
            builder.show();
        }
    }

    @Override
    public void showCachedItems(List<TimelineItem> items)
    {
        // Cached items replace the whole list, and paging stays off until showTimeline delivers a
        // nonempty page.
        this.couldLoadingMoreItems = false;
        showCourse();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
