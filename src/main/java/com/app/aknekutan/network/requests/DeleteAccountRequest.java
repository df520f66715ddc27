/*
 * Deletes the user's account by sending DELETE /api/user/delete with the access token. Success is
 * reported only when the server answers with a JSON array, and the caller gets the status. On
 * failure the caller gets a fixed message, chosen by whether any HTTP response arrived at all.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.network.RequestParamsData;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class DeleteAccountRequest extends BaseAuthorizedRequest {

    private static final String URL = "/api/user/delete" + RequestParamsData.ACCESS_TOKEN;

    private ResponseCallback<Integer> callback;

    public DeleteAccountRequest(Context context, String accessToken, ResponseCallback<Integer> callback) {
        super(context, accessToken);

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.delete(URL + accessToken, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONArray response) {
        super.onSuccess(statusCode, response);

        Timber.d("delete account: %s", response);

        if (callback != null) {
            callback.onSuccess(statusCode);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("delete account: %s", response);

        // Status 0 (no response) maps to the no-internet text. Every other status gets the generic
        // server error, and any server message is ignored.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }

}
