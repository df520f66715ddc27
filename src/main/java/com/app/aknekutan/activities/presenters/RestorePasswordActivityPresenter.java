/*
 * Runs password recovery as a chain of steps. sendCodeClicked requests a code for an email and
 * keeps the result, which holds the user id. checkCode verifies a code for that id, and
 * savePasswordClicked sets the new password using the kept code. authorizeClicked logs in with the
 * kept email and new password. After login the chain goes on by itself: profile, then doctor, then
 * course, each saved to the cache, and the Activity finishes with RESULT_OK once the course loads
 * or returns 404. Each step reads fields set by the one before, so the calls must come in this
 * order. A status code of 0 is shown as no internet throughout.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.exceptions.VerificationCodeNullResultException;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.ChangePasswordRequest;
import com.app.aknekutan.network.requests.CheckCodeRequest;
import com.app.aknekutan.network.requests.GetCourseRequest;
import com.app.aknekutan.network.requests.GetDoctorRequest;
import com.app.aknekutan.network.requests.GetProfileRequest;
import com.app.aknekutan.network.requests.LoginRequest;
import com.app.aknekutan.network.requests.SendVerificationCodeRequest;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.ValidationUtil;

public class RestorePasswordActivityPresenter implements Presenter {

    /**
     * Set when sending the code succeeds; checkCode throws while it is null, and
     * savePasswordClicked reads its user id.
     */
    private SendVerificationCodeRequest.ResponseResult requestResult;
    /**
     * The email is kept when the code is sent, the code when it is accepted, and the password when
     * it is changed; authorizeClicked logs in with the email and password.
     */
    private String savedCode, savedPassword, savedEmail;

    private View view;
    private Cache cache;
    private Context context;

    public interface View {
        void showLoading();

        void hideLoading();

        void showToastMessage(String message);

        void showCheckCodeScreen(int userId);

        void showNewPasswordScreen();

        void showSuccessNewPassword();
    }

    public RestorePasswordActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        cache = new Cache(preferences);
    }

    @Override
    public void create() {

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

    public void sendCodeClicked(final String email) {
        // On bad input isInputCorrect has already shown its message and no request is sent.
        if (!isInputCorrect(email)) return;
        view.showLoading();
        new SendVerificationCodeRequest(email, new ResponseCallback<SendVerificationCodeRequest.ResponseResult>() {
            @Override
            public void onSuccess(SendVerificationCodeRequest.ResponseResult result) {
                requestResult = result;
                // The email is kept only on success, so the later login uses the address the code
                // was sent to.
                savedEmail = email;
                view.hideLoading();
                view.showCheckCodeScreen(result.getUserId());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                if (statusCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else {
                    view.showToastMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                if (statusCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else {
                    view.showToastMessage(context.getString(R.string.server_error));
                }
            }
        }).execute();
    }

    private boolean isInputCorrect(String email) {
        // Shows only the first failure: an empty email, then a bad email format.
        if (email.isEmpty()) {
            view.showToastMessage(context.getString(R.string.type_email));
            return false;
        }
        if (!ValidationUtil.isValidEmail(email)) {
            view.showToastMessage(context.getString(R.string.invalid_email));
            return false;
        }
        return true;
    }

    public void checkCode(final String code) throws VerificationCodeNullResultException {
        // An empty code shows a message and returns without throwing; a missing send result throws
        // before any request is made.
        if (code.isEmpty()) {
            view.showToastMessage(context.getString(R.string.type_code));
            return;
        }
        if (requestResult == null) {
            throw new VerificationCodeNullResultException();
        }
        view.showLoading();
        new CheckCodeRequest(code, requestResult.getUserId(), new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                savedCode = code;
                view.hideLoading();
                view.showNewPasswordScreen();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                if (statusCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else {
                    view.showToastMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                if (statusCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else if (statusCode == 404) {
                    view.showToastMessage(context.getString(R.string.invalid_code));
                } else {
                    view.showToastMessage(context.getString(R.string.server_error));
                }
            }
        }).execute();
    }

    public void successSaveNewPasswordAction() {
        // Logs in the same way as authorizeClicked, using the email and password kept from the
        // earlier steps.
        authorizeClicked();
    }

    public void savePasswordClicked(final String password) {
        view.showLoading();
        // Sends the user id and the checked code kept from earlier steps with the new password; on
        // success the password is cached and kept for the login.
        new ChangePasswordRequest(requestResult.getUserId(), savedCode, password, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                savedPassword = password;
                cache.savePassword(savedPassword);
                view.hideLoading();
                view.showSuccessNewPassword();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                if (statusCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else {
                    view.showToastMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                if (statusCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else {
                    view.showToastMessage(context.getString(R.string.server_error));
                }
            }
        }).execute();
    }

    public void authorizeClicked() {
        view.showLoading();
        // On success the user is cached and the profile request follows, with the loading
        // indicator still shown.
        new LoginRequest(context, savedEmail, savedPassword, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User result) {
                cache.saveUser(result);
                doGetProfileRequest(result.getAccessToken());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                if (statusCode == 0)
                    view.showToastMessage(context.getString(R.string.no_internet));
                else
                    view.showToastMessage(message);
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                // For a failure without a message, any non-zero code is shown as an invalid
                // account.
                if (statusCode == 0)
                    view.showToastMessage(context.getString(R.string.no_internet));
                else
                    view.showToastMessage(context.getString(R.string.invalid_account));
            }
        }).execute();
    }

    private void doGetProfileRequest(String accessToken) {
        // On success the profile is cached and its doctor id is used for the next step; on failure
        // loading is hidden, the doctor step is skipped and the course is still requested.
        new GetProfileRequest(context, accessToken, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                cache.saveProfile(result);
                doGetDoctorProfileRequest(result.getDoctorId());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }
        }).execute();
    }

    private void doGetDoctorProfileRequest(int doctorId) {
        // Success or failure, the chain goes on to the course request; only success caches the
        // doctor.
        new GetDoctorRequest(context, cache.getUser().getAccessToken(), doctorId, new ResponseCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor result) {
                cache.saveDoctor(result);
                doGetCourseRequest(cache.getUser().getAccessToken());
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                doGetCourseRequest(cache.getUser().getAccessToken());
            }
        }).execute();
    }

    private void doGetCourseRequest(String accessToken) {
        // Last step of the chain: a loaded course is cached and the Activity closes with
        // RESULT_OK.
        new GetCourseRequest(context, accessToken, new ResponseCallback<Course>() {
            @Override
            public void onSuccess(Course result) {
                view.hideLoading();
                cache.saveCourse(result);
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                // A missing course is not an error: go on to the main screen
                if (statusCode == 404) {
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                } else if (!message.isEmpty()) {
                    // Only a non-empty message is shown; any other failure just hides loading and
                    // leaves the screen open.
                    view.showToastMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // A failure without a message only hides loading; the screen stays open and the
                // user is already logged in and cached.
                view.hideLoading();
            }
        }).execute();
    }
}
