/*
 * Fetches one page of timeline entries with a GET that carries the token and page number, and
 * passes the parsed list to the callback. The raw JSON of page 1 is also written to the
 * preferences-backed Cache before parsing. Entries are built with TimelineItem's own deserializer
 * rather than Gson's default mapping. Every failure reports an empty message, whatever the status.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.models.TimelineItem;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class GetTimelineRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/log";
    private Preferences_ preferences;

    private RequestParams params;
    private ResponseCallback<List<TimelineItem>> callback;
    private int page;

    public GetTimelineRequest(Context context, String accessToken, int page,
                              ResponseCallback<List<TimelineItem>> callback) {
        super(context, accessToken);
        this.page = page;
        params = new RequestParams();
        params.put("access-token", accessToken);
        params.put("page", page);
        this.callback = callback;
        // Preferences are built here from the context so onSuccess can create a Cache over them
        // when page 1 arrives.
        this.preferences = new Preferences_(context);
    }

    @Override
    public void execute() {
        RestClient.get(URL, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONArray response) {
        super.onSuccess(statusCode, response);
        Timber.d("get timeline: %s", response);
        // Only page 1 is cached, so loading page 2 or later never overwrites the stored copy.
        if (page == 1) {
            Cache cache = new Cache(preferences);
            // Saving comes before parsing, so the raw text is stored even if Gson later throws on
            // it.
            cache.saveTimelineJson(response.toString());
        }
        // The registered deserializer decides how each array element becomes a TimelineItem;
        // default reflection is not used for that type.
        Gson gson = new GsonBuilder().registerTypeAdapter(TimelineItem.class,
                new TimelineItem.TimelineItemJsonDeserializer()).create();
        Type listType = new TypeToken<List<TimelineItem>>(){}.getType();
        List<TimelineItem> list = gson.fromJson(response.toString(), listType);
        callback.onSuccess(list);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("get timeline: %s", errorResponse);
        // The message is always empty, so callers get only the status code to tell failures apart.
        callback.onFailure(statusCode, "");
    }
}
