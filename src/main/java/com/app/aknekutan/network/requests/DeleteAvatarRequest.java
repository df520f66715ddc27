/*
 * Removes the user's avatar by sending DELETE /api/avatar with the access token. The server
 * replies with the updated profile as a JSON object, which is turned into a Profile for the
 * caller. Failures give the caller the no-internet text for status 0 and the generic server error
 * for anything else.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.RequestParamsData;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;

import org.json.JSONObject;

import timber.log.Timber;

public class DeleteAvatarRequest extends BaseAuthorizedRequest {

    private static final String URL = "/api/avatar" + RequestParamsData.ACCESS_TOKEN;

    private ResponseCallback<Profile> callback;

    public DeleteAvatarRequest(Context context, String accessToken, ResponseCallback<Profile> callback) {
        super(context, accessToken);

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.delete(URL + accessToken, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);

        Timber.d("delete avatar: %s", response);

        if (callback != null) {

            Gson gson = new Gson();
            // Gson parses from text, so the org.json object is turned back into a string first.
            // Fields that Profile does not declare are ignored by Gson.
            Profile profile = gson.fromJson(response.toString(), Profile.class);

            callback.onSuccess(profile);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("delete avatar: %s", response);

        // The failure body is logged, but its message is not used.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }

}
