/*
 * Sends a push token to the server with a PUT, using its own JsonHttpResponseHandler. That handler
 * overrides only the JSON-object onSuccess, which calls the library's version and logs the reply;
 * other outcomes take the library's default handling.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import timber.log.Timber;

public class PutGcmTokenRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/gcm?access-token=";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Integer> callback;

    public PutGcmTokenRequest(Context context, String accessToken, String gcmToken,
                              ResponseCallback<Integer> callback) {
        super(context, accessToken);
        // The token comes from the constructor argument, not from gcmTokenStorage as in the other
        // token requests.
        params.put("device_token", gcmToken);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.put(URL + accessToken, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Timber.d("put gcm token: %s", response);
            }
        });
    }
}
