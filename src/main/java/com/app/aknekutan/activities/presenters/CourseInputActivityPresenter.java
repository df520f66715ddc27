/*
 * Drives the course input screen: it fills the view from the cached profile and course, checks
 * weight and pill counts, and saves the course through the server. Saving runs in order: if the
 * weight changed, the profile is updated first, then a course is created with POST when none is
 * cached or updated with PUT, and a PUT that fails with 404 retries as a POST. The profile field
 * is set in create() and read by nextClicked() and updateCourse(), so create() must run before
 * them. nextClicked() ends by opening the course notifications screen, while updateCourse() stays
 * on this screen and only shows the new daily dosage.
 */
package com.app.aknekutan.activities.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostCourseRequest;
import com.app.aknekutan.network.requests.PutCourseRequest;
import com.app.aknekutan.network.requests.UpdateProfileRequest;
import com.app.aknekutan.utils.Cache;

import java.util.Date;

import timber.log.Timber;

public class CourseInputActivityPresenter implements Presenter {

    private Context context;
    private Cache cache;
    private View view;
    /**
     * Profile loaded in create(); its weight is changed in place before the server confirms it,
     * and it is reloaded from the cache when the update fails.
     */
    private Profile profile;
    /**
     * Kept so the survey-completed flag can be cleared after each course save.
     */
    private Preferences_ preferences;
    /**
     * Set by the screen before saving and read by handleCourse when choosing how to save the
     * course.
     */
    private boolean isEditModeEnabled;

    public CourseInputActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
        cache = new Cache(preferences);
    }

    public void setEditModeEnabled(boolean isEditModeEnabled) {
        this.isEditModeEnabled = isEditModeEnabled;
    }

    @Override
    public void create() {
        // The profile may be missing from the cache, in which case no weight is shown.
        profile = cache.getProfile();
        if (profile != null) {
            view.showWeight(profile.getWeight());
        }
        Course course = cache.getCourse();
        if (course != null) {
            view.showDailyDosage(course.getDailyDosage());
            // The manual start date is stored in seconds and Date takes milliseconds, so 1,500
            // becomes 1,500,000 ms; the 1000L factor keeps the product in long arithmetic. A value
            // of 0 or less means no manual date, so today is shown.
            view.showStartDate(course.getDateStartManual() > 0
                    ? new Date(course.getDateStartManual() * 1000L)
                    : new Date());
        } else {
            view.showStartDate(new Date());
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: weight 0 shows choose_weight,
     * weight 7 shows weight_less_10kg, and weight 70 with 0 and 0 pills shows alert_nil_pills.
     * Only input that passes all three reaches the server.
     */
    public void nextClicked(int weight, final int count8Mg, final int count16Mg, final Date startDate) {
        if (weight <= 0) {
            view.showErrorMessage(context.getString(R.string.choose_weight));
            return;
        } else if (weight < 10) {
            view.showErrorMessage(context.getString(R.string.weight_less_10kg));
            return;
        } else if (count8Mg + count16Mg == 0) {
            view.showErrorMessage(context.getString(R.string.alert_nil_pills));
            return;
        }
        // A changed weight is written into the profile and sent before the course; an unchanged
        // weight goes straight to the course request, so loading is shown here rather than in
        // doUpdateProfileRequest.
        if (profile.getWeight() != weight) {
            profile.setWeight(weight);
            doUpdateProfileRequest(count8Mg, count16Mg, startDate);
        } else {
            view.showLoading();
            handleCourse(count8Mg, count16Mg, startDate);
        }
    }


    private void doUpdateProfileRequest(final int count8Mg, final int count16Mg, final Date startDate) {
        view.showLoading();
        User user = cache.getUser();
        new UpdateProfileRequest(context, user.getAccessToken(), profile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                // The server's profile replaces the local one in both the cache and the field,
                // then the course is saved with the same arguments.
                cache.saveProfile(response);
                profile = response;
                handleCourse(count8Mg, count16Mg, startDate);
            }

            @Override
            public void onFailure(int errorType, String message) {
                // Reloading from the cache drops the weight that nextClicked set but the server
                // did not accept; the course is not saved.
                profile = cache.getProfile();
                view.hideLoading();
            }

            @Override
            public void onFailure(int errorType) {
                profile = cache.getProfile();
                view.hideLoading();
            }
        }).execute();
    }

    /**
     * Picks POST when no course is cached and PUT when one is; the same choice is made whether or
     * not edit mode is on.
     */
    private void handleCourse(final int count8Mg, final int count16Mg, final Date startDate) {
        final Course course = cache.getCourse();
        if (isEditModeEnabled) {
            if (course == null) {
                doPostCourseRequest(count8Mg, count16Mg, startDate);
            } else {
                doPutCourseRequest(count8Mg, count16Mg, startDate);
            }
        } else {
            if (course == null) {
                doPostCourseRequest(count8Mg, count16Mg, startDate);
            } else {
                doPutCourseRequest(count8Mg, count16Mg, startDate);
            }
        }
    }

    private void doPostCourseRequest(final int count8Mg, final int count16Mg, final Date startDate) {
        User user = cache.getUser();
        new PostCourseRequest(context, user.getAccessToken(), count8Mg, count16Mg, startDate, new ResponseCallback<Course>() {
            @Override
            public void onSuccess(Course response) {
                // Each successful save clears the survey-completed flag before the course is
                // cached and the notifications screen opens.
                preferences.edit().isSurveyCompleted().put(false).apply();
                cache.saveCourse(response);
                view.hideLoading();
                view.showCourseNotificationsScreen(response);
            }

            @Override
            public void onFailure(int errorType, String message) {
                view.hideLoading();
                // Only a non-empty server message is shown; otherwise the loading indicator just
                // hides.
                if (!message.isEmpty()) {
                    view.showErrorMessage(message);
                }
            }

            @Override
            public void onFailure(int errorType) {
                view.hideLoading();
            }
        }).execute();
    }

    private void doPutCourseRequest(final int count8Mg, final int count16Mg, final Date startDate) {
        User user = cache.getUser();
        new PutCourseRequest(context, user.getAccessToken(), count8Mg, count16Mg, startDate, new ResponseCallback<Course>() {
            @Override
            public void onSuccess(Course response) {
                preferences.edit().isSurveyCompleted().put(false).apply();
                cache.saveCourse(response);
                view.hideLoading();
                view.showCourseNotificationsScreen(response);
            }

            @Override
            public void onFailure(int errorType, String message) {
                view.hideLoading();
                // A 404 is taken to mean the server has no course to update, so the same values
                // are posted as a new course and doPostCourseRequest's callbacks finish the flow.
                if (errorType == 404) {
                    doPostCourseRequest(count8Mg, count16Mg, startDate);
                } else {
                    if (!message.isEmpty()) {
                        view.showErrorMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(int errorType) {
                view.hideLoading();
            }
        }).execute();
    }

    /**
     * Saves weight and course without the checks in nextClicked and without leaving the screen:
     * loading is shown once here and hidden by the last request in the chain. A changed weight
     * goes to the server first, and the course is saved only if that succeeds.
     */
    public void updateCourse(final int count8Mg, final int count16Mg, final int weight, final Date startDate) {
        Timber.d("UPDATE COURSE: " + count8Mg + ", " + count16Mg + ", " + weight);
        view.showLoading();
        if (profile.getWeight() != weight) {
            profile.setWeight(weight);
            new UpdateProfileRequest(context, cache.getUser().getAccessToken(), profile, new ResponseCallback<Profile>() {
                @Override
                public void onSuccess(Profile response) {
                    cache.saveProfile(response);
                    // Unlike doUpdateProfileRequest, the profile field keeps the locally changed
                    // object rather than the server response.
                    handleCourseUpdate(count8Mg, count16Mg, startDate);
                }

                @Override
                public void onFailure(int errorType, String message) {
                    // Restores the cached profile so the rejected weight is not kept in memory.
                    profile = cache.getProfile();
                    view.hideLoading();
                    view.showErrorMessage(message);
                }

                @Override
                public void onFailure(int errorType) {
                    profile = cache.getProfile();
                    view.hideLoading();
                    view.showErrorMessage(context.getString(R.string.server_error));
                }
            }).execute();
        } else {
            handleCourseUpdate(count8Mg, count16Mg, startDate);
        }
    }

    /**
     * Posts a new course when none is cached, otherwise puts the cached one, and a 404 on the PUT
     * retries as a POST. Each success caches the course and shows its daily dosage; failures only
     * hide loading, except a non-404 PUT failure with a non-empty message, which is shown.
     */
    private void handleCourseUpdate(final int count8Mg, final int count16Mg, final Date startDate) {
        final User user = cache.getUser();
        final Course course = cache.getCourse();
        if (course == null) {
            new PostCourseRequest(context, user.getAccessToken(), count8Mg, count16Mg, startDate, new ResponseCallback<Course>() {
                @Override
                public void onSuccess(Course response) {
                    cache.saveCourse(response);
                    view.hideLoading();
                    view.showDailyDosage(response.getDailyDosage());
                }

                @Override
                public void onFailure(int errorType, String message) {
                    view.hideLoading();
                }

                @Override
                public void onFailure(int errorType) {
                    view.hideLoading();
                }
            }).execute();
        } else {
            new PutCourseRequest(context, user.getAccessToken(), count8Mg, count16Mg, startDate, new ResponseCallback<Course>() {
                @Override
                public void onSuccess(Course response) {
                    cache.saveCourse(response);
                    view.hideLoading();
                    view.showDailyDosage(response.getDailyDosage());
                }

                @Override
                public void onFailure(int errorType, String message) {
                    view.hideLoading();
                    if (errorType == 404) {
                        new PostCourseRequest(context, user.getAccessToken(), count8Mg, count16Mg, startDate, new ResponseCallback<Course>() {
                            @Override
                            public void onSuccess(Course response) {
                                cache.saveCourse(response);
                                view.hideLoading();
                                view.showDailyDosage(response.getDailyDosage());
                            }

                            @Override
                            public void onFailure(int errorType, String message) {
                                view.hideLoading();
                            }

                            @Override
                            public void onFailure(int errorType) {
                                view.hideLoading();
                            }
                        }).execute();
                    } else {
                        if (!message.isEmpty()) {
                            view.showErrorMessage(message);
                        }
                    }
                }

                @Override
                public void onFailure(int errorType) {
                    view.hideLoading();
                }
            }).execute();
        }

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Screen callbacks; loading is shown before each save chain and hidden in each callback that
     * ends it.
     */
    public interface View {
        void showLoading();

        void hideLoading();

        void showWeight(int weight);

        void showErrorMessage(String message);

        void showCourseNotificationsScreen(Course course);

        void showStartDate(Date date);

        void showDailyDosage(float dosage);
    }
}
