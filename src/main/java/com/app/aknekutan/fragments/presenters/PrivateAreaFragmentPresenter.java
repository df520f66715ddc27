/*
 * Presents the private area: the cached profile, the current course, navigation to profile, doctor
 * and analysis screens, and account deletion. Profile data comes only from the preference-backed
 * Cache, while create() also fetches the course from the server and stores it there. Every call
 * into the view is guarded by isReady(), so replies that arrive after the fragment is gone are
 * dropped. The profile screen is opened for a result, and onProfileRequest redraws the profile
 * from the cache when it returns.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.AnalysisListActivity_;
import com.app.aknekutan.activities.DoctorProfileActivity_;
import com.app.aknekutan.activities.ProfileActivity_;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.DeleteAccountRequest;
import com.app.aknekutan.network.requests.GetCourseRequest;
import com.app.aknekutan.utils.Cache;

public class PrivateAreaFragmentPresenter implements Presenter {

    public interface View {

        /**
         * Checked before every view call, since network callbacks can arrive after the fragment
         * has gone.
         */
        boolean isReady();

        void showProfile(Profile profile);

        void showCourse(Course course);

        void showDeleteAccount();
    }

    /**
     * Request code for the profile screen; the fragment must match it to call onProfileRequest.
     */
    public static final int REQUEST_PROFILE = 101;

    private Context context;
    private View view;
    private Cache cache;

    public PrivateAreaFragmentPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        cache = new Cache(preferences);
    }

    @Override
    public void create() {

        if (view.isReady()) {
            view.showProfile(cache.getProfile());
        }

        // Runs even when the view is not ready, so the course still reaches the cache.
        doGetCourseRequest();
    }

    private void doGetCourseRequest() {

        // Without a cached user no request is made and the course shown comes only from resume().
        if (cache.getUser() != null) {
            new GetCourseRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<Course>() {
                @Override
                public void onSuccess(Course course) {

                    // Saved before the readiness check, so resume() can show the course later even
                    // if the view was not ready now.
                    cache.saveCourse(course);

                    if (view.isReady()) {
                        view.showCourse(course);
                    }
                }

                // The code-only failure does nothing; only the variant with a message falls back
                // to the cached course.
                @Override
                public void onFailure(int errorCode) {

                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                    if (view.isReady()) {
                        view.showCourse(cache.getCourse());
                    }
                }
            }).execute();
        }
    }

    /**
     * Redraws from the cache, which may be null before the first successful course request.
     */
    @Override
    public void resume() {

        if (view.isReady()) {
            view.showCourse(cache.getCourse());
        }
    }

    public void profileClicked(Fragment fragment) {

        // Started from the fragment so the result comes back to it under REQUEST_PROFILE.
        ProfileActivity_.intent(fragment).startForResult(REQUEST_PROFILE);
    }

    public void onProfileRequest() {
        if (view.isReady()) {
            view.showProfile(cache.getProfile());
        }
    }

    public void doctorClicked() {

        DoctorProfileActivity_.intent(context).start();
    }

    public void analysisClicked() {

        AnalysisListActivity_.intent(context).start();
    }

    /**
     * Uses the cached user's token without a null check, unlike doGetCourseRequest.
     */
    public void accountDelete() {
        new DeleteAccountRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (view.isReady()) {
                    view.showDeleteAccount();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Both failure variants show the same generic server error toast and ignore the
                // code and message.
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }
}
