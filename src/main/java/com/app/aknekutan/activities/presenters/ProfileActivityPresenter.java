/*
 * Shows the cached profile and uploads a new avatar once the base image presenter hands over a
 * picked image path through onPictureReceived. While the upload runs the view shows the default
 * avatar; on success the returned profile is cached and the picked file is shown, and on failure
 * the cached profile is shown again with an error. Editing runs in a separate screen for result,
 * after which the profile is re-read from the cache.
 */
package com.app.aknekutan.activities.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.ProfileEditActivity_;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.UploadAvatarRequest;
import com.app.aknekutan.utils.Cache;

import java.io.File;

public class ProfileActivityPresenter extends BaseObtainImagePresenter {

    /**
     * Request code for the edit screen; onProfileEditRequest is the matching handler.
     */
    public static final int REQUEST_EDIT = 600;

    private Cache cache;
    private View view;
    /**
     * Picked image file, kept so the success callback decodes the same file that was uploaded.
     */
    private File avatarFile;

    public ProfileActivityPresenter(Context context, View view, Preferences_ preferences) {
        super(context);

        this.view = view;
        cache = new Cache(preferences);
    }

    @Override
    public void create() {
        view.showProfile(cache.getProfile());
    }

    @Override
    public void onPictureReceived(String imagePath) {
        avatarFile = new File(imagePath);
        // Placeholder avatar shown until the upload finishes.
        view.showBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_avatar));
        doUploadAvatarRequest(cache.getUser().getAccessToken());
    }

    public void profileEditClicked() {
        ProfileEditActivity_.intent(context).startForResult(REQUEST_EDIT);
    }

    /**
     * Re-reads the cache rather than the network.
     */
    public void onProfileEditRequest() {
        view.showProfile(cache.getProfile());
    }

    private void doUploadAvatarRequest(String accessToken) {
        new UploadAvatarRequest(context, accessToken, avatarFile, new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                cache.saveProfile(response);
                view.showBitmap(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));
            }

            @Override
            public void onFailure(int errorType, String message) {
                view.hideLoading();
                view.showProfile(cache.getProfile());
                view.showErrorMessage(message);
            }

            @Override
            public void onFailure(int errorType) {
                view.hideLoading();
                view.showProfile(cache.getProfile());
                // errorType 0 is shown as no internet and any other code as a server error.
                view.showErrorMessage(context.getString(errorType == 0 ? R.string.no_internet : R.string.server_error));
            }
        }).execute();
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
        void showLoading();

        void hideLoading();

        void showErrorMessage(String message);

        void showProfile(Profile profile);

        void showBitmap(Bitmap bitmap);
    }
}
