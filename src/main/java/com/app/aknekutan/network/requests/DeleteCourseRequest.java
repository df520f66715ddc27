/*
 * Deletes the user's course by sending DELETE /api/course with the access token. No course id is
 * sent. Success is signalled only by a JSON array reply, and the caller then receives the HTTP
 * status. On failure, status 0 gives the no-internet text and any other status gives the generic
 * server error.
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

public class DeleteCourseRequest extends BaseAuthorizedRequest {

    private static final String URL = "/api/course" + RequestParamsData.ACCESS_TOKEN;

    private ResponseCallback<Integer> callback;

    public DeleteCourseRequest(Context context, String accessToken, ResponseCallback<Integer> callback) {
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

        Timber.d("delete course: %s", response);

        if (callback != null) {
            callback.onSuccess(statusCode);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("delete course: %s", response);

        // The server's error body is not read, so every non-zero failure looks the same to the
        // caller.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }

}
