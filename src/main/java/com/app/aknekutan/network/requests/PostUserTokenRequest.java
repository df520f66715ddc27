/*
 * Registers this device's push token, its platform and the current time-zone offset with the
 * user's account through a POST. Success requires a body status of 200. Any other status, and
 * every failed call, goes to the callback's two-argument onFailure with a message.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.R;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import java.util.TimeZone;

import org.json.JSONObject;

import timber.log.Timber;

public class PostUserTokenRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/user/token?access-token=";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Integer> callback;

    public PostUserTokenRequest(Context context, String accessToken, ResponseCallback<Integer> callback) {
        super(context, accessToken);
        // The token is read from gcmTokenStorage when the request is built, not when it is sent,
        // so a later token needs a new request object.
        params.put("device_token", CustomApplication.gcmTokenStorage.getToken());
        params.put("device_platform", "android");
        // Time zone offset in minutes now, daylight saving included
        params.put("time_zone", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("post user token: %s", response);

        int status = response.optInt("status");
        if (status != 200) {
            callback.onFailure(status, response.optString("message"));
            return;
        }

        // Only 200 can reach this call, so the callback always receives 200.
        callback.onSuccess(status);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.d("post user token: %s", response);

        // A status code of 0 means there was no reply; otherwise the body's message is used when a
        // body exists, and the server-error text when it doesn't.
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
