/*
 * Sends an email address as a GET query parameter to the password endpoint and turns the JSON
 * reply into a ResponseResult for the caller. The constructor only builds the parameters and
 * stores the callback, and nothing is sent until execute() runs. The anonymous
 * JsonHttpResponseHandler then reaches the callback by one of three paths: a parsed result on
 * success, or a status code on failure, with or without the server's "message". With a null
 * callback every path only logs.
 */
package com.app.aknekutan.network.requests;

import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import timber.log.Timber;

public class SendVerificationCodeRequest implements Request {

    private static final String URL = "/api/password";

    /**
     * Built once in the constructor and reused by every execute() call.
     */
    private RequestParams params;
    private ResponseCallback<ResponseResult> callback;

    public SendVerificationCodeRequest(String email, ResponseCallback<ResponseResult> callback) {
        params = new RequestParams();
        params.put("email", email);
        this.callback = callback;
    }

    /**
     * Each call starts a new request with the same parameters and callback.
     */
    @Override
    public void execute() {
        RestClient.get(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Timber.d("login: %s", response);

                if (callback != null) {
                    // Gson maps the "message", "status" and "user_id" keys onto ResponseResult,
                    // and keys that are absent keep their defaults (null or 0).
                    ResponseResult result = new Gson().fromJson(response.toString(), ResponseResult.class);
                    // A parse that yields null is reported as a failure that carries only the
                    // status code.
                    if (result == null) {
                        callback.onFailure(statusCode);
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Timber.d("login: %s", response);

                if (callback != null) {
                    try {
                        // getString throws when response is null or has no "message". In that
                        // case the catch block reports the status code alone.
                        String errorMessage = response.getString("message");
                        callback.onFailure(statusCode, errorMessage);
                    } catch (Exception exception) {
                        Timber.e(exception);
                        callback.onFailure(statusCode);
                    }
                }
            }

            // Error bodies that are not JSON carry no message; the callback gets the status code.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Timber.e("response: %s", responseString);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * Body of a successful reply. status and userId read 0 when the server leaves them out.
     */
    public static class ResponseResult {
        private String message;
        private int status;
        @SerializedName("user_id")
        private int userId;

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }

        public int getUserId() {
            return userId;
        }
    }
}
