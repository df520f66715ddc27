/*
 * Records an event by POSTing its type and time, with the token appended to the URL. An HTTP
 * success is still checked for a "status" field: non-zero becomes a failure with the server's
 * message, and zero is parsed with Event's deserializer. Transport failures map to no-internet,
 * the server's message, or a generic server error.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class PostEventRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/event?access-token=";

    private RequestParams params;
    private ResponseCallback<Event> callback;

    public PostEventRequest(Context context, String accessToken, Event event,
                            ResponseCallback<Event> callback) {
        super(context, accessToken);
        params = new RequestParams();
        params.put("type_id", event.getType());
        // Milliseconds become seconds by integer division, e.g. 61999 ms becomes 61.
        params.put("date", event.getDate() / 1000);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("post event: %s", response);

        // A missing "status" reads as 0 through optInt and so counts as success.
        int status = response.optInt("status");
        if (status != 0) {
            callback.onFailure(status, response.optString("message"));
        } else {
            // Event's own deserializer builds the result; Gson's default mapping is not used for
            // this type.
            Gson gson = new GsonBuilder().registerTypeAdapter(Event.class,
                    new Event.EventJsonDeserializer()).create();
            Event event = gson.fromJson(response.toString(), Event.class);
            callback.onSuccess(event);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("post event: %s", errorResponse);

        // Status 0 means no response arrived, so the no-internet text is shown.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (errorResponse != null) {
            String message = errorResponse.optString("message");
            callback.onFailure(statusCode, message);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }
}
