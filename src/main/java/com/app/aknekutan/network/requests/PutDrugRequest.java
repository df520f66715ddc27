/*
 * Reports a dose as taken or missed with a PUT whose only field is the chosen type. Both body
 * status 0 and body status 200 count as success. In that case the callback receives the HTTP
 * status code, not the body's status.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class PutDrugRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/drug?access-token=";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Integer> callback;

    public PutDrugRequest(Context context, String accessToken,
                          DrugStatus status, ResponseCallback<Integer> callback) {
        super(context, accessToken);
        // Switching on a null status throws NullPointerException; each enum constant maps to
        // exactly one "type" value.
        switch (status) {
            case ACCEPT:
                params.put("type", "accept");
                break;
            case MISSED:
                params.put("type", "missed");
                break;
        }
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.put(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("put drug: %s", response);

        int status = response.optInt("status");
        // A missing "status" reads as 0 and therefore passes this check.
        if (status != 0
            && status != 200) {
            callback.onFailure(status, response.optString("message"));
            return;
        }

        // This passes the HTTP-layer statusCode, e.g. 200, even when the body status was 0.
        callback.onSuccess(statusCode);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("put drug: %s", response);

        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (response != null) {
            String message = response.optString("message");
            callback.onFailure(statusCode, message);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }

    /**
     * These are the values the constructor handles; a new constant without a case in the switch
     * would send no "type" field.
     */
    public enum DrugStatus {
        ACCEPT,
        MISSED
    }
}
