/*
 * Shows the user's current treatment course as a progress ring, daily dosage, saved dosage in
 * total and per body weight, and remaining days. initialize() runs once the views are bound. It
 * fills in placeholder values, shows buttons according to the launch flags, and then hands control
 * to CourseInfoActivityPresenter. The presenter answers through the View callbacks: showLoading
 * and hideLoading, showCourse, the empty-course layout, and enableEditState. Starting or changing
 * a course opens the course input screen for a result, and an OK result asks the presenter to
 * reload.
 */
package com.app.aknekutan.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.CourseInfoActivityPresenter;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.MyFont;
import com.lylc.widget.circularprogressbar.CircularProgressBar;

import java.text.NumberFormat;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CourseInfoActivity extends BaseToolbarActivity
    implements CourseInfoActivityPresenter.View {

  /**
   * Results for this request code come back through onCourseRequest.
   */
  private static final int REQUEST_COURSE = 11;

  /**
   * Results for this code go to onSurveyRequest, which shows the empty-course layout whatever the
   * result code is.
   */
  public static final int REQUEST_SURVEY = 12;

  CircularProgressBar circularProgressBar;
  TextView tvCureProgress;
  TextView tvDailyDosage;
  TextView tvSavedDosage;
  TextView tvCureDaysCount;

  TextView tvChangeCourse;
  TextView tvStopCourse;
  TextView tvNext;

  LinearLayout layoutEmptyCourse;
  TextView tvBeginCourseText;
  TextView tvCourseInfoText;

  Preferences_ preferences;

  /**
   * Filled from intent extras before the views are bound. In initialize it can only make the
   * change and stop buttons visible; false leaves the layout's own visibility.
   */
  boolean buttonsChangeStopEnabled;

  boolean buttonNextEnabled;

  private CourseInfoActivityPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar()
        .setTitle(R.string.cure_data_screen_title);
    getSupportActionBar()
        .setDisplayHomeAsUpEnabled(true);
  }

  /**
   * Runs after the view fields are assigned. The zero placeholders keep the screen from showing
   * blanks until showCourse arrives. The progress dialog is built before presenter.create(), so
   * showLoading and hideLoading have a dialog to act on.
   */
  void initialize() {
    DateTimeFormatter dtf = DateTimeFormat.forPattern("d MMMM yyyy");

    tvCureProgress.setText(getString(R.string.cure_progress_values, "0", ""));

    tvDailyDosage.setText(getString(R.string.cure_count, "0"));

    tvSavedDosage.setText(getString(R.string.saved_dosage_value, "0", "0"));

    tvCureDaysCount.setText(getString(R.string.days_count_0_5_9, 0));

    Typeface fontLight = MyFont.get(this, "fonts/roboto_light.ttf");
    tvBeginCourseText.setTypeface(fontLight);
    tvCourseInfoText.setTypeface(fontLight);

    if (buttonsChangeStopEnabled) {
      tvChangeCourse.setVisibility(View.VISIBLE);
      tvStopCourse.setVisibility(View.VISIBLE);
    }

    if (buttonNextEnabled) {
      tvNext.setVisibility(View.VISIBLE);
    }

    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));

    presenter = new CourseInfoActivityPresenter(this, this, preferences);
    presenter.create();
  }

  private ProgressDialog progressDialog;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  void tvChangeCourseClicked() {
    CourseInputActivity_.intent(this)
        .isEditModeEnabled(true)
        .startForResult(REQUEST_COURSE);
  }

  void tvStopCourseClicked() {
    // Only the "yes" button calls into the presenter; "no" just closes the dialog, and the course
    // stays as it is.
    new AlertDialog.Builder(this)
        .setTitle(R.string.really_want_delete_course)
        .setPositiveButton(R.string.yes, (dialog, which) -> presenter.stopCourseClicked())
        .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
        .show();
  }

  void tvNextClicked() {
    // Hands RESULT_OK back to whichever screen launched this one for a result.
    setResult(RESULT_OK);
    finish();
  }

  void btnStartCourseClicked() {
    CustomApplication.analytics.startCourse();
    CourseInputActivity_.intent(this)
        .isEditModeEnabled(true)
        .startForResult(REQUEST_COURSE);
  }

  void onCourseRequest(int resultCode, Intent data) {
    // Any other result, such as a cancelled edit, leaves the displayed course unchanged.
    if (resultCode == RESULT_OK) {
      presenter.onCourseUpdate();
    }
  }

  void onSurveyRequest(int resultCode) {
    showEmptyCourseScreen();
  }

  @Override
  public void showLoading() {
    progressDialog.show();
  }

  @Override
  public void hideLoading() {
    // The check keeps dismiss from being called on a dialog that is not on screen.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void showCourse(Course course) {
    // Two fixed decimals, so a daily dosage of 12.5 prints as "12.50", using the default locale's
    // separator.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);

    DateTimeFormatter dtf = DateTimeFormat.forPattern("d MMMM yyyy");

    // The start date is multiplied by 1000 to get the milliseconds the formatter expects; the long
    // literal makes the product a long.
    tvCureProgress.setText(getString(
        R.string.cure_progress_values,
        course.getCourseDay() + "",
        dtf.print(course.getDateStartManual() * 1000L)));

    tvDailyDosage.setText(getString(R.string.cure_count, nf.format(course.getDailyDosage())));

    Profile profile = new Cache(preferences).getProfile();

    // The total saved dosage is shown with no decimals, and the per-weight value with two. For
    // example, a saved dosage of 900 and a weight of 60 print "900" and "15.00".
    NumberFormat f = NumberFormat.getInstance();
    f.setMaximumFractionDigits(0);
    f.setMinimumFractionDigits(0);
    tvSavedDosage.setText(getString(
        R.string.saved_dosage_value,
        f.format(course.getSavedDosage()),
        nf.format(course.getSavedDosage() / profile.getWeight())
    ));

    tvCureDaysCount.setText(getCorrectDaysCountString(course.getLeftDays()));

    // The cast drops the fraction, so 66.7% shows as 66.
    int percent = (int) calcCourseProgress(course);
    circularProgressBar.setProgress(percent);
    circularProgressBar.setTitle(percent + "%");
  }

  // Picks the plural form of the days string from the last digits of the number.
  private String getCorrectDaysCountString(int days) {
    // The numbers 11 to 19 at the end always take the 0_5_9 form; otherwise the last digit
    // decides. So 12 and 111 give 0_5_9, 21 gives 1, and 23 gives 2_4. Negative values give a
    // negative remainder and fall to the default.
    if ((days % 100 > 10) && (days % 100 < 20)) {
      return getString(R.string.days_count_0_5_9, days);
    } else {
      switch (days % 10) {
        case 1:
          return getString(R.string.days_count_1, days);
        case 2:
        case 3:
        case 4:
          return getString(R.string.days_count_2_4, days);
        default:
          return getString(R.string.days_count_0_5_9, days);
      }
    }
  }

  private float calcCourseProgress(Course course) {
    // The saved dosage as a percentage of the full course dose, capped at 100. For example, 45 of
    // 90 gives 50, and 120 of 90 gives 100.
    return Math.min((course.getSavedDosage() * 100.0f / course.getCourseDose()), 100.0f);
  }

  @Override
  public void showToastMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void showEmptyCourseScreen() {
    layoutEmptyCourse.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideEmptyCourseScreen() {
    // INVISIBLE rather than GONE, so the empty layout keeps its space in the screen layout.
    layoutEmptyCourse.setVisibility(View.INVISIBLE);
  }

  @Override
  public void enableEditState(boolean state) {
    // The two states are mutually exclusive: editing shows change and stop and hides next, and the
    // non-editing state does the reverse.
    tvChangeCourse.setVisibility(state ? View.VISIBLE : View.GONE);
    tvStopCourse.setVisibility(state ? View.VISIBLE : View.GONE);
    tvNext.setVisibility(state ? View.GONE : View.VISIBLE);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.activity_course_info;
  }
}
