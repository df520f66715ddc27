/*
 * Shows the user's current treatment course, lets the user stop it, and offers a survey
 * afterwards. create shows an empty screen when no course is cached; otherwise it fetches the
 * course from the server and caches it. When that fetch fails, the cached course is shown first,
 * then a 404 clears it and shows the empty screen while other failures show a toast.
 * stopCourseClicked deletes the course on the server, clears the cache and opens a dialog leading
 * to the survey. onCourseUpdate computes progress from the cached course and stops the course once
 * progress exceeds 100.
 */
package com.app.aknekutan.activities.presenters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.SurveyActivity_;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.DeleteCourseRequest;
import com.app.aknekutan.network.requests.GetCourseRequest;
import com.app.aknekutan.utils.Cache;

public class CourseInfoActivityPresenter implements Presenter {

    public interface View {
        void showEmptyCourseScreen();

        void hideEmptyCourseScreen();

        void showLoading();

        void hideLoading();

        void showCourse(Course course);

        void showToastMessage(String message);

        void enableEditState(boolean enabled);
    }

    private Context context;
    private View view;

    private Cache cache;

    public CourseInfoActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.cache = new Cache(preferences);
    }

    @Override
    public void create() {
        // Without a cached course no request is made, so only a course already known locally is
        // refreshed from the server.
        if (cache.getCourse() == null) {
            view.showEmptyCourseScreen();
        } else {
            doGetCourseRequest();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    private void doGetCourseRequest() {
        view.showLoading();
        User user = cache.getUser();
        new GetCourseRequest(context, user.getAccessToken(), new ResponseCallback<Course>() {
            @Override
            public void onSuccess(Course course) {
                cache.saveCourse(course);
                view.hideLoading();
                view.showCourse(course);
            }

            @Override
            public void onFailure(int responseCode) {

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                view.hideLoading();
                // The cached course is shown before the error handling, so the screen keeps data
                // on no-connection or other errors. For a 404, the empty screen then replaces it.
                if (cache.getCourse() != null) {
                    view.showCourse(cache.getCourse());
                }
                // Response code 0 means no connection. 404 means the course no longer exists, and
                // the server's own message is preferred over the generic text when it is not
                // empty.
                if (responseCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else if (responseCode == 404) {
                    cache.removeCourse();
                    view.showEmptyCourseScreen();
                } else if (!errorMessage.isEmpty()) {
                    view.showToastMessage(errorMessage);
                } else {
                    view.showToastMessage(context.getString(R.string.server_error));
                }
            }
        }).execute();
    }

    public void stopCourseClicked() {
        view.showLoading();
        // The analytics event is sent before the request, so it is recorded even if the deletion
        // fails.
        CustomApplication.analytics.stopCourse();
        new DeleteCourseRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer serverResponse) {
                view.hideLoading();
                cache.removeCourse();
                view.showEmptyCourseScreen();
                view.showToastMessage(context.getString(R.string.course_stopped));
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.course_completed)
                        .setPositiveButton(R.string.get_anketa, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CustomApplication.analytics.startQuestioning();
                                // Opens the survey flagged as being for a cancelled course.
                                SurveyActivity_.intent(context).showSurveyForCanceledCourse(true).start();
                            }
                        });
                builder.show();
            }

            @Override
            public void onFailure(int responseCode) {
                view.hideLoading();
            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                view.hideLoading();
            }
        }).execute();
    }

    public void onCourseUpdate() {
        // Reads the cached course, so a course must be cached before this is called.
        float progress = calcCourseProgress(cache.getCourse());
        // The comparison is strict: exactly 100 keeps the course running and shows it with editing
        // turned off.
        if (progress > 100) {
            stopCourseClicked();
        } else {
            view.hideEmptyCourseScreen();
            view.showCourse(cache.getCourse());
            view.enableEditState(false);
        }
    }

    private float calcCourseProgress(Course course) {
        // Saved dosage as a percentage of the full course dose. Example: saved 150 and course dose
        // 120 give 15000 / 120 = 125, which is above 100, so onCourseUpdate stops the course.
        return course.getSavedDosage() * 100 / course.getCourseDose();
    }

    /**
     * Re-shows the cached course without the progress check or any change to the edit state.
     */
    public void updateCourse() {
        view.hideEmptyCourseScreen();
        view.showCourse(cache.getCourse());
    }
}
