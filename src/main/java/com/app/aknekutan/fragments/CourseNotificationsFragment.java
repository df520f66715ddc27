/*
 * Screen for an active course that reads the profile and course from the Cache. It shows the daily
 * dosage, the saved dosage both whole and per unit of weight, and the days left with a
 * count-dependent string. As the user types an accumulated amount, it recomputes a per-weight
 * value. Two labels hold HH:mm notification times, set through CustomTimePickerDialog or reset to
 * their default strings. On ready, the three texts go to CourseNotificationsFragmentPresenter, and
 * onComplete tells the hosting activity through CureNotificationsFragmentListener. preferences and
 * the view fields must be set before initialize() runs.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.dialogs.CustomTimePickerDialog;
import com.app.aknekutan.dialogs.CustomTimePickerDialog_;
import com.app.aknekutan.fragments.presenters.CourseNotificationsFragmentPresenter;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.utils.Cache;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class CourseNotificationsFragment extends Fragment
        implements CourseNotificationsFragmentPresenter.View {

    public final static String TAG = CourseNotificationsFragment.class.getSimpleName();

    Preferences_ preferences;
    TextView tvDailyDosage;
    TextView tvSavedDosage;
    TextView tvCureDaysCount;
    EditText etAccumulated;
    TextView tvAccumulatedResult;
    TextView tvFirstNotification;
    TextView tvSecondNotification;
    /**
     * Copied from the profile in initialize() and used as the divisor in the accumulated-amount
     * watcher.
     */
    private int weight;
    float dailyDosage;
    int durationDays;
    int savedDosage;
    private CureNotificationsFragmentListener listener;
    private Cache cache;
    private CourseNotificationsFragmentPresenter presenter;

    /**
     * Created in initialize() only when a course is present; the watcher uses it for two-decimal
     * output.
     */
    private NumberFormat formatTwoFractions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast leaves listener null, and onComplete then does nothing.
            listener = (CureNotificationsFragmentListener) activity;
        } catch (ClassCastException e) {
            Timber.e(e, "Activity cannot be casted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cure_notification_intervals,
                container, false);
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    void initialize() {
        cache = new Cache(preferences);

        Profile profile = cache.getProfile();
        weight = profile.getWeight();

        // Registered before the accumulated field is filled below, so the preset value already
        // produces the result text.
        etAccumulated.addTextChangedListener(textWatcher);

        Course course = cache.getCourse();
        if (course != null) {
            tvDailyDosage.setText(getString(R.string.cure_count,
                    "" + course.getDailyDosage()));

            NumberFormat formatNoFractions = NumberFormat.getInstance();
            formatNoFractions.setMaximumFractionDigits(0);
            formatNoFractions.setMinimumFractionDigits(0);
            formatTwoFractions = NumberFormat.getInstance();
            formatTwoFractions.setMaximumFractionDigits(2);
            // Minimum and maximum are both 2, so 12.5 prints as 12.50 in the locale's number
            // format.
            formatTwoFractions.setMinimumFractionDigits(2);

            tvSavedDosage.setText(getString(R.string.saved_dosage_value,
                    formatNoFractions.format(course.getSavedDosage()),
                    formatTwoFractions.format(course.getSavedDosage() / profile.getWeight())));
            tvCureDaysCount.setText(
                    getCorrectDaysCountString(course.getLeftDays()));

            // Only positive stored amounts are shown. A value of 0 or less leaves the field empty,
            // which clears the result line.
            etAccumulated.setText(course.getAccumulatedManual() > 0
                    ? Integer.toString(course.getAccumulatedManual()) : "");

            // A stored time replaces the label only when it is non-empty; otherwise the label
            // keeps its layout text.
            if (course.getFirstNotify() != null && !course.getFirstNotify().equals("")) {
                tvFirstNotification.setText(course.getFirstNotify());
            }
            if (course.getSecondNotify() != null && !course.getSecondNotify().equals("")) {
                tvSecondNotification.setText(course.getSecondNotify());
            }
        }

        this.presenter = new CourseNotificationsFragmentPresenter(
                getActivity(), this, preferences);
        presenter.create();
    }

    /**
     * Picks one of three strings from the last digits. Values of 11 to 19 modulo 100 use
     * days_count_0_5_9. Otherwise a last digit of 1 uses days_count_1 and a last digit of 2 to 4
     * uses days_count_2_4. For example, 21 gives days_count_1, 12 gives days_count_0_5_9, 23 gives
     * days_count_2_4 and 25 gives days_count_0_5_9.
     */
    private String getCorrectDaysCountString(int daysNumber) {
        int mod_100 = daysNumber % 100;
        if (mod_100 > 10 && mod_100 < 20)
            return getString(R.string.days_count_0_5_9, daysNumber);

        int mod_10 = daysNumber % 10;
        if (mod_10 == 1)
            return getString(R.string.days_count_1, daysNumber);
        else if (mod_10 > 1 && mod_10 < 5)
            return getString(R.string.days_count_2_4, daysNumber);
        else
            return getString(R.string.days_count_0_5_9, daysNumber);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String text = s.toString();
                if (text.equals("")) {
                    tvAccumulatedResult.setText("");
                } else if (!text.equals("")) {
                    // Non-numeric text, or a value beyond the int range, throws and lands in the
                    // catch, which clears the result.
                    int value = Integer.valueOf(text);
                    if (value > 0) {
                        // Uses float division, so typing 1500 with a weight of 60 gives 25.00.
                        tvAccumulatedResult.setText(getString(R.string.accumulateded_dosage_value,
                                formatTwoFractions.format((float) value / weight)));
                    } else {
                        tvAccumulatedResult.setText("");
                    }
                }
            } catch (Exception e) {
                tvAccumulatedResult.setText("");
                Timber.e(e);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @SuppressWarnings("unused")
    void tvFirstNotificationClicked() {
        DateTime time;
        try {
            // Label text that is not in HH:mm form fails to parse, and the picker then starts at
            // the current time.
            Date date = new SimpleDateFormat("HH:mm")
                    .parse(tvFirstNotification.getText().toString());
            time = new DateTime(date);
        } catch (Exception e) {
            time = DateTime.now();
        }
        CustomTimePickerDialog dialog = CustomTimePickerDialog_
                .builder()
                .time(time)
                .build();
        // The chosen time is written back as HH:mm, the same form parsed above, so reopening the
        // picker starts from it.
        dialog.setOnTimeSelectedListener(dateTime -> {
            tvFirstNotification.setText(DateTimeFormat.forPattern("HH:mm").print(dateTime));
        });
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * Same flow as the first notification, applied to the second label.
     */
    @SuppressWarnings("unused")
    void tvSecondNotificationClicked() {
        DateTime time;
        try {
            Date date = new SimpleDateFormat("HH:mm")
                    .parse(tvSecondNotification.getText().toString());
            time = new DateTime(date);
        } catch (Exception e) {
            time = DateTime.now();
        }
        CustomTimePickerDialog dialog = CustomTimePickerDialog_
                .builder()
                .time(time)
                .build();
        dialog.setOnTimeSelectedListener(dateTime -> {
            tvSecondNotification.setText(DateTimeFormat.forPattern("HH:mm").print(dateTime));
        });
        dialog.show(getFragmentManager(), "tag");
    }

    @SuppressWarnings("unused")
    void btnFirstNotificationClearClicked() {
        tvFirstNotification.setText(getString(R.string.first_notification));
    }

    @SuppressWarnings("unused")
    void btnSecondNotificationClearClicked() {
        tvSecondNotification.setText(getString(R.string.second_notification));
    }

    @SuppressWarnings("unused")
    void tvReadyClicked() {
        try {
            String accumulated = etAccumulated.getText().toString();
            String firstNotify = tvFirstNotification.getText().toString();
            String secondNotify = tvSecondNotification.getText().toString();

            // The presenter receives the raw label texts, which may still be the default strings
            // rather than times.
            presenter.updateCourse(accumulated, firstNotify, secondNotify);
        } catch (Exception e) {
            // Any failure while reading or submitting is logged, and completion is still reported
            // to the listener.
            Timber.e(e);
            onComplete();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToastMessage(String msg) {

    }

    @Override
    public void showCourse(Course course) {
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    public interface CureNotificationsFragmentListener {
        void onCompleted();
    }
}
