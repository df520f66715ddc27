/*
 * Updates an event's type and date with a PUT and returns the Event parsed from the reply. Unlike
 * the sibling requests, it passes its own anonymous JsonHttpResponseHandler instead of the
 * inherited responseHandler, so all reply handling sits inside execute. Every failure overload
 * ends in the JSONObject handler, which picks the message given to the callback.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class PutEventRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/event?access-token=";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Event> callback;

    public PutEventRequest(Context context, String accessToken,
                           Event event, ResponseCallback<Event> callback) {
        super(context, accessToken);
        params.put("type_id", event.getType());
        // The event date in milliseconds becomes whole seconds, e.g. 90500 becomes 90.
        params.put("date", event.getDate() / 1000L);
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The handler reads callback and context from the enclosing request when the reply
        // arrives, so both must still be usable at that point.
        RestClient.put(URL + accessToken, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Timber.d("put event: %s", response);

                // A missing "status" reads as 0 and counts as success; any other value goes to the
                // callback's onFailure with the body's message.
                int status = response.optInt("status");
                if (status != 0) {
                    callback.onFailure(status, response.optString("message"));
                    return;
                }

                GsonBuilder gson = new GsonBuilder();
                // Registering EventJsonDeserializer makes Gson build the Event through it.
                gson.registerTypeAdapter(Event.class, new Event.EventJsonDeserializer());
                Event newEvent = gson.create().fromJson(response.toString(), Event.class);
                callback.onSuccess(newEvent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Timber.e("put event: %s", response);

                // A status code of 0 means no reply; otherwise the body's message is used if a
                // body exists, and the server-error text if not.
                if (statusCode == 0) {
                    callback.onFailure(statusCode, context.getString(R.string.no_internet));
                } else if (response != null) {
                    String message = response.optString("message");
                    callback.onFailure(statusCode, message);
                } else {
                    callback.onFailure(statusCode, context.getString(R.string.server_error));
                }
            }

            // An error body that is not a JSON object carries no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                super.onFailure(statusCode, headers, throwable, response);
                // The cast selects the JSONObject overload. A bare null would be ambiguous between
                // the JSONObject and JSONArray versions and would not compile. With a null
                // response, that handler ends in the no-internet or server-error branch.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A plain-text error body is handled the same way: its text is dropped, and only
                // the code and throwable are passed on.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
