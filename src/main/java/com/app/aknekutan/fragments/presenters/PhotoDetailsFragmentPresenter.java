/*
 * Drives the screen where one photo is previewed, then uploaded as new or has its description and
 * date changed. The constructor keeps a file for the given path, create() decodes it for the view,
 * and onPictureReceived swaps in a newly picked image. postPhoto sends the current imageFile to
 * the server and putPhoto edits an existing photo by id. Each shows loading first and, on success,
 * mirrors the server's Photo into the local ORMLite photo table before telling the listener. The
 * two getters format course values read from the preference-backed Cache for display.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.fragments.PhotoDetailsFragment;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostPhotoRequest;
import com.app.aknekutan.network.requests.PutPhotoRequest;
import com.app.aknekutan.utils.Cache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.text.NumberFormat;

import timber.log.Timber;

public class PhotoDetailsFragmentPresenter extends BaseObtainImagePresenter {

    /**
     * Callbacks the fragment implements; the presenter calls showLoading before each request and
     * hideLoading in every success and failure branch.
     */
    public interface View {
        void showImageBitmap(Bitmap bitmap);
        void showErrorMessage(String errorMessage);
        void showLoading();
        void hideLoading();
    }

    private View view;
    private Preferences_ preferences;
    private Cache cache;
    /**
     * Image that postPhoto uploads; stays null when no path was given and no picture has been
     * received yet.
     */
    private File imageFile;
    /**
     * Shared formatter for the dose per weight shown on screen, fixed to exactly two decimals in
     * the device locale.
     */
    private NumberFormat dailyDozeFormat;
    private Dao<Photo, Integer> photoDao;

    public PhotoDetailsFragmentPresenter(Context context, View view, Preferences_ preferences, String photoPath) {
        super(context);
        this.view = view;
        this.preferences = preferences;
        cache = new Cache(preferences);

        dailyDozeFormat = NumberFormat.getInstance();
        dailyDozeFormat.setMaximumFractionDigits(2);
        dailyDozeFormat.setMinimumFractionDigits(2);

        // A null path leaves imageFile null, so create() shows nothing until a picture arrives.
        if (photoPath != null) {
            imageFile = new File(photoPath);
        }

        // If the DAO cannot be obtained the error is only logged and photoDao stays null, so later
        // database steps throw into their own catch blocks or fail.
        try {
            photoDao = DatabaseHelper.getInstance(context).getPhotoDao();
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void create() {
        // Decodes with ARGB_8888 so the preview keeps full colour; decoding runs on the calling
        // thread.
        if (imageFile != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
            view.showImageBitmap(bitmap);
        }
    }

    @Override
    public void onPictureReceived(String path) {
        // Replaces the file that a later postPhoto uploads, so the last received picture wins.
        imageFile = new File(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        view.showImageBitmap(bitmap);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Uploads imageFile with the given description and date; the listener may be null, and only
     * the success branch reaches it.
     */
    public void postPhoto(final PhotoDetailsFragment.PhotoDetailsFragmentListener photoDetailsFragmentListener, String description, long date) {

        view.showLoading();

        CustomApplication.analytics.sendPhoto();

        new PostPhotoRequest(context, cache.getUser().getAccessToken(), imageFile, description, date, new ResponseCallback<Photo>() {
            @Override
            public void onSuccess(Photo photo) {

                // Records that the gallery now has at least one item; the flag is set before
                // anything else in the success path.
                preferences.edit().isGalleryHasItems().put(true).apply();

                view.hideLoading();

                // loadedImageFile is inherited from BaseObtainImagePresenter; it is deleted after
                // a successful upload when set.
                if (loadedImageFile != null) {
                    loadedImageFile.delete();
                }

                // A failed local insert shows the error but does not stop the listener from
                // getting the uploaded photo.
                try {
                    photoDao.create(photo);
                } catch (Exception e) {
                    Timber.e(e);

                    view.showErrorMessage(e.getMessage());
                }

                if (photoDetailsFragmentListener != null) {
                    photoDetailsFragmentListener.onPhotoUpload(photo);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // The code-only failure hides the spinner without a message; only the variant
                // carrying a message shows it.
                view.hideLoading();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                view.hideLoading();

                view.showErrorMessage(errorMessage);
            }
        }).execute();
    }

    /**
     * Changes only description and date on the server; no image is sent, so imageFile plays no
     * part here.
     */
    public void putPhoto(final int id, final PhotoDetailsFragment.PhotoDetailsFragmentListener photoDetailsFragmentListener, String description, long date) {

        view.showLoading();

        CustomApplication.analytics.changePhoto();

        new PutPhotoRequest(context, cache.getUser().getAccessToken(), id, description, date, new ResponseCallback<Photo>() {
            @Override
            public void onSuccess(Photo photo) {

                view.hideLoading();

                try {
                    // Updates just the description and date columns of the row whose id matches
                    // the returned photo, leaving every other column as stored; a missing row
                    // updates nothing.
                    UpdateBuilder<Photo, Integer> updateBuilder = photoDao.updateBuilder();
                    updateBuilder.where().eq("id", photo.getId());
                    updateBuilder.updateColumnValue("description", photo.getDescription());
                    updateBuilder.updateColumnValue("date", photo.getDate());
                    updateBuilder.update();
                } catch (SQLException e) {
                    Timber.e(e);
                }

                if (photoDetailsFragmentListener != null) {
                    photoDetailsFragmentListener.onPhotoUpload(photo);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                view.hideLoading();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                // Unlike postPhoto, the message is not shown here, so an edit failure only hides
                // the spinner.
                view.hideLoading();
            }
        }).execute();
    }

    /**
     * Returns null when no course is cached, so the caller must handle a missing value.
     */
    public String getCourseDay() {

        Course course = cache.getCourse();
        if (course == null) {
            return null;
        }

        return String.valueOf(course.getCourseDay());
    }

    public String getSavedDailyDoze() {

        Course course = cache.getCourse();
        Profile profile = cache.getProfile();

        if (course == null || profile == null) {
            return null;
        }

        // Null when either the course or the profile is missing. The saved dosage is divided by
        // the weight and formatted, so a quotient of 0.5 becomes "0.50" in a locale that uses a
        // dot.
        return dailyDozeFormat.format(course.getSavedDosage()/profile.getWeight());
    }
}
