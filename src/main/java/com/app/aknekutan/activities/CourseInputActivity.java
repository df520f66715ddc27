/*
 * Screen where the user sets a weight, two pill counts on seek bars and a start date for a course,
 * sending each change to CourseInputActivityPresenter and showing what it returns. initialize()
 * restores the cached course in edit mode, attaches the text watcher and the seek bar listener,
 * then builds the presenter. Those listeners call updateCourse(), which reads all inputs and
 * forwards them. Tapping Next calls presenter.nextClicked(), and the presenter answers through the
 * View callbacks for loading, weight, daily dosage, start date, errors and onCompleted().
 * onCompleted() either finishes with RESULT_OK in edit mode or opens the course info screen, whose
 * RESULT_OK then finishes this one too.
 */
package com.app.aknekutan.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.CourseInputActivityPresenter;
import com.app.aknekutan.fragments.CourseNotificationsFragment;
import com.app.aknekutan.fragments.CourseNotificationsFragment_;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.KeyboardUtil;
import com.lylc.widget.circularprogressbar.CircularProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import timber.log.Timber;

@EActivity
public class CourseInputActivity extends BaseToolbarActivity
        implements CourseInputActivityPresenter.View, CourseNotificationsFragment.CureNotificationsFragmentListener {
    /**
     * Request code for the course info screen started in onCompleted(); its result comes back
     * through onCourseInfoRequest().
     */
    public static final int REQUEST_COURSE_INFO = 400;
    /**
     * Shared preferences, handed both to Cache for the edit-mode restore and to the presenter.
     */
    @Pref
    Preferences_ preferences;
    @ViewById(R.id.tvStartDate)
    TextView tvStartDate;
    @ViewById(R.id.tvWeight)
    TextView tvWeight;
    @ViewById(R.id.etWeight)
    EditText etWeight;
    @ViewById(R.id.tvPillsCountTop)
    TextView tvPillsCountTop;
    @ViewById(R.id.tvPillsCountBottom)
    TextView tvPillsCountBottom;
    @ViewById(R.id.sbTop)
    SeekBar sbTop;
    @ViewById(R.id.sbBottom)
    SeekBar sbBottom;
    @ViewById(R.id.circularProgressBar)
    CircularProgressBar circularProgressBar;
    /**
     * Launch extra; when true, initialize() prefills from the cached course and onCompleted()
     * finishes instead of moving on.
     */
    @Extra
    boolean isEditModeEnabled;
    private CourseInputActivityPresenter presenter;
    private ProgressDialog progressDialog;
    /**
     * Start date passed to the presenter; null until showStartDate() or the date picker sets it,
     * and initDateChoose() falls back to today while it is null.
     */
    private Date mSelectedDate = null;
    /**
     * Set once the pill-count warning has been shown, so the next tap on Next goes through to the
     * presenter even with the same counts.
     */
    private boolean isAlertWasShown;
    /**
     * Shared by both seek bars: the label follows every progress change, but the presenter is only
     * called when a drag ends, so sliding does not send a request per step.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            switch (seekBar.getId()) {
                case R.id.sbTop:
                    tvPillsCountTop.setText(getPillsCountString(i));
                    break;
                case R.id.sbBottom:
                    tvPillsCountBottom.setText(getPillsCountString(i));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateCourse();
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Only two or more characters trigger an update: typing 7 does nothing and 75 sends
            // weight 75, while 05 has length 2 but is then dropped by the under-10 check in
            // updateCourse().
            if (cs.length() > 1) {
                updateCourse();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.cure_params_screen_title);
    }

    @AfterViews
    void initialize() {
        // The labels first mirror the seek bars' starting progress; edit mode may overwrite them
        // below.
        tvPillsCountTop.setText(getPillsCountString(sbTop.getProgress()));
        tvPillsCountBottom.setText(getPillsCountString(sbBottom.getProgress()));

        if (isEditModeEnabled) {
            Cache cache = new Cache(preferences);
            Course course = cache.getCourse();

            if (course != null) {
                // No listener is attached yet, so setProgress here neither updates the labels nor
                // reaches the presenter; that is why the labels are also set by hand.
                sbTop.setProgress(course.getPillsCount8Mg());
                tvPillsCountTop.setText(getPillsCountString(course.getPillsCount8Mg()));
                sbBottom.setProgress(course.getPillsCount16Mg());
                tvPillsCountBottom.setText(getPillsCountString(course.getPillsCount16Mg()));
                showDailyDosage(course.getDailyDosage());
            }
        }

        // Listeners go on only after the cached values are in place. From here on, any setText on
        // etWeight, including the one in showWeight(), runs through textWatcher.
        etWeight.addTextChangedListener(textWatcher);
        sbTop.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbTop.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.primary_color), PorterDuff.Mode.MULTIPLY);
        sbBottom.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbBottom.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.primary_color), PorterDuff.Mode.MULTIPLY);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        // The presenter is built last; updateCourse() dereferences it, so nothing may call
        // updateCourse() before this line.
        presenter = new CourseInputActivityPresenter(this, this, preferences);
        presenter.setEditModeEnabled(isEditModeEnabled);
        presenter.create();
    }

    @Click(R.id.btnEdit)
    void btnEditClicked() {
        processWeightViews();
    }

    /**
     * Toggles between the editable field and the read-only label using INVISIBLE, so the layout
     * keeps its space; if etWeight is GONE, neither branch runs. The label shows the raw typed
     * text, which is not checked here.
     */
    private void processWeightViews() {
        if (etWeight.getVisibility() == View.VISIBLE) {
            KeyboardUtil.hide(this, etWeight.getWindowToken());
            etWeight.setVisibility(View.INVISIBLE);
            tvWeight.setVisibility(View.VISIBLE);
            tvWeight.setText(getString(R.string.weight_kilograms, etWeight.getText().toString()));
        } else if (etWeight.getVisibility() == View.INVISIBLE) {
            etWeight.setVisibility(View.VISIBLE);
            // Puts the cursor at the end of the existing text.
            etWeight.setSelection(etWeight.getText().length());
            tvWeight.setVisibility(View.INVISIBLE);
        }
    }

    @Click(R.id.tvWeight)
    void tvWeightClicked() {
        processWeightViews();
    }

    @Click(R.id.tvNext)
    void tvNextClicked() {
        CustomApplication.analytics.startCourseNext();
        final int top = sbTop.getProgress();
        final int bottom = sbBottom.getProgress();
        // The warning is shown once when both counts together reach 4, e.g. 3 and 1, while a sum
        // of 3 goes straight on. The dialog only informs, so the user taps Next again to proceed.
        if ((top + bottom) >= 4 && !isAlertWasShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_age_alert, null);
            ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string.alert_pills);
            builder.setView(view)
                    .show();
            isAlertWasShown = true;
        } else {
            try {
                // Empty or non-numeric text throws NumberFormatException and shows the
                // invalid-weight message instead of calling the presenter; unlike updateCourse(),
                // there is no lower bound here.
                int weight = Integer.parseInt(etWeight.getText().toString());

                presenter.nextClicked(weight, top, bottom, mSelectedDate);
            } catch (NumberFormatException e) {
                showErrorMessage(getString(R.string.weight_invalid));
                Timber.e(e);
            }
        }
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showWeight(int weight) {
        tvWeight.setText(getString(R.string.weight_kilograms, String.valueOf(weight)));
        // Filling the field fires textWatcher, so a weight of two or more digits also makes
        // updateCourse() call the presenter.
        etWeight.setText(String.valueOf(weight));
    }

    @Override
    public void showCourseNotificationsScreen(Course course) {
        CourseNotificationsFragment courseNotificationsFragment;

        // With a course, the fragment gets its daily dosage, duration and saved dosage, the last
        // cut to an int so 12.9 becomes 12; with null it is built with no arguments.
        if (course != null) {
            courseNotificationsFragment = CourseNotificationsFragment_.builder()
                    .dailyDosage(course.getDailyDosage())
                    .savedDosage((int) course.getSavedDosage())
                    .durationDays(course.getDurationDays())
                    .build();
        } else {
            courseNotificationsFragment = CourseNotificationsFragment_.builder().build();
        }

        // The fragment is added over the form and put on the back stack, but onBackPressed() here
        // does nothing, so the system back key does not pop it.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .add(R.id.frameLayout, courseNotificationsFragment,
                        CourseNotificationsFragment.TAG)
                .commit();
    }

    @Override
    public void showDailyDosage(float dailyDosage) {
        // Always two decimals in the default locale, e.g. 1.5 shows as 1.50 and 0.333 as 0.33,
        // using the locale's decimal separator.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        circularProgressBar.setTitle(numberFormat.format(dailyDosage));
    }

    @Override
    public void showStartDate(Date selectedDate) {
        // Kept so that later updateCourse() and Next calls send the presenter's date back to it.
        mSelectedDate = selectedDate;

        setSelectedDateText(selectedDate);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads every input fresh and forwards it. Weights under 10 are dropped silently, so partial
     * entries send nothing, while non-numeric text shows the invalid-weight toast.
     */
    private void updateCourse() {
        try {
            int weight = Integer.parseInt(etWeight.getText().toString());

            if (weight < 10) return;

            final int top = sbTop.getProgress();
            final int bottom = sbBottom.getProgress();
            presenter.updateCourse(top, bottom, weight, mSelectedDate);
        } catch (NumberFormatException e) {
            showErrorMessage(getString(R.string.weight_invalid));
            Timber.e(e);
        }
    }

    @SuppressLint("DefaultLocale")
    private String getPillsCountString(int pillsCount) {
        // Picks the plural form by count: 1 uses pill_1, 2 to 4 use pills_2_4, and every other
        // value, including 0 and 5 upward, uses pills_5_10.
        if (pillsCount == 1) {
            return getString(R.string.pill_1, pillsCount);
        } else if (pillsCount >= 2 && pillsCount <= 4) {
            return getString(R.string.pills_2_4, pillsCount);
        } else {
            return getString(R.string.pills_5_10, pillsCount);
        }
    }

    @OnActivityResult(REQUEST_COURSE_INFO)
    void onCourseInfoRequest(int resultCode, Intent data) {
        // Any other result code leaves this screen open for more edits.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCompleted() {
        // Edit mode returns to the caller at once. Otherwise the course info screen opens for a
        // result, and its RESULT_OK closes this activity through onCourseInfoRequest().
        if (isEditModeEnabled) {
            setResult(RESULT_OK);
            finish();
        } else {
            CourseInfoActivity_.intent(this)
                    .buttonNextEnabled(true)
                    .startForResult(REQUEST_COURSE_INFO);
        }
    }

    private static final String DEFAULT_FORMAT = "dd.MM.yy";
    /**
     * Formats a date as two-digit day, month and year separated by dots, in the default locale;
     * one static instance serves every instance of the activity.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat(DEFAULT_FORMAT);

    @Click(R.id.layoutStartDate)
    void layoutStartDateClicked() {
        initDateChoose();
    }

    @Click(R.id.tvStartDate)
    void tvStartDateClicked() {
        initDateChoose();
    }

    @Click(R.id.btnEditStartDate)
    void btnEditStartDateClicked() {
        initDateChoose();
    }

    /**
     * Opens the picker on the current start date or on today. Calendar and DatePickerDialog both
     * use zero-based months, so the month passes through unchanged.
     */
    private void initDateChoose() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate == null ? new Date() : mSelectedDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Stores midnight local time of the chosen day and only updates the label; the
                // presenter sees the new date on the next updateCourse() or Next tap.
                mSelectedDate = new GregorianCalendar(year, month, dayOfMonth).getTime();
                setSelectedDateText(mSelectedDate);
            }
        }, year, month, day);

        // Days after today cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        dialog.show();
    }

    private void setSelectedDateText(Date selectedDateText) {
        tvStartDate.setText(sDateFormat.format(selectedDateText));
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_course_params;
    }
}
