/*
 * Sends a feedback message with a theme id and text by POST, with the token appended to the URL.
 * An HTTP success is still checked for a "status" field. When that status is non-zero, the
 * callback gets a message from the "errors" object if present, or else the top-level message.
 * Success passes the HTTP status code as the Integer result.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class PostFeedbackMessageRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/feedback?access-token=";

    private RequestParams params;
    private ResponseCallback<Integer> callback;

    public PostFeedbackMessageRequest(Context context, String accessToken, int themeId,
                                      String text,
                                      ResponseCallback<Integer> callback) {
        super(context, accessToken);
        params = new RequestParams();
        params.put("theme_id", themeId);
        params.put("text", text);
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("post feedback message: %s", response);

        int status = response.optInt("status");
        if (response.optInt("status") != 0) {
            // When an "errors" object exists, only its "recipient_id" entry is reported; if that
            // key is absent the message is "".
            JSONObject errors = response.optJSONObject("errors");
            if (errors != null) {
                callback.onFailure(status, errors.optString("recipient_id"));
            } else {
                // Without an errors object the top-level "message" is used, again "" when missing.
                callback.onFailure(status, response.optString("message"));
            }
        } else {
            // The HTTP code is passed here, not the body's status, which is 0 on this branch.
            callback.onSuccess(statusCode);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("post feedback message: %s", errorResponse);

        // Transport failures use the same three-way choice as the other requests: no-internet,
        // server message, or generic error.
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
