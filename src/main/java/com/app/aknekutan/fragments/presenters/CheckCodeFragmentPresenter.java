/*
 * Resends a verification code to a phone number when the user asks, showing a loader while the
 * request runs and then a toast with the outcome. Success shows a fixed string saying the code was
 * sent again. A failure with a server message shows that message, and a status-only failure picks
 * a connectivity or a server error string.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.SendVerificationCodeRequest;

public class CheckCodeFragmentPresenter implements Presenter {

    private Context context;
    private View view;
    private int userId;


    public CheckCodeFragmentPresenter(Context context, View view, int userId) {
        this.context = context;
        this.view = view;
        this.userId = userId;
    }

    @Override
    public void create() { }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    public void sendAgainClicked(String phone) {
        view.showLoading();

        // The request gets only the phone number and the callback, with no access token; each tap
        // builds and runs a new request.
        SendVerificationCodeRequest request = new SendVerificationCodeRequest(phone, new ResponseCallback<SendVerificationCodeRequest.ResponseResult>() {
            @Override
            public void onSuccess(SendVerificationCodeRequest.ResponseResult result) {
                view.hideLoading();
                view.showToastMessage(context.getString(R.string.code_was_sent_again));
            }

            // The request reports a failure with a server message here.
            @Override
            public void onFailure(int status, String message) {
                view.hideLoading();
                // The server text is shown as it arrives; each failure path hides the loader
                // before the toast.
                view.showToastMessage(message);
            }

            @Override
            public void onFailure(int status) {
                view.hideLoading();
                // status 0 means there is no connection
                if (status == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else {
                    view.showToastMessage(context.getString(R.string.server_error));
                }
            }
        });
        request.execute();
    }


    public interface View {
        boolean isReady();
        void showToastMessage(String message);
        void showLoading();
        void hideLoading();
    }
}
