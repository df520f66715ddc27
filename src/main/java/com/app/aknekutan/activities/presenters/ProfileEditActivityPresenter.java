/*
 * Drives the profile edit screen by keeping one working Profile that create loads from the cache,
 * with the cached user's email put in its place, and that the setters change as the user types.
 * saveClicked runs checks in a fixed order, and any check can stop the save with a message, an
 * alert or the female agreement. The weight-change and email-change alerts stop it only once each,
 * so a second tap goes past them. A save that gets through sends the profile, may re-send the
 * cached course and uploads a chosen avatar, then closes the Activity with RESULT_OK. The Context
 * is cast to Activity on those paths, so it must be one.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.ProfileValidator;
import com.app.aknekutan.models.Severity;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.DeleteAvatarRequest;
import com.app.aknekutan.network.requests.GetDiseaseSeverityListRequest;
import com.app.aknekutan.network.requests.PutCourseRequest;
import com.app.aknekutan.network.requests.UpdateProfileRequest;
import com.app.aknekutan.network.requests.UploadAvatarRequest;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.ValidationUtil;

import java.io.File;
import java.util.ArrayList;

public class ProfileEditActivityPresenter extends BaseObtainImagePresenter {

    /**
     * Set only by onPictureReceived; while it is non-null, a successful profile update goes on to
     * upload it before the screen closes.
     */
    private File avatarFile;
    /**
     * Stays null until the first successful fetch; later taps show this list without another
     * request.
     */
    private ArrayList<Severity> severities;

    /**
     * Each flag turns true when its alert is shown, so the next saveClicked goes past that alert
     * instead of stopping again. Nothing in this presenter sets them back to false.
     */
    private boolean isEmailAlertShown, isWeightAlertShown;

    /**
     * The working copy that every setter and saveClicked use; it is loaded in create, so the
     * setters must not be called before create.
     */
    private Profile profile;

    private View view;
    private Preferences_ preferences;

    private Cache cache;

    public interface View {
        void showLoading();

        void hideLoading();

        void showErrorMessage(String message);

        void showNoInternetDialog();

        void showAgreementForFemale();

        void showWeightAlert();

        void showAgeAlert();

        void showEmailAlert();

        void showProfile(Profile profile);

        void showBitmap(Bitmap bitmap);

        void showDiseaseSeverities(ArrayList<Severity> severities);
    }

    public ProfileEditActivityPresenter(Context context, View view, Preferences_ preferences) {
        super(context);
        this.view = view;
        this.preferences = preferences;
        this.cache = new Cache(preferences);
    }

    @Override
    public void create() {
        // The email kept on the cached user replaces the profile's email, so the screen starts
        // from the account email.
        profile = cache.getProfile();
        User user = cache.getUser();
        profile.setEmail(user.getEmail());
        view.showProfile(profile);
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

    @Override
    public void onPictureReceived(String avatarPath) {
        // The file is kept for upload at save time; the decoded bitmap is only a preview.
        avatarFile = new File(avatarPath);
        view.showBitmap(BitmapFactory.decodeFile(avatarPath));
    }

    /**
     * Fetches the severity list once and caches it in the field; on a fetch failure nothing is
     * stored, so the next tap tries again.
     */
    public void diseaseSeverityClicked() {
        if (severities != null) {
            view.showDiseaseSeverities(severities);
        } else {
            view.showLoading();
            User user = cache.getUser();
            new GetDiseaseSeverityListRequest(context, user.getAccessToken(), new ResponseCallback<ArrayList<Severity>>() {
                @Override
                public void onSuccess(ArrayList<Severity> result) {
                    severities = result;
                    view.hideLoading();
                    view.showDiseaseSeverities(result);
                }

                @Override
                public void onFailure(int statusCode, String message) {

                }

                @Override
                public void onFailure(int statusCode) {
                    view.hideLoading();
                    // A status code of 0 is treated as no connection; any other code shows the
                    // generic server error.
                    if (statusCode == 0) {
                        view.showErrorMessage(context.getString(R.string.no_internet));
                    } else {
                        view.showErrorMessage(context.getString(R.string.server_error));
                    }
                }
            }).execute();
        }
    }

    public void setGenderId(int genderId) {
        profile.setGenderId(genderId);
    }

    public void setName(String name) {
        name = name.trim();
        // The name is split on runs of whitespace into at most three parts: last name, first name,
        // then everything left as the middle name. Example: "Doe John Paul Jr" gives last "Doe",
        // first "John", middle "Paul Jr". A blank input trims to "", which splits into one empty
        // part, so all three names become empty.
        String[] nameParts = name.split("\\s+", 3);
        switch (nameParts.length) {
            case 1:
                profile.setLastName(nameParts[0]);
                profile.setFirstName("");
                profile.setMiddleName("");
                break;
            case 2:
                profile.setLastName(nameParts[0]);
                profile.setFirstName(nameParts[1]);
                profile.setMiddleName("");
                break;
            case 3:
                profile.setLastName(nameParts[0]);
                profile.setFirstName(nameParts[1]);
                profile.setMiddleName(nameParts[2]);
                break;
        }
    }

    public void setWeight(String weight) {
        // Any text that is not a plain integer, including an empty field, stores 0: "70" gives 70,
        // while "70.5" or "" gives 0.
        try {
            profile.setWeight(Integer.parseInt(weight));
        } catch (NumberFormatException e) {
            profile.setWeight(0);
        }
    }

    public void setAge(String age) {
        try {
            // As with weight, bad input stores 0; if that gets past the validator, the under-12
            // check in saveClicked stops the save.
            profile.setAge(Integer.parseInt(age));
        } catch (NumberFormatException e) {
            profile.setAge(0);
        }
    }

    public void setPhone(String phone) {
        profile.setPhone(phone);
    }

    public void setEmail(String email) {
        profile.setEmail(email);
    }

    /**
     * Checks run in this order, each able to stop the save: the validator, email format, age under
     * 12, a weight change not yet alerted, and an email change not yet alerted. A change of gender
     * id from 1 to 2 shows the agreement and leaves the update to agreementAccepted; any other
     * case sends the update at once.
     */
    public void saveClicked() {
        ProfileValidator validator = new ProfileValidator(context, profile);
        if (!validator.isValid()) {
            view.showErrorMessage(validator.getErrorMessage());
        } else {
            if (profile.getEmail() == null || profile.getEmail().isEmpty() || !ValidationUtil.isValidEmail(profile.getEmail())) {
                view.showErrorMessage(context.getString(R.string.invalid_email));
                return;
            }
            if (profile.getAge() < 12) {
                view.showAgeAlert();
                return;
            }
            // The old weight is read from the cache, which holds the last saved profile.
            Profile oldProfile = cache.getProfile();
            if (oldProfile.getWeight() != profile.getWeight()) {
                // On the first tap with a changed weight, only the alert is shown; tapping save
                // again with the same change goes on.
                if (!isWeightAlertShown) {
                    view.showWeightAlert();
                    isWeightAlertShown = true;
                    return;
                }
            }
            User user = cache.getUser();
            // The new email is compared with the cached user's email, which create copied into the
            // profile, so this triggers only when the user edits the email.
            if (!user.getEmail().equals(profile.getEmail()) && !isEmailAlertShown) {
                view.showEmailAlert();
                isEmailAlertShown = true;
                return;
            }
            if (oldProfile.getGenderId() == 1 && profile.getGenderId() == 2) {
                view.showAgreementForFemale();
            } else {
                doUpdateProfileRequest(user.getAccessToken());
            }
        }
    }

    private void doUpdateCourseRequest(int weight) {
        Course course = cache.getCourse();
        // Sends the cached course's 8 mg and 16 mg pill counts, and the course returned by the
        // server replaces the cached one. The save flow does not wait for this request; only a
        // failure that carries a message is shown.
        new PutCourseRequest(context, cache.getUser().getAccessToken(), course.getPillsCount8Mg(), course.getPillsCount16Mg(), new ResponseCallback<Course>() {
            @Override
            public void onSuccess(Course result) {
                cache.saveCourse(result);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.showErrorMessage(message);
            }

            @Override
            public void onFailure(int statusCode) {

            }
        }).execute();
    }

    private void doUpdateProfileRequest(final String accessToken) {
        view.showLoading();
        new UpdateProfileRequest(context, accessToken, profile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                // The server recalculates the course from the saved weight, so it is asked only now.
                if (cache.getProfile().getWeight() != result.getWeight() && cache.getCourse() != null) {
                    doUpdateCourseRequest(result.getWeight());
                }
                // The weight comparison above reads the cache before this line saves the new
                // profile; reversing the order would make both weights equal and skip the course
                // update.
                cache.saveProfile(result);
                User user = cache.getUser();
                // The user's email is brought in line with the saved profile, so the next create
                // and the email check in saveClicked see the new address.
                user.setEmail(result.getEmail());
                cache.saveUser(user);
                // With a chosen avatar, the loading indicator stays up and closing the screen is
                // left to the upload callback.
                if (avatarFile != null) {
                    doUploadAvatarRequest(accessToken);
                } else {
                    view.hideLoading();
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                // Status code 0 opens the no-internet dialog instead of a plain message.
                if (statusCode == 0) {
                    view.showNoInternetDialog();
                } else {
                    view.showErrorMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        }).execute();
    }

    private void doUploadAvatarRequest(String accessToken) {
        // Runs only after the profile update has succeeded. The profile returned here replaces the
        // cached one before the screen closes; on failure the profile stays saved and the screen
        // stays open, so the user can save again.
        new UploadAvatarRequest(context, accessToken, avatarFile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                view.hideLoading();
                cache.saveProfile(result);
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                view.showErrorMessage(message);
            }

            @Override
            public void onFailure(int statusCode) {
                view.hideLoading();
                view.showErrorMessage(context.getString(statusCode == 0 ? R.string.no_internet : R.string.server_error));
            }
        }).execute();
    }

    public void diseaseSeveritySelected(Severity severity) {
        // Only the working profile changes; the server sees the new severity when saveClicked
        // sends it.
        profile.setSeverity(severity);
    }

    public void agreementAccepted() {
        // Acceptance is stored in preferences before the update that saveClicked held back is
        // sent.
        preferences.edit().femaleAgreementAccepted().put(true).apply();
        doUpdateProfileRequest(cache.getUser().getAccessToken());
    }

    public void removeAvatarClicked() {
        view.showLoading();
        // Deletes the avatar on the server at once, apart from saveClicked, then caches and shows
        // the profile returned.
        new DeleteAvatarRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                view.hideLoading();
                cache.saveProfile(result);
                view.showProfile(result);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.hideLoading();
                view.showErrorMessage(message);
            }

            @Override
            public void onFailure(int statusCode) {

            }
        }).execute();
    }
}
