/*
 * Uploads an image file as the user's avatar with a multipart POST and hands back the updated
 * profile. The access token goes both to BaseAuthorizedRequest and into the URL query. Replies
 * reach the overridden onSuccess and onFailure hooks, which choose between passing a parsed
 * Profile and passing an error to the callback.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import timber.log.Timber;

public class UploadAvatarRequest extends BaseAuthorizedRequest {

    private static final String URL = "/api/avatar?access-token=";

    private String accessToken;
    private ResponseCallback<Profile> callback;
    private RequestParams params;

    /**
     * The file is attached here, not in execute(), so it must be readable when the constructor
     * runs.
     */
    public UploadAvatarRequest(Context context, String accessToken, File file,
                               ResponseCallback<Profile> callback) {
        super(context, accessToken);
        this.accessToken = accessToken;
        params = new RequestParams();
        // A missing file is only logged. The request is still built and can be executed without an
        // avatar part.
        try {
            params.put("avatar", file);
        } catch (FileNotFoundException e) {
            Timber.e(e, "Avatar not found");
        }
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("upload avatar: %s", response);

        // A 2xx body that carries a non-empty "message" is not treated as a profile; it goes to
        // onFailure with that message. response must be non-null here.
        if (callback != null && response.optString("message").isEmpty()) {
            Profile profile = new Gson().fromJson(response.toString(), Profile.class);
            callback.onSuccess(profile);
        } else if (callback != null) {
            callback.onFailure(statusCode, response.optString("message"));
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("upload avatar: %s", response);

        if (callback != null) {
            if (response != null) {
                // A JSON error body yields its "message", or an empty string when that key is
                // absent. With no body the callback gets the status code alone.
                callback.onFailure(statusCode, response.optString("message"));
            } else {
                callback.onFailure(statusCode);
            }
        }
    }
}
