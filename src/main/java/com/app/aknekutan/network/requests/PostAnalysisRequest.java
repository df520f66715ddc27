/*
 * Uploads one analysis result as a POST: the lab values, an optional free-form name/value pair and
 * an optional image file. Any HTTP success is still checked for a "status" field. Zero means
 * success, and the reply is parsed with Analysis's deserializer. Any other value is passed on as a
 * failure carrying the server's message. Transport failures map to no-internet, the server's
 * message, or a generic server error.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import timber.log.Timber;

public class PostAnalysisRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/analysis?access-token=";

    private RequestParams params;
    private ResponseCallback<Analysis> callback;

    public PostAnalysisRequest(Context context,
                               String accessToken,
                               Analysis item,
                               File image,
                               ResponseCallback<Analysis> callback) {
        super(context, accessToken);
        params = new RequestParams();
        params.put("title", item.getTitle());
        // The stored date is in milliseconds and the server gets seconds; integer division
        // truncates, e.g. 1234567 ms becomes 1234.
        params.put("date", item.getDate() / 1000);
        params.put("alt", item.getAlt());
        params.put("ast", item.getAst());
        params.put("triglycerides", item.getTriglycerides());
        params.put("bilirubin", item.getBilirubin());
        params.put("phosphatase", item.getPhosphatase());
        String paramName = item.getParamName();
        String paramValue = item.getParamValue();
        // The pair is sent only when both parts are non-null and non-empty; a name with an empty
        // value sends neither field.
        if (paramName != null && !paramName.isEmpty() && paramValue != null && !paramValue.isEmpty()) {
            params.put("param_name", paramName);
            params.put("param_value", paramValue);
        }
        // A missing file is logged and skipped, so the analysis is still posted, just without the
        // image.
        if (image != null) {
            try {
                params.put("image", image);
            } catch (FileNotFoundException e) {
                Timber.e(e);
            }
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
        Timber.d("post analysis: %s", response);

        // optInt yields 0 when "status" is absent, so a reply without that field counts as
        // success.
        int status = response.optInt("status");
        if (status == 0) {
            // Read as the list reads it, so the saved copy keeps dates in milliseconds.
            Gson gson = new GsonBuilder().registerTypeAdapter(Analysis.class, new Analysis.AnalysisJsonDeserializer()).create();
            Analysis analysis = gson.fromJson(response.toString(), Analysis.class);
            callback.onSuccess(analysis);
        } else {
            // The server's own status replaces the HTTP code as the code given to the callback.
            callback.onFailure(status, response.optString("message"));
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("post analysis: %s", errorResponse);

        // Status 0 here means no response was received.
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
