/*
 * Edits an existing photo's description and date with a PUT addressed by the photo's id. It
 * returns the updated Photo, parsed through the photo's custom deserializer. Body status 0 counts
 * as success. Any other status, and any failed call, ends in callback.onFailure with a message.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class PutPhotoRequest extends BaseAuthorizedRequest {
    /**
     * This is only the base path; execute appends the photo id and the token query.
     */
    private static final String URL = "/api/photo/";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Photo> callback;
    private int photoId;

    public PutPhotoRequest(Context context, String accessToken, int photoId,
                           String description, long date, ResponseCallback<Photo> callback) {
        super(context, accessToken);
        params.put("description", description);
        // Milliseconds become whole seconds, e.g. 90500 becomes 90.
        params.put("date", date / 1000L);
        this.photoId = photoId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // For example, photoId 42 and token t give "/api/photo/42?access-token=t".
        RestClient.put(URL + photoId + "?access-token=" + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("put photo: %s", response);

        // A missing "status" reads as 0 and counts as success.
        int status = response.optInt("status");
        if (status != 0) {
            callback.onFailure(status, response.optString("message"));
            return;
        }

        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(Photo.class, new Photo.PhotoJsonDeserializer());
        Photo photo = gson.create().fromJson(response.toString(), Photo.class);
        callback.onSuccess(photo);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("put photo: %s", response);

        // A status code of 0 means no reply; otherwise the body's message is used if there is a
        // body, and the server-error text if not.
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
