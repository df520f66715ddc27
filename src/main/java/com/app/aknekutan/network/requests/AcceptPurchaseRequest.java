/*
 * Marks a purchase pack as accepted by sending PUT /api/pack with type=accept and the user's
 * access token. The shared handler routes the reply to onSuccess or onFailure here, after the base
 * class has done its 401 and 408 handling.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.network.RequestParamsData;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class AcceptPurchaseRequest extends BaseAuthorizedRequest {

    /**
     * The constant ends in "?access-token=", so execute only has to append the token.
     */
    private static final String URL = "/api/pack" + RequestParamsData.ACCESS_TOKEN;

    private RequestParams params = new RequestParams();
    private ResponseCallback<Integer> callback;

    public AcceptPurchaseRequest(Context context, String accessToken, ResponseCallback<Integer> callback) {
        super(context, accessToken);

        params.put(RequestParamsData.PURCHASE_TYPE, RequestParamsData.PURCHASE_TYPE_ACCEPT);

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.put(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);

        Timber.d("accept purchase: %s", response);

        if (callback != null) {
            // The caller gets the HTTP status, not the response body.
            callback.onSuccess(statusCode);
        }

    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("accept purchase: %s", response);

        if (callback != null) {
            if (response != null) {
                // optString yields "" when the body has no message field.
                callback.onFailure(statusCode, response.optString(RequestParamsData.RESPONSE_MESSAGE));
            } else {
                // A null response means the failure body was not a JSON object.
                callback.onFailure(statusCode, "");
            }
        }
    }

}
