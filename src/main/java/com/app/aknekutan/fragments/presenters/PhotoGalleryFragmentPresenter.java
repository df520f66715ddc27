/*
 * Drives the photo gallery: it shows or hides a tutorial from a preference, loads the photo list
 * from the server, and keeps a local ORMLite copy to fall back on. Loading the list is the central
 * step; create(), updatePhotos and a successful delete all call doGetPhotoListRequest, so the
 * screen always reflects a fresh server list when the network works. When the request fails with a
 * message, the locally stored photos are shown instead. A received picture is not handled here but
 * passed on to the details screen.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.DeletePhotoRequest;
import com.app.aknekutan.network.requests.GetPhotoListRequest;
import com.app.aknekutan.utils.Cache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class PhotoGalleryFragmentPresenter extends BaseObtainImagePresenter {

    /**
     * Callbacks the fragment implements; showPhotoDetailsScreen opens details for a new image
     * path, showPhotoDetails for an existing photo.
     */
    public interface View {
        void showTutorial();
        void hideTutorial();
        void showPhotos(List<Photo> photos);
        void showEmptyListScreen();
        void hideEmptyListScreen();
        void showErrorMessage(String errorMessage);
        void showLoading();
        void hideLoading();
        void showPhotoDetailsScreen(String photoUri);
        void showPhotoDetails(Photo photo);
    }

    private View view;
    private Preferences_ preferences;
    private Cache cache;
    /**
     * Local table used as an offline copy of the server list; it stays null if the DAO could not
     * be obtained.
     */
    private Dao<Photo, Integer> photoDao;

    public PhotoGalleryFragmentPresenter(Context context, View view, Preferences_ preferences) {
        super(context);
        this.view = view;
        this.preferences = preferences;
        cache = new Cache(preferences);

        try {
            photoDao = DatabaseHelper.getInstance(context).getPhotoDao();
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void create() {
        // The tutorial flag is read on each create(), so changing the preference takes effect the
        // next time the screen is created.
        if (preferences.isGalleryTutorialEnabled().get()) {
            view.showTutorial();
        } else {
            view.hideTutorial();
        }

        doGetPhotoListRequest();
    }

    /**
     * Shows loading, then fetches the full list with the cached user's access token; the user must
     * be present or this call fails.
     */
    private void doGetPhotoListRequest() {

        view.showLoading();

        new GetPhotoListRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<List<Photo>>() {
            @Override
            public void onSuccess(List<Photo> photos) {

                // The local table is seeded only when the server returns photos and the table is
                // still empty. For example, 5 server photos and 0 local rows insert all 5, while 5
                // and 3 insert none, so later server changes reach the table only through
                // postPhoto, putPhoto and removePhotoClicked.
                if (photos.size() != 0) {
                    try {
                        if (photoDao.queryForAll().size() == 0) {
                            for (Photo photo : photos) {
                                photoDao.create(photo);
                            }
                        }
                    } catch (SQLException e) {
                        Timber.e(e);
                    }
                }

                view.hideLoading();
                // The view always gets the server list here, not the local rows.
                view.showPhotos(photos);
            }

            @Override
            public void onFailure(int errorCode) {

                view.hideLoading();
            }

            // With a message, the local photos are shown as an offline fallback; the code-only
            // failure above shows nothing.
            @Override
            public void onFailure(int errorCode, String errorMessage) {

                view.hideLoading();

                try {
                    List<Photo> photos = photoDao.queryForAll();
                    view.showPhotos(photos);
                } catch (Exception e) {
                    Timber.e(e);

                    view.showErrorMessage(e.getMessage());
                }
            }
        }).execute();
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
     * A newly picked image is not uploaded here; its path goes to the details screen, which does
     * the upload.
     */
    @Override
    public void onPictureReceived(String path) {

        view.showPhotoDetailsScreen(path);
    }

    /**
     * The photo argument is not used; the whole list is reloaded from the server.
     */
    public void updatePhotos(Photo photo) {

        doGetPhotoListRequest();
    }

    public void editPhotoClicked(Photo photo) {

        view.showPhotoDetails(photo);
    }

    /**
     * Deletes on the server first; the local row is removed only after the server confirms.
     */
    public void removePhotoClicked(final Photo photo) {

        view.showLoading();

        new DeletePhotoRequest(context, cache.getUser().getAccessToken(), photo.getId(), new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {

                view.hideLoading();

                // Deletes by id, so a photo never stored locally simply matches no rows.
                try {
                    DeleteBuilder<Photo, Integer> deleteBuilder = photoDao.deleteBuilder();
                    deleteBuilder.where().eq("id", photo.getId());
                    deleteBuilder.delete();
                } catch (SQLException e) {
                    Timber.e(e);
                }

                // Reloads so the view drops the deleted photo; hideLoading has already run, and
                // the reload shows loading again.
                doGetPhotoListRequest();
            }

            @Override
            public void onFailure(int errorCode) {

                view.hideLoading();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                view.hideLoading();
                view.showErrorMessage(errorMessage);
            }
        }).execute();
    }
}
