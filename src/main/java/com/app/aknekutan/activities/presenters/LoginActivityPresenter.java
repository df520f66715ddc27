/*
 * Handles sign-in: it checks the form, logs in, then loads profile, doctor and course one after
 * another before opening the main screen. Each step caches what it gets, and a failed profile or
 * doctor request still moves on to the course request, so the main screen can open with only part
 * of the data cached. The course step ends the chain, and finishing this activity there requires
 * the context to be an Activity. Registration and password reset run as screens for result and
 * open the main screen when they return RESULT_OK.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.RegistrationActivity_;
import com.app.aknekutan.activities.RestorePasswordActivity_;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetCourseRequest;
import com.app.aknekutan.network.requests.GetDoctorRequest;
import com.app.aknekutan.network.requests.GetProfileRequest;
import com.app.aknekutan.network.requests.LoginRequest;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.ValidationUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LoginActivityPresenter implements Presenter {

    /**
     * Request codes for the registration and password reset screens, matched by
     * onRegistrationRequest and onChangePasswordRequest.
     */
    public static final int REQUEST_REGISTRATION = 5000;
    public static final int REQUEST_CHANGE_PASSWORD = 5001;

    private Context context;
    private Cache cache;
    private View view;
    private FirebaseAnalytics firebaseAnalytics;

    public LoginActivityPresenter(Context context, View view, Preferences_ preferences, FirebaseAnalytics firebaseAnalytics) {
        this.context = context;
        this.view = view;
        cache = new Cache(preferences);
        this.firebaseAnalytics  = firebaseAnalytics;
    }

    @Override
    public void create() {
    }

    public void loginClicked(final String email, final String password) {
        if (!isInputCorrect(email, password)) {
            return;
        }
        view.showProgress();
        new LoginRequest(context, email, password, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User response) {
                // Password and user are cached before the profile request, which uses the token
                // from this response; a login event with an empty parameter bundle is then sent to
                // analytics.
                cache.savePassword(password);
                cache.saveUser(response);
                doGetProfileRequest(response.getAccessToken());
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent("login", params);
            }

            @Override
            public void onFailure(int errorType) {
                view.hideProgress();
                // errorType 0 is treated as no connection and gets a dialog; any other code is
                // reported as an invalid account.
                if (errorType != 0) {
                    view.showToastMessage(context.getString(R.string.invalid_account));
                } else {
                    view.showNoInternetDialog();
                }
            }

            @Override
            public void onFailure(int errorType, String message) {
                view.hideProgress();
                // Same split as above, but a non-zero code shows the server's own message.
                if (errorType == 0) {
                    view.showNoInternetDialog();
                } else {
                    view.showToastMessage(message);
                }
            }
        }).execute();
    }

    /**
     * Checks stop at the first failure: an empty email is reported before an empty password, and
     * the email format is tested only when both are filled, so "a@" with no password shows
     * type_password.
     */
    private boolean isInputCorrect(String email, String password) {
        if (email.isEmpty()) {
            view.showToastMessage(context.getString(R.string.type_email));
            return false;
        } else if (password.isEmpty()) {
            view.showToastMessage(context.getString(R.string.type_password));
            return false;
        } else if (!ValidationUtil.isValidEmail(email)) {
            view.showToastMessage(context.getString(R.string.invalid_email));
            return false;
        } else {
            return true;
        }
    }

    private void doGetProfileRequest(String accessToken) {
        GetProfileRequest getProfileRequest = new GetProfileRequest(context, accessToken, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                cache.saveProfile(response);
                // The profile's doctor id drives the next request in the chain.
                doGetDoctorProfileRequest(response.getDoctorId());
            }

            @Override
            public void onFailure(int errorType, String message) {
                // Progress is hidden but the course request still runs, so sign-in continues
                // without profile or doctor.
                view.hideProgress();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }

            @Override
            public void onFailure(int errorType) {
                view.hideProgress();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }
        });
        getProfileRequest.execute();
    }

    private void doGetDoctorProfileRequest(int doctorId) {
        User user = cache.getUser();
        new GetDoctorRequest(context, user.getAccessToken(), doctorId, new ResponseCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor response) {
                cache.saveDoctor(response);
                doGetCourseRequest(cache.getUser().getAccessToken());
            }

            @Override
            public void onFailure(int errorType, String message) {
                view.hideProgress();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }

            @Override
            public void onFailure(int errorType) {
                view.hideProgress();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }
        }).execute();
    }

    private void doGetCourseRequest(String accessToken) {
        GetCourseRequest getCourseRequest = new GetCourseRequest(context, accessToken, new ResponseCallback<Course>() {
            @Override
            public void onSuccess(Course response) {
                view.hideProgress();
                // The course is cached, then the main screen starts and this activity finishes so
                // the login screen is not left behind it.
                cache.saveCourse(response);
                MainActivity_.intent(context).start();
                ((Activity) context).finish();
            }

            @Override
            public void onFailure(int errorType) {
                view.hideProgress();
            }

            @Override
            public void onFailure(int errorType, String message) {
                view.hideProgress();
                // A 404 is taken as no course yet and still lets the user into the main screen;
                // other failures keep the user here and show any non-empty message.
                if (errorType == 404) {
                    MainActivity_.intent(context).start();
                    ((Activity) context).finish();
                } else {
                    if (!message.isEmpty()) {
                        view.showToastMessage(message);
                    }
                }
            }
        });
        getCourseRequest.execute();
    }

    public void registrationClicked() {
        RegistrationActivity_.intent(context).startForResult(REQUEST_REGISTRATION);
    }

    /**
     * Passes the typed email on to the restore screen.
     */
    public void forgetPasswordClicked(String email) {
        RestorePasswordActivity_.intent(context)
                .email(email)
                .startForResult(REQUEST_CHANGE_PASSWORD);
    }

    /**
     * Only RESULT_OK opens the main screen; any other result leaves the login screen as it is.
     */
    public void onRegistrationRequest(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            MainActivity_.intent(context).start();
            ((Activity) context).finish();
        }
    }

    public void onChangePasswordRequest(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            MainActivity_.intent(context).start();
            ((Activity) context).finish();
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

    public interface View {
        void showProgress();

        void hideProgress();

        void showToastMessage(String message);

        void showNoInternetDialog();
    }
}
