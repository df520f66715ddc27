/*
 * Loads the user's analysis list from the server when the screen is created or when updateList is
 * called. Before that, it shows or hides a tutorial according to a preference. A successful,
 * non-empty response is copied into the local ORMLite table only while that table is empty, and
 * the server list is what gets displayed. When the request fails with a message, the rows already
 * stored locally are shown instead. Item clicks go straight to the view's detail display.
 */
package com.app.aknekutan.activities.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetAnalysisListRequest;
import com.app.aknekutan.utils.Cache;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class AnalysisListActivityPresenter implements Presenter {

    public interface View {
        void showTutorial();

        void hideTutorial();

        void showLoading();

        void hideLoading();

        void showAnalysisDetails(Analysis analysis);

        void showAnalysisList(List<Analysis> analysisList);

        void showErrorMessage(String message);
    }

    private Context context;
    private View view;

    private Preferences_ preferences;
    private Cache cache;
    /**
     * Assigned in the constructor; if getAnalysisDao throws, the error is only logged.
     */
    private Dao<Analysis, Integer> analysisDao;

    public AnalysisListActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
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
        // The tutorial choice is made from the preference alone, before and independent of the
        // network request.
        if (preferences.isAnalysisTutorialEnabled().get()) {
            view.showTutorial();
        } else {
            view.hideTutorial();
        }
        doGetAnalysisListRequest();
    }

    private void doGetAnalysisListRequest() {
        view.showLoading();
        new GetAnalysisListRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<List<Analysis>>() {
            @Override
            public void onSuccess(List<Analysis> serverAnalysisList) {
                if (serverAnalysisList.size() != 0) {
                    // save list to db
                    try {
                        // Local rows are seeded only while the table is empty. Once it holds
                        // anything, later server results are displayed but not inserted, so
                        // repeated updateList calls add no duplicates.
                        if (analysisDao.queryForAll().size() == 0) {
                            for (Analysis analysis : serverAnalysisList) {
                                analysisDao.create(analysis);
                            }
                        }
                    } catch (SQLException e) {
                        Timber.e(e);
                    }

                }
                view.hideLoading();
                // The server list is displayed even when it is empty or when saving it locally
                // failed.
                view.showAnalysisList(serverAnalysisList);
            }

            @Override
            public void onFailure(int responseCode) {

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                view.hideLoading();
                try {
                    // This is the offline fallback. Any exception from the query is passed to
                    // showErrorMessage instead of a list.
                    List<Analysis> analysisList = analysisDao.queryForAll();
                    view.showAnalysisList(analysisList);
                } catch (Exception e) {
                    view.showErrorMessage(e.getMessage());
                    Timber.e(e);
                }
            }
        }).execute();
    }

    public void analysisItemClicked(Analysis analysis) {
        view.showAnalysisDetails(analysis);
    }

    /**
     * Re-runs the same request as create, including the empty-table check before inserting.
     */
    public void updateList() {
        doGetAnalysisListRequest();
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
}
