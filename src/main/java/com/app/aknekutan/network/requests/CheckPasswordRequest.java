/*
 * Verifies the current password by sending POST /api/changepwd with the access token. The server's
 * "success" flag becomes a Boolean for the caller, and failures are turned into a user-facing
 * message. The base class acts first on failure, so a 401 logs the user out before the callback
 * hears about it.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.network.RequestParamsData;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class CheckPasswordRequest extends BaseAuthorizedRequest {

    private static final String URL = "/api/changepwd" + RequestParamsData.ACCESS_TOKEN;

    private RequestParams params = new RequestParams();
    private ResponseCallback<Boolean> callback;

    public CheckPasswordRequest(Context context, String accessToken, String password,
                                ResponseCallback<Boolean> callback) {
        super(context, accessToken);

        params.put(RequestParamsData.CHECK_PASS, password);

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);

        Timber.d("check password: %s", response);

        // optBoolean returns false when "success" is missing or not a boolean, so a 200 reply
        // without the flag counts as a wrong password.
        callback.onSuccess(response.optBoolean(RequestParamsData.RESPONSE_SUCCESS));
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("check password: %s", response);

        // Status 0 means no HTTP response arrived, which is shown as no internet. A JSON object
        // body supplies its "message", which may be "". Any other failure, such as a text or HTML
        // body, falls back to the generic server error.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (response != null) {

            String error = response.optString(RequestParamsData.RESPONSE_MESSAGE);
            callback.onFailure(statusCode, error);

        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }

}
