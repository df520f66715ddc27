/*
 * Deletes one event by sending DELETE /api/event/{id} with the access token. The server answers
 * with the remaining events as a JSON array, which Gson turns into a List<Event> for the caller. A
 * failure with a JSON object body passes the server's message on; otherwise a built-in text is
 * used.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.network.RequestParamsData;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class DeleteEventRequest extends BaseAuthorizedRequest {

    private static final String URL = "/api/event/";

    private String url;

    private ResponseCallback<List<Event>> callback;

    public DeleteEventRequest(Context context, String accessToken, int eventId,
                              ResponseCallback<List<Event>> callback) {
        super(context, accessToken);

        // The full URL is fixed when the request is built, e.g. eventId 42 and token "abc" give
        // "/api/event/42?access-token=abc".
        this.url = URL + eventId + RequestParamsData.ACCESS_TOKEN + accessToken;

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.delete(url, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONArray response) {
        super.onSuccess(statusCode, response);

        Timber.d("delete event: %s", response);

        Gson gson = new Gson();
        // A TypeToken subclass keeps the List<Event> element type, which erasure would otherwise
        // lose, so Gson builds Event objects and not maps.
        Type eventType = new TypeToken<List<Event>>(){}.getType();
        List<Event> events = gson.fromJson(response.toString(), eventType);

        callback.onSuccess(events);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("delete event: %s", response);

        // Order matters: status 0 is checked before the body, so a lost connection always shows
        // the no-internet text.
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
