/*
 * Saves the user's course settings, three strings, to the server and caches the result. When the
 * cache holds no course it creates one with a POST; otherwise it updates with a PUT, and a PUT
 * that fails with status 404 falls back to a POST with the same values. Every success stores the
 * returned course in the cache and tells the view it is complete, so the next call takes the PUT
 * path. Failures only hide the loader.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostCourseRequest;
import com.app.aknekutan.network.requests.PutCourseRequest;
import com.app.aknekutan.utils.Cache;

import timber.log.Timber;

public class CourseNotificationsFragmentPresenter implements Presenter {

    private Context context;
    private View view;
    private Preferences_ preferences;
    private Cache cache;


    public CourseNotificationsFragmentPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;

        cache = new Cache(preferences);
    }

    @Override
    public void create() { }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }


    public void updateCourse(final String acceptanceDate, final String aknecutanTime, final String courseTime) {
        Timber.d("UPDATE COURSE: %s", acceptanceDate);
        view.showLoading();

        // The cached user supplies the access token for whichever request runs, including the
        // fallback POST, which captures it through this final local.
        final User user = cache.getUser();
        // The cached course, not the server, decides between create and update. For example, with
        // nothing cached the first call posts, its success caches the course, and a second call
        // then puts.
        if (cache.getCourse() == null) {
            PostCourseRequest request = new PostCourseRequest(context, user.getAccessToken(), acceptanceDate, aknecutanTime, courseTime, new ResponseCallback<Course>() {
                @Override
                public void onSuccess(Course course) {
                    // The course is cached before the view hears of completion, so anything the
                    // view does in onComplete already sees the new course.
                    cache.saveCourse(course);
                    view.hideLoading();
                    view.onComplete();
                }

                @Override
                public void onFailure(int status, String message) {
                    view.hideLoading();
                }

                @Override
                public void onFailure(int status) {
                    view.hideLoading();
                }
            });
            request.execute();

        } else {
            PutCourseRequest request = new PutCourseRequest(context, user.getAccessToken(), acceptanceDate, aknecutanTime, courseTime, new ResponseCallback<Course>() {
                @Override
                public void onSuccess(Course course) {
                    cache.saveCourse(course);
                    view.hideLoading();
                    view.onComplete();
                }

                @Override
                public void onFailure(int status, String message) {
                    // Any status other than 404 stops after hiding the loader, with no message
                    // shown; only the 404 case retries.
                    view.hideLoading();
                    // Course is missing on the server, create it instead
                    if (status == 404) {
                        PostCourseRequest request = new PostCourseRequest(context, user.getAccessToken(), acceptanceDate, aknecutanTime, courseTime, new ResponseCallback<Course>() {
                            @Override
                            public void onSuccess(Course course) {
                                cache.saveCourse(course);
                                view.hideLoading();
                                view.onComplete();
                            }

                            @Override
                            public void onFailure(int status, String message) {
                                view.hideLoading();
                            }

                            @Override
                            public void onFailure(int status) {
                                view.hideLoading();
                            }
                        });
                        request.execute();
                    }
                }

                @Override
                public void onFailure(int status) {
                    view.hideLoading();
                }
            });
            request.execute();
        }
    }



    public interface View {
        void showToastMessage(String message);
        void showLoading();
        void hideLoading();
        void showCourse(Course course);
        void onComplete();
    }
}
