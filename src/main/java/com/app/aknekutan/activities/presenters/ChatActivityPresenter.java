/*
 * Runs the chat with the user's doctor. It pages messages in from the server, sends text or
 * picture messages, and keeps a block screen up until the cached profile's doctor status equals 1.
 * create loads the first message page directly when the cached profile already passes that check;
 * otherwise it fetches the profile and loads messages only after the server's profile passes.
 * Paging state lives in chatListPage and previousChatListPage: page 1 replaces the shown list and
 * caches the raw JSON, and later pages are appended. refreshChatList resets both counters to start
 * over, and onDoctorChanged refreshes the cached doctor that outgoing messages are addressed to.
 */
package com.app.aknekutan.activities.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Message;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetDoctorRequest;
import com.app.aknekutan.network.requests.GetMessageListRequest;
import com.app.aknekutan.network.requests.GetProfileRequest;
import com.app.aknekutan.network.requests.PostMessageRequest;
import com.app.aknekutan.utils.Cache;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

import timber.log.Timber;

public class ChatActivityPresenter extends BaseObtainImagePresenter {


    public interface View {
        void showMessage(Message message);

        void showMessages(List<Message> messages, int currentPage, boolean scrollAfterSetAdapter);

        void appendMessages(List<Message> messages);

        void clearMessages();

        void showLoading();

        void hideLoading();

        void showNoInternetDialog();

        void showRefresh();

        void hideRefresh();

        void showCachedMessages(List<Message> cachedMessagesJsonArray);

        void showErrorMessage(String errorMessage);

        void showBlockScreen();

        void hideBlockScreen();

    }

    private View view;
    private Cache cache;

    /**
     * The 1-based page to request next. It only advances in the success callback, after that page
     * has been shown.
     */
    private int chatListPage;
    /**
     * The page of the last request started. While it equals chatListPage, doGetMessageListRequest
     * returns without a request. Trace: the counters start at 1/0, create requests page 1 and sets
     * this to 1, and success moves chatListPage to 2. loadMoreMessages then requests page 2. If
     * page 2 fails, both stay at 2, and further load-more calls do nothing until refreshChatList
     * resets them.
     */
    private int previousChatListPage;

    /**
     * Set by onPictureReceived and sent with the next post. It is cleared on success and on
     * message failure, so a picture goes out with one message only.
     */
    private File attachedImage;


    public ChatActivityPresenter(Context context, View view, Preferences_ preferences) {
        super(context);
        this.view = view;
        this.cache = new Cache(preferences);
        this.chatListPage = 1;
        this.previousChatListPage = 0;
    }

    @Override
    public void create() {
        Profile profile = cache.getProfile();
        // A doctor status of 1 is the only value that unlocks the chat; a missing profile counts
        // as locked.
        if (profile != null && profile.getDoctorStatus() == 1) {
            view.hideBlockScreen();
            Timber.d("FROM CREATE");
            doGetMessageListRequest(false, true);
        } else {
            view.showBlockScreen();
            doGetProfileRequest();
        }
    }

    @Override
    public void resume() {
        // Only toggles the block screen and the refresh control from the cached profile; it does
        // not reload messages.
        Profile profile = cache.getProfile();
        if (profile != null && profile.getDoctorStatus() == 1) {
            view.hideBlockScreen();
            view.showRefresh();
        } else {
            view.showBlockScreen();
            view.hideRefresh();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    private void doGetProfileRequest() {
        view.showLoading();
        new GetProfileRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile serverProfile) {
                view.hideLoading();
                // The profile is cached whatever its status, so a later resume sees the server's
                // latest doctor status.
                cache.saveProfile(serverProfile);
                if (serverProfile != null && serverProfile.getDoctorStatus() == 1) {
                    view.hideBlockScreen();
                    view.showRefresh();
                    doGetMessageListRequest(false, true);
                } else {
                    view.hideRefresh();
                }
            }

            @Override
            public void onFailure(int responseCode) {
                view.hideLoading();
            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                view.hideLoading();
            }
        }).execute();
    }

    private void doGetMessageListRequest(final boolean clearBeforeAppending, final boolean scrollToEnd) {
        // Blocks a repeated request for the same page, for example a load-more fired again before
        // the previous page succeeded.
        if (previousChatListPage == chatListPage) return;
        Timber.d("request with page: %s", chatListPage);
        new GetMessageListRequest(context, cache.getUser().getAccessToken(), chatListPage, new GetMessageListRequest.Callback() {
            @Override
            public void onSuccess(List<Message> serverMessageList, JSONArray serverResponse) {
                if (clearBeforeAppending) {
                    view.clearMessages();
                }
                // Only the first page resets the list and refreshes the cached chat JSON; later
                // pages are appended after what is shown.
                if (chatListPage == 1) {
                    cache.saveChatJson(serverResponse.toString());
                    view.showMessages(serverMessageList, chatListPage, scrollToEnd);
                    view.showRefresh();
                } else {
                    view.appendMessages(serverMessageList);
                }
                chatListPage++;
            }

            @Override
            public void onFailure(int responseCode, List<Message> cachedMessageList) {
                // On failure the view is filled from the cached list, and chatListPage is not
                // advanced.
                view.clearMessages();
                view.showCachedMessages(cachedMessageList);
            }
        }).execute();
        // Recording the page here keeps the guard above closed for this page until a success moves
        // chatListPage on.
        previousChatListPage = chatListPage;
    }

    @Override
    public void onPictureReceived(String path) {
        attachedImage = new File(path);
        // A received picture is sent immediately as a message with empty text.
        doPostMessageRequest("");
    }

    public void sendClicked(String text) {
        doPostMessageRequest(text);
    }

    private void doPostMessageRequest(String text) {
        String accessToken = cache.getUser().getAccessToken();
        int doctorUserId;
        // With no cached doctor, the message is addressed to user id 0.
        if (cache.getDoctor() != null) {
            doctorUserId = cache.getDoctor().getUserId();
        } else {
            doctorUserId = 0;
        }
        Timber.d("send to doctor: %s", doctorUserId);
        new PostMessageRequest(context, accessToken, text, doctorUserId, attachedImage, new ResponseCallback<Message>() {
            @Override
            public void onSuccess(Message serverMessage) {
                view.showMessage(serverMessage);
                attachedImage = null;
            }

            @Override
            public void onFailure(int responseCode) {

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                // Response code 0 is treated as no connection. For other codes an empty error
                // message shows nothing.
                if (responseCode == 0) {
                    view.showNoInternetDialog();
                } else if (!errorMessage.isEmpty()) {
                    view.showErrorMessage(errorMessage);
                }
                attachedImage = null;
            }
        }).execute();
    }

    public void loadMoreMessages() {
        Timber.d("FROM LOAD MORE");
        doGetMessageListRequest(false, false);
    }

    public void refreshChatList() {
        // Setting previous to 0 and current to 1 makes them differ, so the guard lets page 1
        // through. clearBeforeAppending then empties the view before the fresh first page is
        // shown.
        previousChatListPage = 0;
        chatListPage = 1;
        Timber.d("FROM REFRESH");
        doGetMessageListRequest(true, true);
    }

    public void onDoctorChanged() {
        // Needs a cached profile, since the doctor id is read from it. On success the cached
        // doctor changes, so the next post uses the new doctor's user id.
        new GetDoctorRequest(context, cache.getUser().getAccessToken(), cache.getProfile().getDoctorId(), new ResponseCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor doctor) {
                cache.saveDoctor(doctor);
            }

            @Override
            public void onFailure(int responseCode) {

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                view.showErrorMessage(errorMessage);
            }
        }).execute();
    }
}
