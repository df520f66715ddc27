/*
 * Sends a feedback message under a theme the user picks. themeClicked loads the theme list once
 * and then reuses it, themeSelected records the pick and shows its title, and sendMessageClicked
 * checks that a theme is picked and text was typed before posting with the cached user's token.
 * After a successful send the selection is cleared along with the input, so the next message needs
 * a theme chosen again.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.FeedbackTheme;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetFeedbackThemesListRequest;
import com.app.aknekutan.network.requests.PostFeedbackMessageRequest;
import com.app.aknekutan.utils.Cache;

import java.util.List;

public class FeedbackFragmentPresenter implements Presenter {

    private Context context;
    private View view;
    private Cache cache;
    /**
     * Null until the first successful load; a failed load leaves it null, so the next tap tries
     * again.
     */
    private List<FeedbackTheme> themes;
    /**
     * Set only by themeSelected and cleared after a successful send; sending requires it to be
     * non-null.
     */
    private FeedbackTheme selectedTheme;


    public FeedbackFragmentPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;

        cache = new Cache(preferences);
    }

    @Override
    public void create() { }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    public void themeClicked() {
        if (themes != null) {
            view.showThemes(themes);

        } else {
            view.showLoading();

            final GetFeedbackThemesListRequest request = new GetFeedbackThemesListRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<List<FeedbackTheme>>() {
                @Override
                public void onSuccess(List<FeedbackTheme> items) {
                    view.hideLoading();
                    themes = items;
                    view.showThemes(items);
                }

                @Override
                public void onFailure(int status) {
                    view.hideLoading();
                    // Status 0 maps to the no-internet string and any other status to the
                    // server-error string.
                    view.showToastMessage(context.getString(status == 0 ? R.string.no_internet : R.string.server_error));
                }

                @Override
                public void onFailure(int status, String message) {
                    view.hideLoading();
                    view.showToastMessage(message);
                }
            });
            request.execute();
        }
    }

    public void sendMessageClicked(String message) {
        // The theme check comes first, so with no theme and no text only the choose-theme toast
        // appears.
        if (selectedTheme == null) {
            view.showToastMessage(context.getString(R.string.choose_theme));
            return;
        }
        // Only an empty string is rejected; text made only of spaces passes and is sent.
        if (message.isEmpty()) {
            view.showToastMessage(context.getString(R.string.type_text));
            return;
        }

        doPostMessageRequest(selectedTheme.getId(), message);
    }

    private void doPostMessageRequest(int themeId, String message) {
        view.showLoading();

        PostFeedbackMessageRequest request = new PostFeedbackMessageRequest(context, cache.getUser().getAccessToken(), themeId, message, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer id) {
                view.hideLoading();
                view.showToastMessage(context.getString(R.string.feedback_message_sent));
                // Clearing the selection and the input together resets the form for the next
                // message; a failure keeps both so the user can retry.
                selectedTheme = null;
                view.clearInput();
            }

            @Override
            public void onFailure(int status, String message) {
                view.hideLoading();
                view.showToastMessage(message);
            }

            // A status-only failure hides the loader too and tells why.
            @Override
            public void onFailure(int status) {
                view.hideLoading();
                view.showToastMessage(context.getString(status == 0 ? R.string.no_internet : R.string.server_error));
            }
        });
        request.execute();
    }

    public void themeSelected(FeedbackTheme theme) {
        selectedTheme = theme;
        // The view shows the theme's title, while only the id is sent later.
        view.showSelectedTheme(theme.getTitle());
    }


    public interface View {
        void showThemes(List<FeedbackTheme> themes);
        void showSelectedTheme(String theme);
        void clearInput();
        void showToastMessage(String message);
        void showLoading();
        void hideLoading();
    }
}
