/*
 * Checks a password reset code by sending GET /api/password/verifycode with the token and user id.
 * A GET sends them as query parameters. It needs no access token and skips BaseAuthorizedRequest's
 * 401 and 408 handling. Success and failure both reach the caller as a bare HTTP status, and
 * response bodies only go to the log.
 */
package com.app.aknekutan.network.requests;

import com.app.aknekutan.network.RequestParamsData;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import timber.log.Timber;

public class CheckCodeRequest implements Request {

    private static final String URL = "/api/password/verifycode";

    private RequestParams params;

    private ResponseCallback<Integer> callback;

    /**
     * The token comes first and the user id second, which is the reverse of
     * ChangePasswordRequest's order.
     */
    public CheckCodeRequest(String token, int userId, ResponseCallback<Integer> callback) {
        params = new RequestParams();
        params.put(RequestParamsData.VERIFY_CODE_TOKEN, token);
        params.put(RequestParamsData.VERIFY_CODE_USER_ID, userId);

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.get(URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Timber.d("check code: %s", response);

                if (callback != null) {
                    // A JSON object reply means the code was accepted; its content is not
                    // inspected.
                    callback.onSuccess(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Timber.e("check code: %s", errorResponse);

                if (callback != null) {
                    // The error body is logged but not passed on; the caller decides from the
                    // status alone.
                    callback.onFailure(statusCode);
                }
            }

            // An error body that is not JSON is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Timber.e("check code: %s", responseString);

                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }

        });
    }

}
