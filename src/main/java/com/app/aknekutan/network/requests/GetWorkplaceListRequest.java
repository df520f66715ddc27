/*
 * Fetches the workplaces of one city with a GET and passes the parsed list to the callback. A null
 * callback is allowed: the reply is then only logged and not parsed. Failure reports the status
 * code alone, with no message.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.Workplace;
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

public class GetWorkplaceListRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/work";

    private RequestParams params;
    private ResponseCallback<List<Workplace>> callback;

    public GetWorkplaceListRequest(Context context, String accessToken, int cityId,
                                   ResponseCallback<List<Workplace>> callback) {
        super(context, accessToken);
        params = new RequestParams();
        params.put("access-token", accessToken);
        // The bracketed key "filter[city_id]" is sent as a literal parameter name, e.g. city 5
        // gives filter[city_id]=5.
        params.put("filter[city_id]", cityId);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.get(URL, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONArray response) {
        super.onSuccess(statusCode, response);
        Timber.d("workplace list: %s", response);
        // With no callback the Gson parse is skipped entirely, so nothing is built that nobody
        // would read.
        if (callback != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Workplace>>(){}.getType();
            List<Workplace> list = gson.fromJson(response.toString(), listType);
            callback.onSuccess(list);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("workplace list: %s", errorResponse);
        if (callback != null) {
            // The one-argument onFailure is used, so the caller gets no text to show.
            callback.onFailure(statusCode);
        }
    }
}
