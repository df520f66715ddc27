/*
 * Drives a doctor-selection screen. On create it shows or hides a tutorial based on a stored flag,
 * then loads the doctor list with the cached user's access token, reporting loading, empty-list
 * and error states through View. City and workplace pickers are started for a result, and the
 * workplace picker is passed the city that came back through onCityRequest. A tapped doctor is
 * held until next is pressed; it is then cached, written into the cached profile and sent to the
 * server, and fromAlertDialog decides whether the screen finishes or course input opens.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.CityListActivity_;
import com.app.aknekutan.activities.CourseInputActivity_;
import com.app.aknekutan.activities.WorkplaceListActivity_;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.Workplace;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetDoctorListRequest;
import com.app.aknekutan.network.requests.UpdateProfileRequest;
import com.app.aknekutan.utils.Cache;

import java.util.List;

public class SelectDoctorActivityPresenter implements Presenter {
    /**
     * These are distinct request codes for the city, workplace and course screens started from
     * here, so that each returned result can be told apart.
     */
    public static final int REQUEST_CITY = 10000;
    public static final int REQUEST_WORKPLACE = 10001;
    public static final int REQUEST_COURSE = 10002;

    /**
     * The context is cast to Activity in several places, so it must be an Activity.
     */
    private View view;
    private Context context;
    /**
     * This stays null until onCityRequest stores a city, and workplaceClicked refuses to open the
     * workplace list while it is null.
     */
    private City selectedCity;
    /**
     * This stays null until a doctor is tapped, and nextClicked branches on it.
     */
    private Doctor selectedDoctor;
    private Preferences_ preferences;

    public SelectDoctorActivityPresenter(Context context,
                                         View view,
                                         Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
    }

    @Override
    public void create() {
        // The tutorial flag is only read here; this presenter never changes it.
        if (preferences.isAddDoctorTutorialEnabled().get()) {
            view.showTutorial();
        } else {
            view.hideTutorial();
        }
        // The list is loaded once per create, after the tutorial state is set.
        doGetDoctorListRequest();
    }

    @Override
    public void destroy() {
    }

    private void doGetDoctorListRequest() {
        view.showLoading();

        // The Cache is built over the same preferences as every other step, and the user it
        // returns is dereferenced directly, so a cached user with a token must exist.
        Cache cache = new Cache(preferences);
        User user = cache.getUser();

        new GetDoctorListRequest(context, user.getAccessToken(), new ResponseCallback<List<Doctor>>() {
            @Override
            public void onSuccess(List<Doctor> response) {
                // Both the success and failure paths hide the loading state that was shown before
                // the request.
                view.hideLoading();

                // An empty response shows a message instead of a list. A non-empty one hides that
                // message so the list is shown alone.
                if (response.size() == 0) {
                    view.showEmptyDoctorListMessage();
                } else {
                    view.hideEmptyDoctorListMessage();
                    view.showDoctors(response);
                }
            }

            @Override
            public void onFailure(int code) {
                view.hideLoading();

                // A code of 0 is treated as having no connection; any other code is reported as a
                // server error.
                if (code == 0) {
                    view.showErrorMessage(context.getString(R.string.no_internet));
                } else {
                    view.showErrorMessage(context.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        }).execute();
    }

    public void cityClicked() {
        CityListActivity_.intent(context).startForResult(REQUEST_CITY);
    }

    public void workplaceClicked() {
        // A workplace list belongs to one city, so without a chosen city the user is asked to pick
        // one first.
        if (selectedCity == null) {
            view.showErrorMessage(context.getString(R.string.choose_city));
        } else {
            WorkplaceListActivity_.intent(context).city(selectedCity).startForResult(REQUEST_WORKPLACE);
        }
    }

    public void onCityRequest(Intent data) {
        // Each returned city replaces the earlier selection and is shown at once.
        selectedCity = data.getParcelableExtra("city");
        view.showCity(selectedCity);
    }

    public void onWorkplaceRequest(Intent data) {
        // The key is the same constant WorkplaceListActivityPresenter uses to put the result, so
        // both sides stay in step. The workplace is only shown, not stored in a field.
        Workplace workplace = data.getParcelableExtra(WorkplaceListActivityPresenter.EXTRA_WORKPLACE);
        view.showWorkplace(workplace);
    }

    public void doctorClicked(Doctor doctor) {
        // Tapping only records the choice, and later taps overwrite it. Nothing is sent to the
        // server until nextClicked.
        selectedDoctor = doctor;
    }

    /**
     * Choosing a doctor is optional. With none chosen, a call from the dialog finishes without
     * setting a result, and any other call goes straight to course input. With a doctor chosen,
     * navigation waits for the profile update to succeed.
     */
    public void nextClicked(boolean fromAlertDialog) {
        if (selectedDoctor != null) {

            Cache cache = new Cache(preferences);
            cache.saveDoctor(selectedDoctor);

            User user = cache.getUser();
            // The cached profile is changed in place before the request is sent, and it is
            // dereferenced directly, so one must already be cached.
            Profile profile = cache.getProfile();
            profile.setDoctorId(selectedDoctor.getId());

            doUpdateProfileRequest(user.getAccessToken(), profile, fromAlertDialog);
        } else {
            if (fromAlertDialog) {
                ((Activity) context).finish();
            } else {
                CourseInputActivity_.intent(context).startForResult(REQUEST_COURSE);
            }
        }
    }

    /**
     * fromAlertDialog is final so that the anonymous callback can read it after the request
     * returns.
     */
    private void doUpdateProfileRequest(String accessToken, Profile profile, final boolean fromAlertDialog) {
        view.showLoading();

        new UpdateProfileRequest(context, accessToken, profile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                view.hideLoading();

                Cache cache = new Cache(preferences);
                // The profile the server returns replaces the cached one.
                cache.saveProfile(response);

                CustomApplication.analytics.requestDoctor();

                // From the dialog, RESULT_OK tells the opening screen that a doctor was set before
                // this one finishes. Otherwise the flow moves on to course input.
                if (fromAlertDialog) {
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                } else {
                    CourseInputActivity_.intent(context).startForResult(REQUEST_COURSE);
                }
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onFailure(int code, String message) {
                view.hideLoading();

                // Here a code of 0 opens a no-internet dialog rather than a plain message; other
                // codes show the server error text.
                if (code == 0) {
                    view.showNoInternetDialog();
                } else {
                    view.showErrorMessage(context.getString(R.string.server_error));
                }
            }
        }).execute();
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    /**
     * This is implemented by the screen; the presenter calls it to change what is displayed.
     */
    public interface View {
        void showLoading();

        void hideLoading();

        void showErrorMessage(String message);

        void showEmptyDoctorListMessage();

        void hideEmptyDoctorListMessage();

        void showDoctors(List<Doctor> doctors);

        void showCity(City city);

        void showWorkplace(Workplace workplace);

        void showTutorial();

        void hideTutorial();

        void showNoInternetDialog();
    }
}
