/*
 * Collects a profile form (name, age, weight, gender, phone, disease severity and an optional
 * avatar) into one Profile and saves it to the server. saveClicked validates the fields and checks
 * the age, then handleProfile sends an update if a profile is already cached and a create
 * otherwise. After either one succeeds, the avatar is uploaded when one was picked. Only after
 * that final step does the flow show the agreement, when genderId is 2 and the
 * femaleAgreementAccepted preference is unset, or open doctor selection under REQUEST_DOCTOR.
 * Setters write into the shared profile field as input arrives.
 */
package com.app.aknekutan.activities.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.SelectDoctorActivity_;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.ProfileValidator;
import com.app.aknekutan.models.Severity;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetDiseaseSeverityListRequest;
import com.app.aknekutan.network.requests.PostProfileRequest;
import com.app.aknekutan.network.requests.UpdateProfileRequest;
import com.app.aknekutan.network.requests.UploadAvatarRequest;
import com.app.aknekutan.utils.Cache;

import java.io.File;
import java.util.ArrayList;

public class WorksheetActivityPresenter extends BaseObtainImagePresenter {
    /**
     * SelectDoctorActivity_ is started with this request code after a successful save.
     */
    public static final int REQUEST_DOCTOR = 3000;

    private View view;
    private Preferences_ preferences;
    /**
     * This starts as new Profile(1) and is filled in by the setters. Both save requests send this
     * object.
     */
    private Profile profile;
    /**
     * This stays null until a picture is received, and it decides whether an avatar upload follows
     * the save.
     */
    private File avatarFile;

    public WorksheetActivityPresenter(Context context,
                                      View view,
                                      Preferences_ preferences) {
        super(context);
        this.view = view;
        this.preferences = preferences;
        this.profile = new Profile(1);
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {
    }

    @Override
    public void onPictureReceived(String picturePath) {
        // The file is kept for upload later; the bitmap is decoded only to preview it. Nothing is
        // uploaded until the profile has been saved.
        avatarFile = new File(picturePath);
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        view.showAvatar(bitmap);
    }

    /**
     * The severities are fetched again on every click and shown for choosing. The choice comes
     * back through diseaseSeveritySelected.
     */
    public void diseaseSeverityClicked() {
        view.showLoading();

        Cache cache = new Cache(preferences);
        User user = cache.getUser();

        new GetDiseaseSeverityListRequest(context, user.getAccessToken(), new ResponseCallback<ArrayList<Severity>>() {
            @Override
            public void onSuccess(ArrayList<Severity> response) {
                view.hideLoading();
                view.showDiseaseSeverities(response);
            }

            @Override
            public void onFailure(int code) {
                view.hideLoading();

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

    public void saveClicked() {
        ProfileValidator profileValidator = new ProfileValidator(context, profile);
        // Validation runs before the age check, so an invalid form never reaches the age alert.
        if (!profileValidator.isValid()) {
            view.showErrorMessage(profileValidator.getErrorMessage());
        } else {
            // Ages below 12 show an alert instead of saving. For example, 11 shows the alert and
            // 12 goes on to save; what follows the alert is up to the View.
            if (profile.getAge() < 12) {
                view.showAgeAlert();
            } else {
                handleProfile();
            }
        }
    }

    private void handleProfile() {
        view.showLoading();

        Cache cache = new Cache(preferences);
        User user = cache.getUser();

        // Whether a cached profile exists picks the request: update if it does, create if it does
        // not. The loading state shown here is shown again inside each request method.
        if (cache.getProfile() != null) {
            doUpdateProfileRequest(user.getAccessToken());
        } else {
            doCreateProfileRequest(user.getAccessToken());
        }
    }

    /**
     * accessToken is final so that the callback can pass it on to the avatar upload.
     */
    private void doUpdateProfileRequest(final String accessToken) {
        view.showLoading();

        new UpdateProfileRequest(context, accessToken, profile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                // This path caches the local profile object, whereas the create path caches the
                // server's response.
                new Cache(preferences).saveProfile(profile);
                if (avatarFile != null) {
                    doUploadAvatarRequest(accessToken);
                } else {
                    view.hideLoading();
                    // Without an avatar the flow ends here. The agreement is shown for genderId 2
                    // while the accepted flag is unset; in every other case doctor selection
                    // opens.
                    if (profile.getGenderId() == 2 && !preferences.femaleAgreementAccepted().get()) {
                        view.showAgreementForFemale();
                    } else {
                        SelectDoctorActivity_.intent(context).startForResult(REQUEST_DOCTOR);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                view.hideLoading();

                if (code == 0) {
                    view.showErrorMessage(context.getString(R.string.no_internet));
                } else {
                    view.showErrorMessage(context.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // This failure variant shows the server's own message rather than fixed text.
                view.hideLoading();
                view.showErrorMessage(message);
            }
        }).execute();
    }

    private void doCreateProfileRequest(final String accessToken) {
        view.showLoading();

        new PostProfileRequest(context, accessToken, profile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                // Caching the response means a later save finds a cached profile and sends an
                // update instead of a second create.
                new Cache(preferences).saveProfile(response);
                if (avatarFile != null) {
                    doUploadAvatarRequest(accessToken);
                } else {
                    view.hideLoading();
                    if (profile.getGenderId() == 2 && !preferences.femaleAgreementAccepted().get()) {
                        view.showAgreementForFemale();
                    } else {
                        SelectDoctorActivity_.intent(context).startForResult(REQUEST_DOCTOR);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                view.hideLoading();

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

    /**
     * This runs only after a successful save. The loading state shown before the save stays up
     * until this request's callback hides it.
     */
    private void doUploadAvatarRequest(String accessToken) {
        new UploadAvatarRequest(context, accessToken, avatarFile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                view.hideLoading();

                Cache cache = new Cache(preferences);
                // The profile returned by the upload replaces the cached one, and the gender check
                // that follows reads the response rather than the local profile.
                cache.saveProfile(response);

                if (response.getGenderId() == 2 && !preferences.femaleAgreementAccepted().get()) {
                    view.showAgreementForFemale();
                } else {
                    SelectDoctorActivity_.intent(context).startForResult(REQUEST_DOCTOR);
                }
            }

            // An upload failure hides loading and tells why. The profile is already saved, but no
            // navigation follows.
            @Override
            public void onFailure(int code) {
                view.hideLoading();
                view.showErrorMessage(context.getString(code == 0 ? R.string.no_internet : R.string.server_error));
            }

            @Override
            public void onFailure(int code, String message) {
                view.hideLoading();
                view.showErrorMessage(message);
            }
        }).execute();
    }

    /**
     * Splits on runs of spaces into last, first and middle name. Example: "A B C" gives last A,
     * first B, middle C; "A  B" gives last A, first B; "A B C D" gives middle "C D". Empty input
     * sets an empty last name.
     */
    public void setName(String fullName) {
        String nameFields[] = fullName.trim().split("\\s+", 3);

        // Splitting with a limit of 3 yields one to three fields, so these three cases cover every
        // input.
        switch (nameFields.length) {
            case 3: {
                profile.setLastName(nameFields[0]);
                profile.setFirstName(nameFields[1]);
                profile.setMiddleName(nameFields[2]);
                break;
            }

            case 2: {
                profile.setLastName(nameFields[0]);
                profile.setFirstName(nameFields[1]);
                profile.setMiddleName("");
                break;
            }

            case 1: {
                profile.setLastName(nameFields[0]);
                profile.setFirstName("");
                profile.setMiddleName("");

                break;
            }
        }
    }

    /**
     * Non-numeric input such as "" or "70kg" is ignored, so the last weight that parsed is kept.
     */
    public void setWeight(String weight) {
        try {
            profile.setWeight(Integer.parseInt(weight));
        } catch (NumberFormatException ignored) {

        }
    }

    /**
     * As with weight, input that does not parse leaves the earlier age, and saveClicked's age
     * check reads that earlier value.
     */
    public void setAge(String age) {
        try {
            profile.setAge(Integer.parseInt(age));
        } catch (NumberFormatException ignored) {

        }
    }

    public void setGenderId(int genderId) {
        profile.setGenderId(genderId);
    }

    public void setPhone(String phone) {
        profile.setPhone(phone);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    public void diseaseSeveritySelected(Severity severity) {
        // The severity chosen from the list shown by diseaseSeverityClicked is stored directly on
        // the profile.
        profile.setSeverity(severity);
    }

    public void femaleAgreementAccepted() {
        // The stored flag makes later saves skip the agreement. Doctor selection then opens, just
        // as it does when no agreement is needed.
        preferences.edit().femaleAgreementAccepted().put(true).apply();
        SelectDoctorActivity_.intent(context).startForResult(REQUEST_DOCTOR);
    }

    public void clearCache() {
        // This clears the Cache built over the same preferences from which the save steps read the
        // user and profile.
        Cache cache = new Cache(preferences);
        cache.clear();
    }

    /**
     * This is implemented by the form screen, which shows loading, errors, severities, the avatar
     * preview, the age alert and the agreement.
     */
    public interface View {
        void showLoading();

        void hideLoading();

        void showErrorMessage(String message);

        void showDiseaseSeverities(ArrayList<Severity> severityArrayList);

        void showAvatar(Bitmap bitmap);

        void showAgeAlert();

        void showAgreementForFemale();
    }
}
