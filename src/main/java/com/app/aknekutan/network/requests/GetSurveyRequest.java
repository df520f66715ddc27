/*
 * Fetches the survey list with a GET that carries the access token as a query parameter, and hands
 * the parsed list or an error message to the caller's callback. Only a JSON array reply reaches
 * the callback with data. A JSON object reply on success is just logged, so the caller hears
 * nothing in that case. Failures are turned into a message: no-connection text, the server's
 * message, or a generic server error.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Survey;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class GetSurveyRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/survey";

    private RequestParams params;
    private ResponseCallback<List<Survey>> callback;

    public GetSurveyRequest(Context context, String accessToken, ResponseCallback<List<Survey>> callback) {
        super(context, accessToken);
        params = new RequestParams();
        // On a GET the token goes in the query string under "access-token", unlike the POST
        // requests that append it to the URL.
        params.put("access-token", accessToken);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.get(URL, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("get survey: %s", response);
    }

    @Override
    protected void onSuccess(int statusCode, JSONArray response) {
        super.onSuccess(statusCode, response);
        Timber.d("get survey array: %s", response);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<Survey>, which a plain
        // List.class would lose to erasure, so Gson builds Survey objects rather than maps.
        Type listType = new TypeToken<List<Survey>>(){}.getType();
        List<Survey> list = gson.fromJson(response.toString(), listType);
        callback.onSuccess(list);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("get survey: %s", errorResponse);

        // A status of 0 is read as "no response at all", so the user sees the no-internet text
        // instead of a server message.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (errorResponse != null) {
            // optString returns "" when "message" is absent, so the callback can receive an empty
            // message here.
            String message = errorResponse.optString("message");
            callback.onFailure(statusCode, message);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }
}
