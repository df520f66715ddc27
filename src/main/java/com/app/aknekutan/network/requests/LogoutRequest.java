/*
 * Logs out by POSTing the device push token to the logout endpoint, with the access token appended
 * to the URL. Success passes the HTTP status code to the callback. Failure picks one of three
 * messages: no-internet on status 0, the server's message when it is non-empty, and a generic
 * server error otherwise.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.R;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class LogoutRequest extends BaseAuthorizedRequest {
    /**
     * The URL ends in "access-token=", so execute only has to append the token to form the query.
     */
    private static final String URL = "/api/logout?access-token=";

    private RequestParams params;
    private ResponseCallback<Integer> callback;

    public LogoutRequest(Context context, String accessToken, ResponseCallback<Integer> callback) {
        super(context, accessToken);
        params = new RequestParams();
        params.put("device_token", CustomApplication.gcmTokenStorage.getToken());
        // The push token is fetched a second time just for logging.
        Timber.d("device_token: %s", CustomApplication.gcmTokenStorage.getToken());
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("logout: %s", response);
        // The Integer result is the HTTP status code itself, not any field of the reply.
        callback.onSuccess(statusCode);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("logout: %s", errorResponse);

        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (errorResponse != null) {
            String message = errorResponse.optString("message");
            // An empty or missing message falls back to the generic server error, so the user
            // never sees blank text.
            if (!message.isEmpty()) {
                callback.onFailure(statusCode, message);
            } else {
                callback.onFailure(statusCode, context.getString(R.string.server_error));
            }
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }
}
