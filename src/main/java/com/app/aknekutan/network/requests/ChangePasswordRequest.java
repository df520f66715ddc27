/*
 * Sets a new password by sending PUT /api/password/{userId} with the reset token and the password.
 * This happens during password reset, without an access token. It implements Request directly and
 * does not extend BaseAuthorizedRequest, so a 401 here triggers no logout. The caller only ever
 * receives status codes; both success and error bodies are just logged.
 */
package com.app.aknekutan.network.requests;

import com.app.aknekutan.network.RequestParamsData;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import timber.log.Timber;

public class ChangePasswordRequest implements Request {

    /**
     * The trailing slash lets execute append the user id, e.g. 15 gives "/api/password/15".
     */
    private static final String URL = "/api/password/";

    private int userId;
    private RequestParams params;
    private ResponseCallback<Integer> callback;

    public ChangePasswordRequest(int userId, String token, String password, ResponseCallback<Integer> callback) {
        this.userId = userId;

        params = new RequestParams();
        params.put(RequestParamsData.CHANGE_PASS_TOKEN, token);
        params.put(RequestParamsData.CHANGE_PASS, password);

        this.callback = callback;
    }

    @Override
    public void execute() {
        // Each execute call creates its own handler that closes over callback.
        RestClient.put(URL + userId, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Timber.d("change password: %s", response);

                if (callback != null) {
                    // The reply body is discarded; only the status reaches the caller.
                    callback.onSuccess(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Timber.e("change password: %s", errorResponse);

                if (callback != null) {
                    // The status-only onFailure overload is used, so any server message is lost to
                    // the caller.
                    callback.onFailure(statusCode);
                }
            }

            // An error body that is not JSON is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Timber.e("change password: %s", responseString);

                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }

        });
    }

}
