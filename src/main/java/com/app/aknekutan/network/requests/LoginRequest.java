/*
 * Logs in by POSTing email, password, platform and push token, then maps the JSON reply to a User
 * for the callback. It implements Request directly and builds its own JsonHttpResponseHandler
 * instead of extending BaseAuthorizedRequest, so no access token is involved. Every callback call
 * is guarded against a null callback. A JSON error body yields the server's message when it can be
 * read; otherwise the status code alone is reported.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.models.User;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginRequest implements Request {
    private static final String URL = "/api/login";

    private RequestParams params;
    private ResponseCallback<User> callback;

    public LoginRequest(Context context, final String email, String password, ResponseCallback<User> callback) {
        params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        // The platform is fixed to "android".
        params.put("device_platform", "android");
        // The push token is read once, here, so the value present when the request is built is the
        // one sent.
        params.put("device_token", CustomApplication.gcmTokenStorage.getToken());
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Each request gets a fresh anonymous handler, and its overrides below are the only path
        // back to the callback.
        RestClient.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Timber.d("login: %s", response);
                if (callback != null) {
                    Gson gson = new Gson();
                    // The whole login reply is mapped onto User by Gson's default field matching.
                    User user = gson.fromJson(response.toString(), User.class);
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Timber.e("login: %s", errorResponse);
                if (callback != null) {
                    // getString throws if "message" is missing, and a null errorResponse throws
                    // too; the catch turns both into a status-only failure.
                    try {
                        String message = errorResponse.getString("message");
                        callback.onFailure(statusCode, message);
                    } catch (Exception e) {
                        callback.onFailure(statusCode);
                        Timber.e(e);
                    }
                }
            }

            // A non-JSON error body carries no message, so the callback gets the status code alone.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Timber.e("response: %s", responseString);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }
}
