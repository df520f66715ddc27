/*
 * Shows the user's private area: avatar, name, course start date and progress, plus entries for
 * profile, course info, doctor, analysis, settings, password change and account deletion. The
 * widget and preferences fields are filled by PrivateAreaFragment_ before it calls initialize,
 * which builds the avatar image options and creates a presenter that receives this fragment as its
 * view. onResume and the click handlers forward to that presenter, which reports back through
 * showProfile, showCourse and showDeleteAccount. isReady reports whether the fragment is currently
 * attached.
 */
package com.app.aknekutan.fragments;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.ChangePasswordActivity_;
import com.app.aknekutan.activities.CourseInfoActivity_;
import com.app.aknekutan.activities.MainActivity;
import com.app.aknekutan.fragments.presenters.PrivateAreaFragmentPresenter;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.RestClient;
import com.app.aknekutan.utils.Cache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PrivateAreaFragment extends Fragment implements PrivateAreaFragmentPresenter.View {

    ImageView ivAvatar;
    TextView tvName;
    TextView tvCourseProgress;
    TextView tvStartDate;

    Preferences_ preferences;

    private PrivateAreaFragmentPresenter presenter;

    private DisplayImageOptions displayImageOptions;

    /**
     * The presenter is created only here, so onResume relies on this having run first; it does,
     * because view binding precedes resume.
     */
    void initialize() {
        // default avatar will be displayed
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_profile_avatar)
                .showImageOnFail(R.drawable.default_profile_avatar)
                .showImageForEmptyUri(R.drawable.default_profile_avatar)
                .build();

        // The presenter gets the host activity, this fragment as its view and the shared
        // preferences, and create starts it.
        presenter = new PrivateAreaFragmentPresenter(getActivity(), this, preferences);
        presenter.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    void layoutProfileClicked() {
        presenter.profileClicked(this);
    }

    void layoutCourseClicked() {
        // Course info opens with its change and stop buttons enabled.
        CourseInfoActivity_.intent(this)
                .buttonsChangeStopEnabled(true)
                .start();
    }

    void layoutDoctorClicked() {
        presenter.doctorClicked();
    }

    void layoutAnalysisClicked() {
        presenter.analysisClicked();
    }

    /**
     * Casts the host activity, so this entry works only when the fragment sits inside
     * MainActivity; any other host throws ClassCastException.
     */
    void layoutSettingsClicked() {
        ((MainActivity) getActivity()).openSettingsFragment();
    }

    void layoutChangePasswordClicked() {
        ChangePasswordActivity_.intent(getActivity()).start();
    }

    void layoutAccountDeleteClicked() {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(R.layout.dialog_account_delete)
                .setTitle(R.string.delete_account_title)
                .setMessage(R.string.delete_account_message)
                .setPositiveButton(R.string.delete_account_yes, (dialog1, which) -> {presenter.accountDelete();})
                .setNegativeButton(R.string.delete_account_no, (dialog1, which) -> {dialog1.dismiss();})
                .show();

        // The positive button can be fetched only after show(), which is why this follows the
        // builder chain; it starts disabled.
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setEnabled(false);
        CheckBox cbAgree = dialog.findViewById(R.id.cbAgree);
        // The checkbox comes from the dialog_account_delete layout; ticking it enables deletion
        // and unticking disables it again.
        cbAgree.setOnClickListener(v -> ok.setEnabled(cbAgree.isChecked()));
    }

    @Override
    public void showProfile(Profile profile) {
        // The course comes from the local cache, not from the profile; its start time is in
        // seconds, so 1000L turns it into long milliseconds for Joda, e.g. 86400 becomes
        // 86,400,000.
        Course course = new Cache(preferences).getCourse();
        if (course != null) {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy");
            tvStartDate.setText(getString(R.string.course_start_date, fmt.print(1000L * course.getDateStartManual())));

            showCourse(course);
        }

        // A null profile leaves the name and avatar as they were.
        if (profile != null) {
            tvName.setText(profile.getFullName());
            displayAvatar(ivAvatar, profile.getAvatarUrl());
        }
    }

    @Override
    public void showCourse(Course course) {
        if (course != null) {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy");
            // Progress combines today's date in the same day.month.year pattern with the course
            // day number.
            tvCourseProgress.setText(getString(R.string.private_area_course_progress, fmt.print(DateTime.now()), course.getCourseDay()));
        } else {
            // With no course, both course text fields are emptied.
            tvCourseProgress.setText("");
            tvStartDate.setText("");
        }
    }

    @Override
    public void showDeleteAccount() {
        // After deletion the local session is torn down exactly as on logout, ending at the login
        // screen.
        SettingsFragment.logOut(getActivity(), preferences);
    }

    @Override
    public boolean isReady() {
        return isAdded();
    }

    private void displayAvatar(ImageView ivImage, String avatarUrl) {
        // Avatar paths are relative to the REST base URL and joined with a slash.
        String url = RestClient.BASE_URL + "/" + avatarUrl;
        ImageLoader.getInstance().displayImage(url, ivImage, displayImageOptions);
    }

    void onProfileRequest(int resultCode) {
        // resultCode is not passed on, so the presenter reacts the same way whatever the profile
        // screen returned.
        presenter.onProfileRequest();
    }

}
