/*
 * Creates a new account from an email and a password with a POST that carries no access token,
 * which is why it implements Request directly instead of extending the authorized base class. The
 * device platform and the token from gcmTokenStorage go along with the credentials. A reply with
 * body status 0 is parsed into a User. Failed calls hand only the status code to the callback,
 * with no message.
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

public class RegistrationRequest implements Request {
    private static final String URL = "/api/registration";
    private RequestParams params = new RequestParams();
    private ResponseCallback<User> callback;

    public RegistrationRequest(Context context, String email, String password,
                               ResponseCallback<User> callback) {
        params.put("email", email);
        params.put("password", password);
        params.put("device_platform", "android");
        // The token is read when the request is built, not when it is sent.
        params.put("device_token", CustomApplication.gcmTokenStorage.getToken());
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Timber.d("register: %s", response);

                // A missing "status" reads as 0 and takes the success path.
                int status = response.optInt("status");
                if (status != 0) {
                    String message = response.optString("message");
                    callback.onFailure(status, message);
                    return;
                }

                if (callback != null) {
                    // Plain Gson maps the whole reply body onto User.
                    User user = new Gson().fromJson(response.toString(), User.class);
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Timber.e(throwable);
                Timber.e(responseString);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Timber.e("register: %s", response);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }
}
