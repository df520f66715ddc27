/*
 * Changes the user's password with a PUT that carries the old and the new password. A reply that
 * reaches onSuccess always goes to callback.onSuccess, with true only for body status 200, so a
 * rejected change shows up as false rather than as a failure. Transport and HTTP errors use the
 * usual message fallback.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class PutPasswordRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/changepwd?access-token=";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Boolean> callback;

    public PutPasswordRequest(Context context, String accessToken, String oldPassword,
                              String newPassword, ResponseCallback<Boolean> callback) {
        super(context, accessToken);
        params.put("password", oldPassword);
        params.put("new_password", newPassword);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.put(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("put new password: %s", response);

        int status = response.optInt("status");
        // A missing "status" reads as 0, which gives false.
        boolean success = status == 200;
        callback.onSuccess(success);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("put new password: %s", response);

        // A status code of 0 means no reply; otherwise the body's message is used if there is a
        // body, and the server-error text if not.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (response != null) {
            String message = response.optString("message");
            callback.onFailure(statusCode, message);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }
}
