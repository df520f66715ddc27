/*
 * Uploads a photo file with a description and a timestamp as a multipart POST, then gives the
 * caller a Photo built from the server's reply. The constructor fills the form once, and execute
 * sends it with the access token and the inherited responseHandler. The two overrides turn the
 * reply into one callback call: a body "status" other than 0, or a failed call, becomes
 * callback.onFailure with a message, and anything else is parsed through the Photo deserializer.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import timber.log.Timber;

public class PostPhotoRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/photo?access-token=";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Photo> callback;

    public PostPhotoRequest(Context context, String accessToken,
                            File photo, String description, long date,
                            ResponseCallback<Photo> callback) {
        super(context, accessToken);
        try {
            // If the file can't be opened, the exception is only logged, so the request still goes
            // out with the description and date but without an image part.
            params.put("image", photo);
        } catch (FileNotFoundException e) {
            Timber.e(e);

        }
        params.put("description", description);
        // Integer division turns milliseconds into whole seconds and drops the remainder, e.g.
        // 90500 becomes 90.
        params.put("date", date / 1000L);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("post photo: %s", response);

        // optInt yields 0 when "status" is absent, so a reply body without that field counts as
        // success here.
        int status = response.optInt("status");
        if (status != 0) {
            callback.onFailure(status, response.optString("message"));
            return;
        }

        GsonBuilder gson = new GsonBuilder();
        // Registering the adapter makes Gson build the Photo through PhotoJsonDeserializer instead
        // of mapping fields by reflection.
        gson.registerTypeAdapter(Photo.class, new Photo.PhotoJsonDeserializer());
        Photo photo = gson.create().fromJson(response.toString(), Photo.class);
        callback.onSuccess(photo);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("post photo: %s", response);

        // A status code of 0 arrives with no HTTP reply and is reported with the no-internet text;
        // otherwise the body's "message" is used when a body exists, and a generic server-error
        // text when it doesn't.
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
