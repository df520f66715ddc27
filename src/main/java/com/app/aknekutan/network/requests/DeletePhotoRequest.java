/*
 * Deletes one photo by sending DELETE /api/photo/{id} with the access token. A JSON array reply
 * counts as success, and the caller gets its status. On failure, status 0 means no connection, a
 * JSON object body supplies the server's message, and anything else gets the generic error.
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

public class DeletePhotoRequest extends BaseAuthorizedRequest {

    private static final String URL = "/api/photo/";

    private int photoId;

    private ResponseCallback<Integer> callback;

    public DeletePhotoRequest(Context context, String accessToken, int photoId, ResponseCallback<Integer> callback) {
        super(context, accessToken);

        this.photoId = photoId;

        this.callback = callback;
    }

    @Override
    public void execute() {
        // The URL is joined at execute time, e.g. photoId 7 and token "abc" give
        // "/api/photo/7?access-token=abc". The photo id has to come before the token fragment
        // because that fragment starts the query string.
        RestClient.delete(URL + photoId + RequestParamsData.ACCESS_TOKEN + accessToken, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONArray response) {
        super.onSuccess(statusCode, response);

        Timber.d("delete photo: %s", response);

        // The array returned by the server is only logged; the caller receives the status.
        callback.onSuccess(statusCode);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("delete photo: %s", response);

        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (response != null) {

            // optString gives "" when "message" is absent, so the caller can receive an empty
            // error text.
            String error = response.optString(RequestParamsData.RESPONSE_MESSAGE);
            callback.onFailure(statusCode, error);

        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }

}
