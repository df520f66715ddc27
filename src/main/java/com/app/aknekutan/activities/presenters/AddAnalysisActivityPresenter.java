/*
 * Drives the screen for adding an analysis: it keeps the picture obtained through the
 * image-picking base presenter, previews it, and posts the analysis together with that picture to
 * the server. On success it sets a preference flag saying analyses exist, deletes the base
 * presenter's loaded image file, stores the server's copy in the local ORMLite table, and finishes
 * the hosting activity with RESULT_OK. On a failure that carries a message, it hides the loading
 * state and shows that message. onPictureReceived has to run before addAnalysisClicked for a photo
 * to go with the request, because photo stays null until then.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostAnalysisRequest;
import com.app.aknekutan.utils.Cache;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;

import timber.log.Timber;

public class AddAnalysisActivityPresenter extends BaseObtainImagePresenter {
    
        /**
         * Built from the preferences; it supplies the logged-in user's access token for the post
         * request.
         */
        private Cache cache;

        private File photo;
        /**
         * Obtained in the constructor; when getAnalysisDao throws, the exception is only logged
         * and no DAO is assigned.
         */
        private Dao<Analysis, Integer> analysisDao;


    public interface View {
        void showBitmap(Bitmap analysisBmp);

        void showLoading();

        void hideLoading();

        void showErrorMessage(String message);
    }

    private View view;

    private Preferences_ preferences;

    public AddAnalysisActivityPresenter(Context context, View view, Preferences_ preferences) {
        super(context);
        this.view = view;
        this.preferences = preferences;
        this.cache = new Cache(preferences);

        try {
            analysisDao = DatabaseHelper.getInstance(context).getAnalysisDao();
        } catch (SQLException e) {
            Timber.e(e);
        }
    }


    @Override
    public void create() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onPictureReceived(String path) {
        // The file is kept for the later upload in doPostAnalysisRequest, and the path is decoded
        // separately just to preview it.
        photo = new File(path);
        view.showBitmap(BitmapFactory.decodeFile(path));
    }

    public void addAnalysisClicked(Analysis analysis) {
        doPostAnalysisRequest(analysis);
    }

    private void doPostAnalysisRequest(Analysis analysis) {
        view.showLoading();
        new PostAnalysisRequest(context, cache.getUser().getAccessToken(), analysis, photo, new ResponseCallback<Analysis>() {
            @Override
            public void onSuccess(Analysis serverAnalysis) {
                // The flag is written before the local insert, so it is set even when saving to
                // the database fails.
                preferences.edit().isAnalysisHasItems().put(true).apply();
                view.hideLoading();
                // loadedImageFile comes from the base presenter; it is removed once the server has
                // accepted the upload.
                if (loadedImageFile != null) {
                    loadedImageFile.delete();
                }
                try {
                    // Stores the server's returned object, not the one passed in, so the local row
                    // matches what the server saved.
                    analysisDao.create(serverAnalysis);
                } catch (SQLException e) {
                    view.showErrorMessage(e.getMessage());
                    Timber.e(e);
                }
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
            }

            // Left empty; only the two-argument failure variant updates the view here.
            @Override
            public void onFailure(int responseCode) {

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                view.hideLoading();
                view.showErrorMessage(errorMessage);
            }
        }).execute();
    }
}
