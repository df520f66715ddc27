/*
 * Backs the main screen with two background calls that use the cached user's access token and do
 * nothing when no user is cached. create() sends the user token to the server and ignores the
 * outcome; checkNotReadMessagesCount() stores the unread message count in the cache and then
 * notifies the view. Failures of either request are silent.
 */
package com.app.aknekutan.activities.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetNotReadMessagesCountRequest;
import com.app.aknekutan.network.requests.PostUserTokenRequest;
import com.app.aknekutan.utils.Cache;

public class MainActivityPresenter implements Presenter {

    private Context context;
    private Cache cache;
    private View view;

    public MainActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        cache = new Cache(preferences);
    }

    @Override
    public void create() {
        registerUserToken();
    }

    /**
     * Runs on each create(); all three callbacks are empty, so success and failure look the same
     * to the user.
     */
    private void registerUserToken() {
        User user = cache.getUser();
        if (user != null) {
            new PostUserTokenRequest(context, user.getAccessToken(), new ResponseCallback<Integer>() {
                @Override
                public void onSuccess(Integer response) {
                }

                @Override
                public void onFailure(int errorType, String message) {
                }

                @Override
                public void onFailure(int errorType) {
                }
            }).execute();
        }
    }

    public void checkNotReadMessagesCount() {
        final User user = cache.getUser();
        if (cache.getUser() != null) {
            new GetNotReadMessagesCountRequest(context, user.getAccessToken(), new ResponseCallback<Integer>() {
                @Override
                public void onSuccess(Integer response) {
                    // The count is stored before the view is notified, so the cache already holds
                    // it when onMessageCountFetched runs.
                    cache.newMessageCount(response);
                    view.onMessageCountFetched();
                }

                @Override
                public void onFailure(int errorType) {
                }

                @Override
                public void onFailure(int errorType, String message) {
                }
            }).execute();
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

    /**
     * Of these callbacks, this presenter calls only onMessageCountFetched.
     */
    public interface View {
        void showProgress();

        void hideProgress();

        void onMessageCountFetched();

        void showToastMessage(String message);

        void showNoInternetDialog();
    }
}
