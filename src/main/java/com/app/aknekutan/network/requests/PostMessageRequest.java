/*
 * Sends a chat message to a recipient by POST, optionally with an image file, with the token
 * appended to the URL. An HTTP success is still checked for a "status" field. When that status is
 * non-zero, the callback gets the "recipient_id" error or the top-level message. When it is zero,
 * the reply is parsed with Message's deserializer and returned.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Message;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import timber.log.Timber;

public class PostMessageRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/message?access-token=";

    private RequestParams params;
    private ResponseCallback<Message> callback;

    public PostMessageRequest(Context context, String accessToken, String message,
                              int recipientId, File image,
                              ResponseCallback<Message> callback) {
        super(context, accessToken);
        params = new RequestParams();
        params.put("message", message);
        // The recipient is sent by numeric id; a rejection of it comes back under
        // errors.recipient_id.
        params.put("recipient_id", recipientId);
        // A missing image file is logged and skipped, so the text still goes out alone.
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
        Timber.d("post message: %s", response);

        int status = response.optInt("status");
        // Non-zero status is a rejection even though HTTP succeeded; the body's status becomes the
        // callback code.
        if (status != 0) {
            JSONObject errors = response.optJSONObject("errors");
            if (errors != null) {
                // If the errors object lacks "recipient_id", optString yields "" and the callback
                // gets an empty message.
                callback.onFailure(status, errors.optString("recipient_id"));
            } else {
                callback.onFailure(status, response.optString("message"));
            }
        } else {
            // Message's deserializer builds the sent message from the reply so the caller receives
            // the server's version.
            Gson gson = new GsonBuilder().registerTypeAdapter(Message.class,
                    new Message.MessageJsonDeserializer()).create();
            Message item = gson.fromJson(response.toString(), Message.class);
            callback.onSuccess(item);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("post message: %s", errorResponse);

        // Status 0 is read as no connection; any other failure uses the server's message or the
        // generic error.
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
